// Stand-in (not the real Spigot API).
package org.bukkit.entity;

public class ExperienceOrb extends Entity {
    private int experience;

    public int getExperience() {
        return experience;
    }

    public void setExperience(int value) {
        this.experience = value;
    }
}
