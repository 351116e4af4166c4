// Stand-in (not the real Spigot API): what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
