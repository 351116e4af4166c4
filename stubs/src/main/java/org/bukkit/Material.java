// Stand-in (not the real Spigot API): the few materials the plug-in's files and tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true), BEDROCK(true), END_GATEWAY(true), DRAGON_EGG(true), DIAMOND_BLOCK(true),
    DIAMOND(false), DIAMOND_SWORD(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    /** Accepts "diamond", "DIAMOND" or "minecraft:diamond", as Bukkit does. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]", "_");
        for (Material m : values()) {
            if (m.name().equals(key)) {
                return m;
            }
        }
        return null;
    }
}
