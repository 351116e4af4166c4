// Stand-in (not the real Spigot API).
package org.bukkit.event;

public interface Listener {
}
