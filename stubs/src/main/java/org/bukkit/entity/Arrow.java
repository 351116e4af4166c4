// Stand-in (not the real Spigot API).
package org.bukkit.entity;

public class Arrow extends Projectile {
}
