// Stand-in (not the real Spigot API): no plug-in of the stand-in server provides services.
package org.bukkit.plugin;

public class ServicesManager {
    public <T> T load(Class<T> service) {
        return null;
    }
}
