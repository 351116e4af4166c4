package bridaria.com.enums;

// DROP_TOP_1 must keep ordinal 1: DragonListener reads the rank from it.
public enum Drop {

    PLACE_BLOCK,
    DROP_TOP_1,
    DROP_TOP_2,
    DROP_TOP_3,
    DROP_FINAL_KILL
}
