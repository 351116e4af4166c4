/*
 * Compares the first line returned by the update endpoint with the version in the plugin
 * description and logs either outcome. The lookup runs in a scheduler task. Any exception, from a
 * malformed URL to a timeout, ends as a single warning line and does not escape the task.
 */
package bridaria.com.listener;

import bridaria.com.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;

/**
 * Reads the newest version off the main thread. The system property thedragon.update-url
 * replaces the whole URL (a file: URL, for example).
 */
public class UpdateChecker {

    // SpigotMC resource id: not known, placeholder value.
    private static final int RESOURCE_ID = 0;
    private final Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdate() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(System.getProperty("thedragon.update-url",
                        "https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID)).openConnection();
                // Five-second limits for connecting and for each read, so an unreachable host
                // cannot hold the worker thread indefinitely.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // Only the first line is read. An empty response gives null, which never
                    // equals the version, so it is logged as "A new version is available: null".
                    String version = reader.readLine();
                    if (plugin.getDescription().getVersion().equals(version)) {
                        plugin.getLogger().info("The plugin is up to date.");
                    } else {
                        plugin.getLogger().info("A new version is available: " + version);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            }
        });
    }
}
