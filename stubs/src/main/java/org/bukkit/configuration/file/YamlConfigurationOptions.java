// Stand-in (not the real Spigot API).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header;

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    /** Defaults are always copied: YamlConfiguration.addDefault sets them at once. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
