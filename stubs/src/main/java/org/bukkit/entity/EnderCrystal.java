// Stand-in (not the real Spigot API).
package org.bukkit.entity;

public class EnderCrystal extends Entity {
    public void setShowingBottom(boolean showing) {
    }
}
