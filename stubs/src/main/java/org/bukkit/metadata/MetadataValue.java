// Stand-in (not the real Spigot API).
package org.bukkit.metadata;

public interface MetadataValue {
    Object value();
}
