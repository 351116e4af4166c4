// Stand-in (not the real PlaceholderAPI): the enabled plug-in that other plug-ins look up by name.
package me.clip.placeholderapi;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    public PlaceholderAPIPlugin() {
        init(new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()));
    }
}
