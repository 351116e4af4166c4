/*
 * Time units from days down to seconds, largest first.
 */
package bridaria.com.enums.time;

public enum Time {

    DAYS,
    HOURS,
    MINUTES,
    SECONDS
}
