/*
 * Runs the /jdragon command and its tab completion for a single dragon event. onCommand branches
 * first on whether the sender is a player, then on the first argument, and hands off to helpers
 * for info, help pages, setup problems, item files and locations. Setup changes go to the shared
 * DragonData and to the plugin's config, and locations go to the plugin's location file, which
 * info and checkSetupProblems read back. Saved items are Base64 strings in YAML files under
 * plugins/TheDragon/items, and a named item file is read, written or deleted only after
 * isInItemsFolder confirms it lies inside that folder. A spawn starts only when checkSetupProblems
 * reports nothing and the global DragonState shows no active spawn.
 */
package bridaria.com.commands;

import com.google.common.collect.Lists;

import bridaria.com.Main;
import bridaria.com.configuration.FileBuilder;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.time.TimeType;
import bridaria.com.listener.DragonListener;
import bridaria.com.managers.DragonManager;
import bridaria.com.managers.Task.SpawnTask;
import bridaria.com.managers.Task.TimeTask;
import bridaria.com.placeholders.JPlaceholderAPI;
import bridaria.com.utils.ItemSerializer;
import bridaria.com.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.Yaml;

/**
 * Serves as both the executor and the tab completer, and holds the DragonData instance that the
 * setup subcommands change in place.
 */
public class BossCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;
    /**
     * Glow colour names accepted by "setup glowcolor" and offered by tab completion. Input is
     * upper-cased before it is checked against this list, so "dark_red" matches. RANDOM is not a
     * ChatColor constant, which is why info swaps in WHITE when it builds a colour code from it.
     */
    private final String[] chatColors = new String[]{"AQUA", "BLACK", "BLUE", "GRAY", "GREEN", "GOLD", "RED", "WHITE", "YELLOW", "DARK_AQUA", "DARK_BLUE", "DARK_GRAY", "DARK_GREEN", "DARK_PURPLE", "DARK_RED", "RANDOM"};
    private final DragonData dragonData;
    private static final String PERMISSION_HELP = "thedragon.help";
    private static final String PERMISSION_SPAWN = "thedragon.spawn";
    private static final String PERMISSION_CANCEL = "thedragon.cancel";
    private static final String PERMISSION_RELOAD = "thedragon.reload";
    private static final String PERMISSION_ITEM = "thedragon.item";
    private static final String PERMISSION_SETUP = "thedragon.setup";
    private static final String PERMISSION_INFO = "thedragon.info";

    public BossCommand(DragonData dragonData, Main plugin) {
        this.plugin = plugin;
        this.dragonData = dragonData;
    }

    /**
     * Players get every subcommand, including help pages, setup and item save/get/delete. The
     * console gets only info, spawn, cancel, reload, item list and item give. Every path returns
     * true except the two no-argument cases, which return false so that Bukkit also shows the
     * command's usage text.
     */
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player)sender;
            // No arguments shows page 1 of the clickable help, the same as an unknown subcommand.
            if (args.length < 1) {
                TextComponent helpMessage = getHelpCommandPagination(1);
                sender.spigot().sendMessage(helpMessage);
                return false;
            }

            // Lower-casing the first argument makes subcommands case-insensitive, so "/jdragon
            // SPAWN" matches "spawn".
            switch (args[0].toLowerCase()) {
                case "info":
                    if (!Utils.hasPermission(sender, "thedragon.info")) {
                        return true;
                    }

                    this.info(sender);
                    break;
                case "spawn":
                    if (!Utils.hasPermission(sender, "thedragon.spawn")) {
                        return true;
                    }

                    // checkSetupProblems returns true when problems exist, so spawning stops here
                    // after the problems have been listed.
                    if (this.checkSetupProblems(sender)) {
                        return true;
                    }

                    // SPAWNING, INPROGRESS and FINISH all block a new spawn here, so one event has
                    // to reach another state before the next can start.
                    if (DragonState.isState(DragonState.SPAWNING) || DragonState.isState(DragonState.INPROGRESS) || DragonState.isState(DragonState.FINISH)) {
                        Utils.sendMessage(sender, "MESSAGES.COMMANDS.INPROGRESS");
                        return true;
                    }

                    // The state is set to SPAWNING before the timer starts, so a second spawn
                    // command sent while the timer runs is stopped by the check above.
                    DragonState.setState(DragonState.SPAWNING);
                    SpawnTask spawnTask = new SpawnTask(this.dragonData, this.plugin);
                    spawnTask.starttimer();
                    break;
                case "cancel":
                    if (!Utils.hasPermission(sender, "thedragon.cancel")) {
                        return true;
                    }

                    if (!DragonState.isState(DragonState.SPAWNING) && !DragonState.isState(DragonState.INPROGRESS)) {
                        Utils.sendMessage(sender, "MESSAGES.COMMANDS.NOPROGRESS");
                        return true;
                    }

                    // Cancelling clears the listener's map, stops the spawn timer, removes the
                    // crystals and kills the dragon found through the UUID kept in dragonData, and
                    // only then confirms to the sender.
                    DragonListener.map.clear();
                    SpawnTask.cancelTimer();
                    DragonManager.DestroyCrystals();
                    DragonManager.killDragonByUUID(this.dragonData);
                    Utils.sendMessage(sender, "MESSAGES.COMMANDS.CANCELPROGRESS");
                    break;
                case "help":
                    if (Utils.hasPermission(player, "thedragon.help")) {
                        // "/jdragon help" with no page number shows page 1. Otherwise the second
                        // argument picks the page.
                        if (args.length < 2) {
                            TextComponent textComponent = getHelpCommandPagination(1);
                            sender.spigot().sendMessage(textComponent);
                            return true;
                        }

                        try {
                            // Text such as "abc" lands in the NumberFormatException handler, and
                            // "0" or "-2" is rejected just below. Both send the same
                            // invalid-argument message.
                            int page = Integer.parseInt(args[1]);
                            if (page <= 0) {
                                Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                                return true;
                            }

                            if (isNotNumber(player, args[1])) {
                                return true;
                            }

                            TextComponent textComponent = getHelpCommandPagination(page);
                            sender.spigot().sendMessage(textComponent);
                        } catch (NumberFormatException e) {
                            Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                            return true;
                        }
                    }
                    break;
                case "reload":
                    if (!Utils.hasPermission(sender, "thedragon.reload")) {
                        return true;
                    }

                    Main.getInstance().reload();
                    Utils.sendMessage(sender, "MESSAGES.COMMANDS.RELOAD");
                    break;
                case "item":
                    // Item subcommands are told apart by argument count. "/jdragon item list" has
                    // 2, "item save|delete|get <name>" has 3 and "item give <player> <item>
                    // <amount>" has 5. There is no item-level permission check here, because each
                    // helper checks its own node.
                    if (args.length == 2) {
                        if (args[1].equalsIgnoreCase("list")) {
                            this.listItem(player);
                        }
                    } else if (args.length == 3) {
                        switch (args[1].toLowerCase()) {
                            case "save":
                                this.saveItem(args[2], player);
                                break;
                            case "delete":
                                this.deleteItem(args[2], player);
                                break;
                            case "get":
                                this.getItem(args[2], player);
                        }
                    } else if (args.length == 5) {
                        if (args[1].equalsIgnoreCase("give")) {
                            giveItem(args[2], args[3], args[4], sender);
                        }
                    } else {
                        Utils.sendMessage(player, "MESSAGES.COMMANDS.ITEM.HELP");
                    }
                    break;
                case "setup":
                    if (!Utils.hasPermission(sender, "thedragon.setup")) {
                        return true;
                    }

                    // A bare "setup setloc" saves the player's current position as the final egg
                    // location, the same as "setup setloc egg".
                    if (args.length == 2) {
                        if (args[1].equalsIgnoreCase("setloc")) {
                            this.setlocCrystal(player, "egg");
                        } else {
                            Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.HELP");
                        }
                    } else if (args.length >= 3) {
                        switch (args[1].toLowerCase()) {
                            case "name":
                                // Every word after "name" makes up the name, so "/jdragon setup
                                // name Big Red" stores "Big Red". The colour codes in it are kept
                                // raw and are translated only on display.
                                String dragonName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                                this.dragonData.setName(dragonName);
                                this.plugin.getConf().set("dragon-data.name", dragonName);
                                this.plugin.getConf().save();
                                Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.NAME", dragonName);
                                break;
                            case "health":
                                if (!Utils.hasPermission(player, "thedragon.setup.health")) {
                                    break;
                                }

                                try {
                                    // Health must parse as a positive int and must not go above
                                    // spigot.yml's attribute maximum. Only then is it stored in
                                    // DragonData and written to config. For example, "3000"
                                    // against a max of 2048 is refused with the MAXHEALTH message.
                                    int health = Integer.parseInt(args[2]);
                                    if (health <= 0) {
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                                        return true;
                                    }

                                    if (isMaxHealthLessThan("spigot.yml", Double.valueOf(args[2]))) {
                                        sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.MAXHEALTH", true));
                                        return true;
                                    }

                                    this.dragonData.setHealth(health);
                                    this.plugin.getConf().set("dragon-data.health", health);
                                    this.plugin.getConf().save();
                                    Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.HEALTH", String.valueOf(health));
                                } catch (NumberFormatException e) {
                                    Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                                    return true;
                                }
                                break;
                            case "xp":
                                if (!Utils.hasPermission(player, "thedragon.setup.xp")) {
                                    break;
                                }

                                try {
                                    int XP = Integer.parseInt(args[2]);
                                    if (XP <= 0) {
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                                        return true;
                                    }

                                    if (isNotNumber(player, args[2])) {
                                        return true;
                                    }

                                    this.dragonData.setXpDrop(Integer.parseInt(args[2]));
                                    this.plugin.getConf().set("dragon-data.XP-drop", Integer.valueOf(args[2]));
                                    this.plugin.getConf().save();
                                    Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.XP", Long.valueOf(args[2]));
                                } catch (NumberFormatException e) {
                                    Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                                    return true;
                                }
                                break;
                            case "glow":
                                if (Utils.hasPermission(player, "thedragon.setup.glow")) {
                                    String argumento = args[2];

                                    // Boolean.parseBoolean treats only "true" (in any case) as
                                    // true, so input such as "yes" saves false.
                                    boolean valorBooleano;
                                    try {
                                        valorBooleano = Boolean.parseBoolean(argumento);
                                    } catch (IllegalArgumentException e) {
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.GLOWBOOLEAN");
                                        return true;
                                    }

                                    this.dragonData.setGlow(valorBooleano);
                                    Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.GLOWVALUE", valorBooleano);
                                    this.plugin.getConf().set("dragon-data.glow", valorBooleano);
                                    this.plugin.getConf().save();
                                }
                                break;
                            case "glowcolor":
                                if (Utils.hasPermission(player, "thedragon.setup.glowcolor")) {
                                    // Only the config file's glow-color is written here. The value
                                    // is the upper-cased name from chatColors.
                                    String argumento = args[2].toUpperCase();
                                    if (Arrays.asList(this.chatColors).contains(argumento)) {
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.GLOWCOLOR", argumento);
                                        this.plugin.getConf().set("dragon-data.glow-color", argumento);
                                        this.plugin.getConf().save();
                                    } else {
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.GLOW_INVALID_COLOR");
                                    }
                                }
                                break;
                            case "setloc":
                                if (args[2].equalsIgnoreCase("egg")) {
                                    this.setlocCrystal(player, "egg");
                                }
                                break;
                            // Each branch of this inner switch returns, so control never falls
                            // through into the outer default below it.
                            case "crystals":
                                switch (args[2].toLowerCase()) {
                                    case "1":
                                        this.setlocCrystal(player, "1");
                                        return true;
                                    case "2":
                                        this.setlocCrystal(player, "2");
                                        return true;
                                    case "3":
                                        this.setlocCrystal(player, "3");
                                        return true;
                                    case "4":
                                        this.setlocCrystal(player, "4");
                                        return true;
                                    default:
                                        Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.HELP");
                                        return true;
                                }
                            // An unknown setup option with a value, such as "setup foo bar", shows
                            // the setup help.
                            default:
                                Utils.sendMessage(player, "MESSAGES.COMMANDS.SETUP.HELP");
                                return true;
                        }
                    }
                    break;
                // Any unknown first argument shows page 1 of the help instead of an error.
                default:
                    TextComponent helpMessage = getHelpCommandPagination(1);
                    sender.spigot().sendMessage(helpMessage);
            }

            return true;
        } else {
            // The console branch has no setup, help pages or item save/get/delete, because those
            // need a player's location or inventory.
            if (args.length < 1) {
                Utils.sendMessage(sender, "MESSAGES.COMMANDS.CONSOLEHELP");
                return false;
            } else {
                switch (args[0].toLowerCase()) {
                    case "info":
                        info(sender);
                        break;
                    case "spawn":
                        if (!Utils.hasPermission(sender, "thedragon.spawn")) {
                            return true;
                        }

                        if (this.checkSetupProblems(sender)) {
                            return true;
                        }

                        if (DragonState.isState(DragonState.SPAWNING) || DragonState.isState(DragonState.INPROGRESS)) {
                            Utils.sendMessage(sender, "MESSAGES.COMMANDS.INPROGRESS");
                            return true;
                        }

                        DragonState.setState(DragonState.SPAWNING);
                        SpawnTask spawnTask = new SpawnTask(this.dragonData, this.plugin);
                        spawnTask.starttimer();
                        break;
                    case "cancel":
                        if (!Utils.hasPermission(sender, "thedragon.cancel")) {
                            return true;
                        }

                        if (!DragonState.isState(DragonState.SPAWNING) && !DragonState.isState(DragonState.INPROGRESS)) {
                            Utils.sendMessage(sender, "MESSAGES.COMMANDS.NOPROGRESS");
                            return true;
                        }

                        SpawnTask.cancelTimer();
                        DragonManager.DestroyCrystals();
                        DragonManager.killDragonByUUID(this.dragonData);
                        Utils.sendMessage(sender, "MESSAGES.COMMANDS.CANCELPROGRESS");
                        break;
                    case "reload":
                        if (!Utils.hasPermission(sender, "thedragon.reload")) {
                            return true;
                        }

                        this.plugin.reload();
                        Utils.sendMessage(sender, "MESSAGES.COMMANDS.RELOAD");
                        break;
                    case "item":
                        // A console "item" call takes only "list" (2 args) or "give" (5 args). Any
                        // other count shows the setup help message.
                        if (args.length == 2) {
                            if (args[1].equalsIgnoreCase("list")) {
                                this.listItem(sender);
                            }
                        } else if (args.length == 5) {
                            if (args[1].equalsIgnoreCase("give")) {
                                giveItem(args[2], args[3], args[4], sender);
                            }
                        } else {
                            Utils.sendMessage(sender, "MESSAGES.COMMANDS.SETUP.HELP");
                        }
                        break;
                    default:
                        Utils.sendMessage(sender, "MESSAGES.COMMANDS.CONSOLEHELP");
                }

                return true;
            }
        }
    }

    /**
     * Prints a status summary built from the location file, the config and the global state. Each
     * missing setting prints "NO CONFIGURED" in red rather than stopping the output.
     */
    private void info(CommandSender sender) {
        StringBuilder crystalsBuilder = new StringBuilder("Crystals: ");
        boolean crystalsConfigured = true;

        // A crystal counts as set when its "Crystal-i.World" entry is non-empty, giving one tick
        // or cross for each of crystals 1 to 4, in order.
        for(int i = 1; i <= 4; ++i) {
            String worldName = this.plugin.getLoc().getString("Crystal-" + i + ".World");
            if (worldName != null && !worldName.isEmpty()) {
                crystalsBuilder.append("§f§l✔ ");
            } else {
                crystalsConfigured = false;
                crystalsBuilder.append("§c§l✘ ");
            }
        }

        // The Environment field and the FinalEgg tick both come from crystal 1's world. The tick
        // is shown only when that world is THE_END.
        World world = DragonManager.getlocCrystal(1) != null ? DragonManager.getlocCrystal(1).getWorld() : null;
        boolean eggConfigured = world != null && world.getEnvironment() == World.Environment.THE_END;
        String dragonName = this.plugin.getConf().getString("dragon-data.name");
        boolean dragonNameConfigured = dragonName != null && !dragonName.isEmpty();
        String environment = world != null ? world.getEnvironment().toString() : ChatColor.BOLD + "NO CONFIGURED";
        String glowValue = this.plugin.getConf().getString("dragon-data.glow");
        boolean glowValueConfigured = glowValue != null && !glowValue.isEmpty();
        String health = this.plugin.getConf().getString("dragon-data.health");
        boolean healthConfigured = health != null && !health.isEmpty();
        // Glow counts as on only when the stored text parses as true. A missing or non-boolean
        // value shows red "false".
        boolean glowConfigured = glowValueConfigured && Boolean.parseBoolean(glowValue);
        String glowcolorstring = this.plugin.getConf().getString("dragon-data.glow-color");
        boolean glowcolorConfigured = glowcolorstring != null && !glowcolorstring.isEmpty();
        StringBuilder finalEggBuilder = new StringBuilder("FinalEgg: ");
        if (!eggConfigured) {
            finalEggBuilder.append("§c§l✘ ");
        } else {
            finalEggBuilder.append("§f§l✔ ");
        }

        sender.sendMessage(" ");
        sender.sendMessage(ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + crystalsBuilder.toString());
        sender.sendMessage(ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + "DragonName: " + (dragonNameConfigured ? Utils.colorize(Utils.translateHexColorCodes(dragonName)) : ChatColor.RED + "NO CONFIGURED") + ChatColor.DARK_GRAY + " ☁ " + ChatColor.GREEN + "Environment: " + ChatColor.RED + environment);
        // A stored RANDOM is coloured WHITE because ChatColor.valueOf has no RANDOM constant, but
        // the text still shows "RANDOM".
        String finalGlowColorString = glowcolorConfigured && glowcolorstring.equals("RANDOM") ? "WHITE" : glowcolorstring;
        sender.sendMessage(ChatColor.DARK_RED + " ❤ " + ChatColor.GREEN + "Health: " + (healthConfigured ? ChatColor.WHITE + health : ChatColor.RED + "NO CONFIGURED") + ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + "Glow: " + (glowConfigured ? ChatColor.WHITE + "true" : ChatColor.RED + "false") + ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + "GlowColor: " + (glowcolorConfigured ? ChatColor.valueOf(finalGlowColorString).toString() + ChatColor.BOLD + glowcolorstring : ChatColor.RED + "NO CONFIGURED"));
        Location eggLocation = DragonManager.getlocEgg();
        if (eggLocation != null) {
            sender.sendMessage(ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + finalEggBuilder.toString() + ChatColor.GREEN + " Location: " + ChatColor.WHITE + "x:" + eggLocation.getBlockX() + " y:" + eggLocation.getBlockY() + " z: " + eggLocation.getBlockZ() + " world: " + eggLocation.getWorld().getName());
        } else {
            sender.sendMessage(ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + finalEggBuilder.toString() + ChatColor.GREEN + " Location: " + ChatColor.RED + ChatColor.BOLD + "NO CONFIGURED");
        }

        sender.sendMessage(ChatColor.DARK_GRAY + " ✎ " + ChatColor.GREEN + "State: " + ChatColor.DARK_PURPLE + ChatColor.BOLD + DragonState.getState().toString() + " " + ChatColor.DARK_GRAY + "✎ " + ChatColor.GREEN + "TimeType: " + ChatColor.WHITE + ChatColor.BOLD + TimeType.getTime());
        sender.sendMessage(" ");
        // The countdown appears only while WAITING. In any other state the language file's
        // in-progress placeholder text is shown instead.
        sender.sendMessage(ChatColor.DARK_GRAY + " ⌚ " + ChatColor.GREEN + "Time: " + ChatColor.WHITE + (DragonState.getState() == DragonState.WAITING ? JPlaceholderAPI.getTimeLeftFormatted(TimeTask.getTimeLeft().longValue()) : Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.INPROGRESS", true)));
        sender.sendMessage(" ");
    }

    // Función para crear mensaje paginado
    public static TextComponent getHelpCommandPagination(int page) {
        // Cuts the language file's help list into pages of 10 lines and adds a gold header and
        // clickable previous/next buttons. The buttons run "/jdragon help <n>", which brings
        // control back to onCommand's help case.
        List<String> helpMessages = Main.getInstance().getLang().getStringList("MESSAGES.COMMANDS.HELP");
        // Example: 23 help lines give ceil(23 / 10.0) = 3 pages. An empty list gives 0 pages, so
        // the header reads "1 / 0".
        int totalPages = (int) Math.ceil(helpMessages.size() / 10.0); // Calcular el número total de páginas

        int startIndex = (page - 1) * 10;
        int endIndex = Math.min(startIndex + 10, helpMessages.size()); // Limitar el indice final a la cantidad de mensajes

        // Construir el TextComponent para el mensaje completo
        TextComponent helpMessage = new TextComponent("");
        PluginDescriptionFile pluginDescription = Main.getInstance().getDescription();
        String version = pluginDescription.getVersion();

        // Agregar encabezado

        TextComponent title = new TextComponent("======= Help Page " + page + " / " + totalPages + " =======" +
                "\n The Dragon " + version + "\n \n");

        title.setColor(ChatColor.GOLD.asBungee());
        helpMessage.addExtra(title);

        // Agregar mensajes de ayuda al mensaje
        for (int i = startIndex; i < endIndex; i++) {
            String message = helpMessages.get(i);
            TextComponent line = new TextComponent(Utils.translateHexColorCodes(Utils.colorize(message)) + "\n");
            line.setColor(ChatColor.WHITE.asBungee());
            helpMessage.addExtra(line);
        }

        // Agregar botones de navegación
        TextComponent navButtons = new TextComponent("");

        // Botón de página anterior
        if (page > 1) {
            // The back button shows only from page 2 onward and points at page - 1. The next
            // button below shows only while page < totalPages.
            TextComponent backButton = new TextComponent("<< Anterior ");
            backButton.setColor(ChatColor.RED.asBungee());
            backButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/jdragon help " + (page - 1)));
            navButtons.addExtra(backButton);
        }

        // Botón de página siguiente
        if (page < totalPages) {
            TextComponent nextButton = new TextComponent("Siguiente >>");
            nextButton.setColor(ChatColor.GREEN.asBungee());
            nextButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/jdragon help " + (page + 1)));

            // Separar los botones con un espacio si existe el botón de "Anterior"
            if (navButtons.getExtra() != null && !navButtons.getExtra().isEmpty()) {
                TextComponent space = new TextComponent(" ");  // Añadir un espacio entre los botones
                navButtons.addExtra(space);
            }

            navButtons.addExtra(nextButton);
        }

        // Solo agregar los botones de navegación si existen (página anterior o siguiente)
        if (!navButtons.getExtra().isEmpty()) {
            helpMessage.addExtra("\n");  // Agregar un salto de línea adicional antes de los botones
            helpMessage.addExtra(navButtons);
        }

        return helpMessage;
    }

    /**
     * Removes a saved item file by its lower-cased name. The file is deleted only when it exists
     * and lies inside the items folder.
     */
    public void deleteItem(String item, Player p) {
        if (!Utils.hasPermission(p, "thedragon.item.delete")) {
            return;
        }

        String name = item.toLowerCase();
        File file = new File("plugins/TheDragon/items", name.toLowerCase() + ".yml");
        // Names such as "../config" resolve outside the items folder, and isInItemsFolder rejects
        // them. Such a name gets the same NOT_EXIST reply as a missing item.
        if (!isInItemsFolder(file) || !file.exists()) {
            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.NOT_EXIST", name);
        } else {
            file.delete();
            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.DELETE", item);
        }
    }

    /**
     * Lists every file in the items folder by name with ".yml" removed, under a header giving the
     * count.
     */
    public void listItem(CommandSender cs) {
        if (!Utils.hasPermission(cs, "thedragon.item.list")) {
            return;
        }

        ArrayList<String> items = Lists.newArrayList();
        // listFiles returns null when the folder is missing or unreadable. In that case the list
        // stays empty and the empty-list message is sent.
        if (new File("plugins/TheDragon/items").listFiles() != null) {
            Objects.requireNonNull(new File("plugins/TheDragon/items").listFiles());

            for (File file : Objects.requireNonNull(new File("plugins/TheDragon/items").listFiles())) {
                // replace drops every ".yml" in the name, not only a trailing one.
                items.add(file.getName().replace(".yml", ""));
            }
        }

        if (items.isEmpty()) {
            Utils.sendMessage(cs, "MESSAGES.COMMANDS.ITEM.LISTISEMPTY");
        } else {
            StringBuilder sb = new StringBuilder("§7> ");

            for (String str : items) {
                // While the builder still holds only the "§7> " prefix, the first name is added
                // without a comma. For items a and b the result is "§7> §ea§7, §eb".
                if (sb.length() == "§7> ".length()) {
                    sb.append("§e").append(str);
                } else {
                    sb.append("§7, §e").append(str);
                }
            }

            cs.sendMessage("§aItems §8(§a" + items.size() + "§8)");
            cs.sendMessage(sb.toString());
        }

    }

    /**
     * Serialises the item in the player's hand to Base64 under the key "Item" in "<name>.yml".
     * This overwrites an item already saved with that name.
     */
    public void saveItem(String item, Player p) {
        if (!Utils.hasPermission(p, "thedragon.item.save")) {
            return;
        }

        // An empty hand reports AIR and stops here before any file is touched.
        if (p.getInventory().getItemInHand().getType() == Material.AIR) {
            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.ITEMINHAND");
        } else {
            String name = item.toLowerCase();
            if (!isInItemsFolder(new File("plugins/TheDragon/items", name + ".yml"))) {
                Utils.sendMessage(p, "MESSAGES.COMMANDS.SETUP.INVALID_ARGUMENT");
                return;
            }
            // Loading the existing file first keeps any other keys already in it. For a new name,
            // the configuration starts empty.
            YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(new File("plugins/TheDragon/items", name.toLowerCase() + ".yml"));
            yamlConfiguration.set("Item", ItemSerializer.toBase64(p.getInventory().getItemInHand()));

            try {
                yamlConfiguration.save(new File("plugins/TheDragon/items", name + ".yml"));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.SAVE", item);
        }
    }

    /**
     * Static so that it can call itself for "*". It resolves the item file, decodes it, finds the
     * online player by exact name and gives the parsed amount with placeholders filled in for that
     * player.
     */
    public static void giveItem(String target, String item, String amounttotal, CommandSender cs) {
        if (!Utils.hasPermission(cs, "thedragon.item.give")) {
            return;
        }

        // "*", as tab completion offers it, gives the item to every online player.
        if (target.equals("*")) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                giveItem(online.getName(), item, amounttotal, cs);
            }
            return;
        }

        String name = item.toLowerCase();
        File f = new File("plugins/TheDragon/items", name + ".yml");
        // As in deleteItem, a name outside the items folder or with no file gets the NOT_EXIST
        // message.
        if (!isInItemsFolder(f) || !f.exists()) {
            Utils.sendMessage(cs, "MESSAGES.COMMANDS.ITEM.NOT_EXIST", name);
        } else {
            YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(f);
            String values = yamlConfiguration.getString("Item");
            ItemStack it = null;

            try {
                // A missing "Item" key or bad Base64 ends here: the stack trace is printed and the
                // sender gets no message.
                it = ItemSerializer.fromBase64(values);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }

            // getPlayerExact matches only an online player whose full name matches, ignoring case,
            // so a partial name such as "Ste" fails.
            Player toGive = Bukkit.getPlayerExact(target);
            if (toGive == null) {
                Utils.sendMessage(cs, "MESSAGES.COMMANDS.ITEM.PLAYERNOTFOUNT");
            } else {
                int amount;
                try {
                    // The amount is parsed only after the player lookup. With an unknown player
                    // and a bad amount, only PLAYERNOTFOUNT is reported.
                    amount = Integer.parseInt(amounttotal);
                } catch (NumberFormatException ex) {
                    Utils.sendMessage(cs, "MESSAGES.COMMANDS.ITEM.NOTNUMBER");
                    return;
                }

                // The amount and placeholders are applied to a clone of the decoded stack.
                it = it.clone();
                it.setAmount(amount);
                applyPlaceholders(it, toGive);
                toGive.getInventory().addItem(new ItemStack[]{it});
                // The confirmation repeats the item name and amount exactly as typed, not the
                // lower-cased file name.
                Utils.sendMessage(cs, "MESSAGES.COMMANDS.ITEM.GIVEITEM", item, amounttotal, target);
            }
        }
    }

    /**
     * Gives the calling player one copy of a saved item at the stack size it was saved with, after
     * filling in placeholders for that player.
     */
    public void getItem(String item, Player p) {
        if (!Utils.hasPermission(p, "thedragon.item.get")) {
            return;
        }

        String name = item.toLowerCase();
        File f = new File("plugins/TheDragon/items", name.toLowerCase() + ".yml");
        if (!isInItemsFolder(f) || !f.exists()) {
            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.NOT_EXIST", name);
        } else {
            YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(f);
            String values = yamlConfiguration.getString("Item");
            ItemStack it = null;

            try {
                // Decoding, placeholder filling and giving all sit in one try block, so a decode
                // failure means nothing is given and GETITEM is not sent.
                it = ItemSerializer.fromBase64(values);
                applyPlaceholders(it, p);
                p.getInventory().addItem(new ItemStack[]{it});
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }

            Utils.sendMessage(p, "MESSAGES.COMMANDS.ITEM.GETITEM");
        }

    }

    /**
     * Resolves both paths to canonical form, which follows "..", "." and symlinks. It returns true
     * only for a file strictly below the items folder, so the folder itself and anything outside
     * it are rejected. Any I/O error while resolving returns false.
     */
    private static boolean isInItemsFolder(File file) {
        try {
            File base = new File("plugins/TheDragon/items").getCanonicalFile();
            File target = file.getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs PlaceholderAPI on the display name and, when present, the lore for the given player,
     * then writes the metadata back onto the stack. A stack with no metadata is left unchanged.
     */
    private static void applyPlaceholders(ItemStack itemStack, Player player) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            meta.getDisplayName();
            meta.setDisplayName(PlaceholderAPI.setPlaceholders(player, meta.getDisplayName()));
            // Lore is optional, and a null list is skipped rather than passed to setPlaceholders.
            if (meta.getLore() != null) {
                meta.setLore(PlaceholderAPI.setPlaceholders(player, meta.getLore()));
            }

            itemStack.setItemMeta(meta);
        }
    }

    /**
     * StringUtils.isNumeric accepts only Unicode digits, so "-5" and "1.5" count as not numeric. A
     * non-numeric value sends NOTNUMBER and returns true, so callers return as soon as this is
     * true.
     */
    public static boolean isNotNumber(Player p, String arg) {
        if (StringUtils.isNumeric(arg)) {
            return false;
        } else {
            Utils.sendMessage(p, "MESSAGES.COMMANDS.SETUP.NOTNUMBER");
            return true;
        }
    }

    /**
     * Checks every requirement for a spawn without stopping at the first failure, sends one
     * message for each problem found, and returns true if any was found. The spawn case returns as
     * soon as this is true.
     */
    private boolean checkSetupProblems(CommandSender sender) {
        boolean problemsFound = false;

        // Each of crystals 1 to 4 missing a world name gets its own message, with <number>
        // replaced by the crystal index.
        for(int i = 1; i <= 4; ++i) {
            String str = this.plugin.getLoc().getString("Crystal-" + i + ".World");
            if (str == null || str.isEmpty()) {
                problemsFound = true;
                sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.CRYSTALS", true).replaceAll("<number>", String.valueOf(i)));
            }
        }

        // Only crystal 1's location decides the End check. A null location, unloaded world or
        // non-End world fails it.
        Location crystalLocation = DragonManager.getlocCrystal(1);
        if (crystalLocation == null || crystalLocation.getWorld() == null || crystalLocation.getWorld().getEnvironment() != World.Environment.THE_END) {
            problemsFound = true;
            sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.ENVIRONMENT", true));
        }

        String worldEgg = this.plugin.getLoc().getString("Final-Egg.World");
        // An egg world named "world", in any case, counts as not configured, the same as a missing
        // or empty value.
        if (worldEgg == null || worldEgg.isEmpty() || worldEgg.equalsIgnoreCase("world")) {
            problemsFound = true;
            sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.EGG", true));
        }

        String health = this.plugin.getConf().getString("dragon-data.health");
        // Health is read as text: missing, empty or "0" fails. Other values go through
        // Double.valueOf to the spigot.yml cap check, where a value above the cap also fails.
        if (health == null || health.isEmpty() || health.equals("0")) {
            problemsFound = true;
            sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.HEALTH", true));
        } else if (isMaxHealthLessThan("spigot.yml", Double.valueOf(health))) {
            problemsFound = true;
            sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.MAXHEALTH", true));
        }

        // A missing or empty dragon name is the last check. Its message follows all earlier
        // problem messages.
        String name = this.plugin.getConf().getString("dragon-data.name");
        if (name == null || name.isEmpty()) {
            problemsFound = true;
            sender.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.PROBLEMSFOUND.NAME", true));
        }

        return problemsFound;
    }

    /**
     * Reads settings.attribute.maxHealth.max from the given YAML path, relative to the working
     * directory, and returns true when that cap, cut to an int, is below the threshold. Example:
     * max 2048.0 gives 2048, so 3000 returns true and 2048 returns false.
     */
    public static boolean isMaxHealthLessThan(String filePath, Double threshold) {
        File file = new File(filePath);
        try (InputStream inputStream = new FileInputStream(file)) {
            Yaml yaml = new Yaml();
            Map<String, Object> yamlMap = yaml.load(inputStream);
            // Each level is cast straight to Map. A missing key gives null and then an exception
            // on the next get, which the catch below handles.
            Map<String, Object> settings = (Map)yamlMap.get("settings");
            Map<String, Object> attribute = (Map)settings.get("attribute");
            Map<String, Object> maxHealth = (Map)attribute.get("maxHealth");
            double maxDouble = (Double)maxHealth.get("max");
            // The decimal part is dropped before the compare, so a max of 2048.9 is treated as
            // 2048 and 2048.5 counts as above it.
            int max = (int) maxDouble;
            return max < threshold;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the player's exact position under "Crystal-<position>" or "Final-Egg" in the location
     * file, then saves it at once. The chat reply shows the coordinates rounded.
     */
    private void setlocCrystal(Player p, String position) {
        FileBuilder locConfig = this.plugin.getLoc();
        Location loc = p.getLocation();
        // Keys take the form Crystal-1 to Crystal-4, or Final-Egg, which are the same keys read by
        // info and checkSetupProblems.
        String path = "Crystal-" + position;
        if (position.equalsIgnoreCase("egg")) {
            path = "Final-Egg";
            // Math.round gives the shown values, so x = 10.6 shows as 11 while 10.6 is stored.
            // replaceAll treats each tag as a regex, and the tags used here contain no special
            // characters.
            p.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.SETUP.EGG", true).replaceAll("<x>", String.valueOf(Math.round(loc.getX()))).replaceAll("<y>", String.valueOf(Math.round(loc.getY()))).replaceAll("<z>", String.valueOf(Math.round(loc.getZ()))));
        } else {
            p.sendMessage(this.plugin.getLang().getString("MESSAGES.COMMANDS.SETUP.CRYSTALS", true).replaceAll("<number>", position).replaceAll("<x>", String.valueOf(Math.round(loc.getX()))).replaceAll("<y>", String.valueOf(Math.round(loc.getY()))).replaceAll("<z>", String.valueOf(Math.round(loc.getZ()))));
        }

        // The world name is stored only as text. info and checkSetupProblems treat a non-empty value
        // as "configured".
        locConfig.set(path + ".World", Objects.requireNonNull(loc.getWorld()).getName());
        // Coordinates are stored unrounded and without yaw or pitch. Rerunning for the same
        // position overwrites all four keys.
        locConfig.set(path + ".x", loc.getX());
        locConfig.set(path + ".y", loc.getY());
        locConfig.set(path + ".z", loc.getZ());
        this.plugin.getLoc().save();
    }

    /**
     * Returns null for any other command. Otherwise it builds candidates from how many arguments
     * have been typed and keeps those that start with the last typed argument, ignoring case, in
     * sorted order.
     */
    public final List<String> onTabComplete(@NotNull CommandSender sender, Command command, @NotNull String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("jdragon")) {
            return null;
        } else {
            ArrayList<String> tabCompletions = new ArrayList<>();
            // Only the first and second levels check permissions. From the third level on, the
            // suggestions are fixed per subcommand, with no permission check.
            switch (args.length) {
                case 1:
                    this.addCompletionIfAllowed(tabCompletions, sender, "help", "thedragon.help");
                    this.addCompletionIfAllowed(tabCompletions, sender, "spawn", "thedragon.spawn");
                    this.addCompletionIfAllowed(tabCompletions, sender, "cancel", "thedragon.cancel");
                    this.addCompletionIfAllowed(tabCompletions, sender, "reload", "thedragon.reload");
                    this.addCompletionIfAllowed(tabCompletions, sender, "item", "thedragon.item");
                    this.addCompletionIfAllowed(tabCompletions, sender, "setup", "thedragon.setup");
                    this.addCompletionIfAllowed(tabCompletions, sender, "info", "thedragon.info");
                    break;
                case 2:
                    if (args[0].equalsIgnoreCase("setup")) {
                        this.addCompletionIfAllowed(tabCompletions, sender, "name", "thedragon.setup.name");
                        this.addCompletionIfAllowed(tabCompletions, sender, "crystals", "thedragon.setup.crystals");
                        this.addCompletionIfAllowed(tabCompletions, sender, "health", "thedragon.setup.health");
                        this.addCompletionIfAllowed(tabCompletions, sender, "xp", "thedragon.setup.xp");
                        this.addCompletionIfAllowed(tabCompletions, sender, "glow", "thedragon.setup.glow");
                        this.addCompletionIfAllowed(tabCompletions, sender, "glowcolor", "thedragon.setup.glowcolor");
                        this.addCompletionIfAllowed(tabCompletions, sender, "setloc", "thedragon.setup.setloc");
                    } else if (args[0].equalsIgnoreCase("item")) {
                        this.addCompletionIfAllowed(tabCompletions, sender, "give", "thedragon.item.give");
                        this.addCompletionIfAllowed(tabCompletions, sender, "get", "thedragon.item.get");
                        this.addCompletionIfAllowed(tabCompletions, sender, "list", "thedragon.item.list");
                        this.addCompletionIfAllowed(tabCompletions, sender, "save", "thedragon.item.save");
                        this.addCompletionIfAllowed(tabCompletions, sender, "delete", "thedragon.item.delete");
                    }
                    break;
                case 3:
                    if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("name")) {
                        tabCompletions.add("(new name...)");
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("crystals")) {
                        tabCompletions.add("1");
                        tabCompletions.add("2");
                        tabCompletions.add("3");
                        tabCompletions.add("4");
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("health")) {
                        tabCompletions.add("2048");
                        tabCompletions.add("(Health)");
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("xp")) {
                        tabCompletions.add("2800");
                        tabCompletions.add("(xp)");
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("glow")) {
                        tabCompletions.add("true");
                        tabCompletions.add("false");
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("glowcolor")) {
                        Collections.addAll(tabCompletions, this.chatColors);
                    } else if (args[0].equalsIgnoreCase("setup") && args[1].equalsIgnoreCase("setloc")) {
                        tabCompletions.add("egg");
                    } else if (args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("give")) {
                        // "*" is listed first because giveItem treats it as every online player.
                        // The online names follow in sorted order.
                        tabCompletions.add("*");
                        ArrayList<String> playerNames = new ArrayList<>();

                        for (Player player : Bukkit.getOnlinePlayers()) {
                            playerNames.add(player.getName());
                        }

                        Collections.sort(playerNames);
                        tabCompletions.addAll(playerNames);
                    } else if (args[0].equalsIgnoreCase("item") && (args[1].equalsIgnoreCase("get") || args[1].equalsIgnoreCase("delete"))) {
                        // Saved item names come from the files in the items folder with ".yml"
                        // removed, the same way listItem shows them.
                        this.addFileCompletions(tabCompletions, "plugins/TheDragon/items", ".yml");
                    }
                    break;
                case 4:
                    if (args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("give")) {
                        this.addFileCompletions(tabCompletions, "plugins/TheDragon/items", ".yml");
                    }
                    break;
                case 5:
                    if (args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("give")) {
                        tabCompletions.add("(amount)");
                        tabCompletions.add("1");
                        tabCompletions.add("3");
                        tabCompletions.add("5");
                    }
            }

            ArrayList<String> matches = new ArrayList<>();
            // When a level has no candidates, matches ends up empty. Example: typing "sp" at level
            // one with spawn permission leaves only "spawn".
            StringUtil.copyPartialMatches(args[args.length - 1], tabCompletions, matches);
            Collections.sort(matches);
            return matches;
        }
    }

    private void addCompletionIfAllowed(List<String> completions, CommandSender sender, String completion, String permission) {
        if (sender.hasPermission(permission)) {
            completions.add(completion);
        }

    }

    /**
     * A missing or unreadable folder gives null from listFiles and adds nothing. Otherwise every
     * file name is added with every occurrence of the extension removed.
     */
    private void addFileCompletions(List<String> completions, String directoryPath, String extensionToRemove) {
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        if (files != null) {
            for(File file : files) {
                completions.add(file.getName().replace(extensionToRemove, ""));
            }
        }

    }
}
