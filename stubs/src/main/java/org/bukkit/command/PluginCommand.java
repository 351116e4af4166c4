// Stand-in (not the real Spigot API): a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.StringUtil;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owner = owner;
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owner : executor;
    }

    /** A false answer sends the usage, and an exception the server's internal-error line. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success;
        try {
            success = executor.onCommand(sender, this, label, args);
        } catch (Throwable ex) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /** The executor completes when it is a TabCompleter; without an answer, player names do. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = executor instanceof TabCompleter completer
                ? completer.onTabComplete(sender, this, alias, args) : null;
        if (result == null) {
            List<String> names = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                names.add(player.getName());
            }
            result = StringUtil.copyPartialMatches(args[args.length - 1], names, new ArrayList<>());
        }
        return result;
    }
}
