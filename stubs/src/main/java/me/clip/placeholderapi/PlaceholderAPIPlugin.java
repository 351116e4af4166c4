// Stand-in (not the real PlaceholderAPI): the enabled plug-in that other plug-ins look up by name,
// with its "papi parse PLAYER TEXT" command.
package me.clip.placeholderapi;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    public PlaceholderAPIPlugin() {
        init(new PluginDescriptionFile(new ByteArrayInputStream(("name: PlaceholderAPI\nversion: stand-in\nmain: "
                + getClass().getName() + "\ncommands:\n  papi:\n    usage: /<command> parse <player> <text>\n").getBytes())));
    }

    /** Sends the text with the player's placeholders replaced. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = args.length > 2 && args[0].equals("parse") ? Bukkit.getPlayerExact(args[1]) : null;
        if (player != null) {
            sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        }
        return player != null;
    }
}
