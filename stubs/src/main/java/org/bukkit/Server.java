// Stand-in (not the real Spigot server): the worlds, players, plug-ins, scheduler and commands
// of one server; standin.Host drives it from a console, tests drive it directly.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.TickScheduler;

public class Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();

    /** Writes spigot.yml when missing, makes the two worlds and adds PlaceholderAPI. */
    public Server() throws IOException {
        Bukkit.setServer(this);
        File spigot = new File("spigot.yml");
        if (!spigot.exists()) {
            Files.writeString(spigot.toPath(), "settings:\n  attribute:\n    maxHealth:\n      max: 2048.0\n");
        }
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        pluginManager.addPlugin(new PlaceholderAPIPlugin());
    }

    /** Enables PlaceholderAPI, then the other plug-ins in the order they were added. */
    public void enablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    public void shutdown() {
        List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        scheduler.shutdown();
    }

    public void tick() {
        scheduler.tick();
        for (World world : getWorlds()) {
            world.tick();
        }
    }

    /** A player joins: an operator, in world_the_end. */
    public Player join(String name) {
        Player player = new Player(name);
        player.setOp(true);
        player.teleport(new Location(getWorld("world_the_end"), 0, 64, 0));
        getWorld("world_the_end").addEntity(player);
        synchronized (players) {
            players.put(name.toLowerCase(), player);
        }
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        synchronized (players) {
            players.remove(player.getName().toLowerCase());
        }
        player.getWorld().removeEntity(player);
    }

    public Player getPlayerExact(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase());
        }
    }

    /**
     * A snapshot copy is returned; Bukkit documents a live, unmodifiable view of online players.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    /**
     * Runs a command line: a plug-in's command, or one of the stand-in's own: say TEXT,
     * tp NAME X Y Z, give NAME MATERIAL [AMOUNT] (to the hand when it is empty), deop NAME, kick NAME,
     * damage TARGET AMOUNT [by SOURCE] (TARGET and SOURCE a player or an entity type).
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = getPluginCommand(label);
        if (command != null) {
            return command.execute(sender, label, args);
        }
        Player target = args.length > 0 ? getPlayerExact(args[0]) : null;
        if (label.equals("say") && args.length > 0) {
            broadcastMessage("[" + (sender instanceof Player ? sender.getName() : "Server") + "] " + String.join(" ", args));
        } else if (label.equals("tp") && target != null && args.length == 4) {
            target.teleport(new Location(target.getWorld(), Double.parseDouble(args[1]),
                    Double.parseDouble(args[2]), Double.parseDouble(args[3])));
        } else if (label.equals("give") && target != null && args.length >= 2 && Material.matchMaterial(args[1]) != null) {
            ItemStack item = new ItemStack(Material.matchMaterial(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1);
            if (target.getInventory().getItemInHand().getType() == Material.AIR) {
                target.getInventory().setItemInHand(item);
            } else {
                target.getInventory().addItem(item);
            }
        } else if (label.equals("deop") && target != null) {
            target.setOp(false);
        } else if (label.equals("kick") && target != null) {
            quit(target);
        } else if (label.equals("damage") && (args.length == 2 || args.length == 4)) {
            Entity victim = target != null ? target : findEntity(args[0]);
            Entity source = args.length < 4 ? null : getPlayerExact(args[3]) != null ? getPlayerExact(args[3]) : findEntity(args[3]);
            if (victim == null || args.length == 4 && source == null) {
                sender.sendMessage("No entity was found");
                return false;
            }
            if (source != null) {
                victim.damage(Double.parseDouble(args[1]), source);
            } else if (victim instanceof LivingEntity living) {
                living.damage(Double.parseDouble(args[1]));
            }
        } else {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return true;
    }

    private Entity findEntity(String type) {
        for (World world : getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getType() != null && entity.getType().name().equalsIgnoreCase(type)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /** The completions a player gets for a command line, as the client asks them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0].toLowerCase());
        return command == null ? null : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Only exact labels of enabled plug-ins are found; Bukkit's command map also resolves aliases
     * and plugin:label forms.
     */
    private PluginCommand getPluginCommand(String label) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(label);
            if (command != null && plugin.isEnabled()) {
                return command;
            }
        }
        return null;
    }

    /**
     * Sends to every online player and returns nothing; Bukkit's broadcastMessage returns the
     * number reached and sends only to holders of bukkit.broadcast.user.
     */
    public void broadcastMessage(String message) {
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public TickScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A fixed name; Bukkit gives the server implementation's name.
     */
    public String getName() {
        return "Stand-in";
    }

    /**
     * A fixed string rather than the running implementation's version.
     */
    public String getVersion() {
        return "stand-in (MC: 1.20.1)";
    }

    /**
     * Always false here; Bukkit reports the online-mode setting from server.properties.
     */
    public boolean getOnlineMode() {
        return false;
    }
}
