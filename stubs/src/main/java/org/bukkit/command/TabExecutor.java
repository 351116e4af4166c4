// Stand-in (not the real Spigot API).
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
