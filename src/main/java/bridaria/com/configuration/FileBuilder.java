/*
 * Wraps one YAML file in the plugin's data folder as a live configuration. The constructor copies
 * the bundled resource only when the file is absent, then loads it. save and reload write and
 * reread that same file, printing the stack trace instead of throwing on failure.
 */
package bridaria.com.configuration;

import bridaria.com.Main;
import bridaria.com.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * plugins/TheDragon/name.yml, copied from the jar's resource of the same name when missing.
 */
public class FileBuilder extends YamlConfiguration {

    private final File file;

    public FileBuilder(Main plugin, String name) {
        file = new File(plugin.getDataFolder(), name + ".yml");
        if (!file.exists()) {
            plugin.saveResource(name + ".yml", false);
        }
        reload();
    }

    public void save() {
        try {
            save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        try {
            load(file);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public String getString(String path, boolean colorize) {
        String text = getString(path);
        // A null value passes through uncoloured; otherwise &#RRGGBB hex codes are converted
        // before the plain & codes.
        return colorize && text != null ? Utils.colorize(Utils.translateHexColorCodes(text)) : text;
    }
}
