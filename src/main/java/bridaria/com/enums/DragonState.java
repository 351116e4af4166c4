/*
 * Fight phases, plus one static current phase that is read and set globally through the static
 * methods.
 */
package bridaria.com.enums;

public enum DragonState {

    WAITING,
    SPAWNING,
    INPROGRESS,
    FINISH,
    NONE;

    // Estado actual, compartido por todo el plugin
    private static DragonState state;

    public static void setState(DragonState state) {
        DragonState.state = state;
    }

    public static boolean isState(DragonState state) {
        return DragonState.state == state;
    }

    /**
     * Returns null until the first setState call.
     */
    public static DragonState getState() {
        return state;
    }
}
