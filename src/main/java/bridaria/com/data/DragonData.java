/*
 * Mutable holder for a dragon's settings: its UUID, health, display name, experience dropped and
 * whether it glows. Values are set by the constructor and changed through plain accessors with no
 * checks, so the id may be null.
 */
package bridaria.com.data;

import java.util.UUID;

public class DragonData {

    private UUID id;
    private int health;
    private String name;
    private int xpDrop;
    private boolean glow;

    public DragonData(UUID id, int health, String name, int xpDrop, boolean glow) {
        this.id = id;
        this.health = health;
        this.name = name;
        this.xpDrop = xpDrop;
        this.glow = glow;
    }

    public UUID getId() {
        return id;
    }

    public void setUUID(UUID id) {
        this.id = id;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getXpDrop() {
        return xpDrop;
    }

    public void setXpDrop(int xpDrop) {
        this.xpDrop = xpDrop;
    }

    public boolean isGlow() {
        return glow;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }
}
