/*
 * Kinds of message the plugin sends, from dragon spawning and death to crystal events and rewards.
 */
package bridaria.com.enums;

public enum MessageType {

    SPAWNING,
    DEATH,
    REGENERATED,
    HALFLIFE,
    END_CRYSTAL_EXPLOTING,
    END_CRYSTAL_RESPAWN,
    REWARDS

}
