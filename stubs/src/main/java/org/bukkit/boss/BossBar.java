// Stand-in (not the real Spigot API): a boss's health bar.
package org.bukkit.boss;

public class BossBar {
    private BarColor color = BarColor.PINK;
    private BarStyle style = BarStyle.SOLID;

    public BarColor getColor() {
        return color;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    public BarStyle getStyle() {
        return style;
    }

    public void setStyle(BarStyle style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
    }
}
