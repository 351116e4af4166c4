// Stand-in (not the real Spigot API).
package org.bukkit.entity;

public class EnderCrystal extends Entity {
    private boolean showingBottom = true;

    public boolean isShowingBottom() {
        return showingBottom;
    }

    public void setShowingBottom(boolean showing) {
        this.showingBottom = showing;
    }
}
