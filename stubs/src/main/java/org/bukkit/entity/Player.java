// Stand-in (not the real Spigot API): an online player; what it receives is kept and printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    /** Chat lines received, colour codes kept. */
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public String actionBar;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;

    public Player(String name) {
        super(20);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public Player getPlayer() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        // An operator passes every check here, while a server denies operators any permission
        // whose default is false.
        return op || permissions.contains(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Stand-in for a permissions plug-in: gives this player one permission. */
    public void grant(String permission) {
        permissions.add(permission);
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound is kept and printed.
        sounds.add(sound);
        System.out.println("[sound to " + name + "] " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot extends CommandSender.Spigot {
        Spigot() {
            super(Player.this);
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position != ChatMessageType.ACTION_BAR) {
                sendMessage(components);
                return;
            }
            actionBar = TextComponent.toLegacyText(components);
            System.out.println("[action bar " + name + "] " + ChatColor.stripColor(actionBar));
        }
    }
}
