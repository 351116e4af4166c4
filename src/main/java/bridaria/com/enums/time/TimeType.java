/*
 * Spawn schedule kinds; one shared static value holds the active kind and stays null until setTime
 * is first called.
 */
package bridaria.com.enums.time;

public enum TimeType {

    DAILY,
    WEEKLY,
    BIWEEKLY,
    MONTHLY,
    NONE;

    private static TimeType state;

    public static void setTime(TimeType state) {
        TimeType.state = state;
    }

    public static boolean isTime(TimeType state) {
        return TimeType.state == state;
    }
    public static TimeType getTime() {
        return state;
    }
}
