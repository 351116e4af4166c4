// Stand-in (not the real Spigot API): who runs a command.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();

    default Spigot spigot() {
        return new Spigot(this);
    }

    /** Chat components, received as their legacy text. */
    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) {
            this.sender = sender;
        }

        public void sendMessage(BaseComponent... components) {
            sender.sendMessage(TextComponent.toLegacyText(components));
        }
    }
}
