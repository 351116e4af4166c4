// Stand-in (not the real Spigot API).
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH, GENERIC_MOVEMENT_SPEED, GENERIC_ARMOR, GENERIC_ARMOR_TOUGHNESS }
