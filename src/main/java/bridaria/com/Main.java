/*
 * Plugin entry point: onEnable reads three YAML files, builds a DragonData from config values,
 * hooks PlaceholderAPI and LuckPerms, registers the jdragon command and a listener, opens the
 * SQLite connection and then sets up the spawn schedule. The active schedule and dragon phase live
 * in the static TimeType and DragonState values. While the phase is WAITING, a repeating
 * one-second timer, whose id is kept in LastTask, asks TimeTask for the time left. reload cancels
 * that timer, rereads the files and rebuilds the schedule. onDisable closes the database, clears
 * the listener map, cancels the spawn timer, blows up the crystals, kills the tagged dragon and
 * stops the time task.
 */
package bridaria.com;

import bridaria.com.commands.BossCommand;
import bridaria.com.configuration.FileBuilder;
import bridaria.com.data.DatabaseSQL;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.time.TimeType;
import bridaria.com.listener.DragonListener;
import bridaria.com.listener.UpdateChecker;
import bridaria.com.managers.DragonManager;
import bridaria.com.managers.MessageManager;
import bridaria.com.managers.Task.SpawnTask;
import bridaria.com.managers.Task.TimeTask;
import bridaria.com.placeholders.JPlaceholderAPI;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.logging.Level;

import net.luckperms.api.LuckPerms;
import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Main extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Set in onEnable and read through getInstance by classes such as DragonManager, whose static
     * helpers have no other way to reach the plugin.
     */
    private static Main instance;
    private FileBuilder conf;
    private FileBuilder lang;
    private FileBuilder loc;
    private static final Economy econ = null;

    /**
     * Stays null when LuckPerms is not installed, so readers must check it before use.
     */
    public LuckPerms luckPerms;

    /**
     * Scheduler id of the latest one-second timer started by Tick, used by isTickRunning and
     * reload to find and cancel it.
     */
    public int LastTask;

    public FileBuilder getConf() {
        return conf;
    }

    public FileBuilder getLang() {
        return lang;
    }

    public FileBuilder getLoc() {
        return loc;
    }

    @Override
    public void onEnable() {
        long startTime = System.nanoTime();
        // Assigned before any other step because code reached from the later steps calls
        // Main.getInstance().
        Main.instance = this;

        setupMetrics();
        // Must run before createDragonData, which reads its values through getConf; until this
        // line conf is null.
        registerFiles();
        createDirectories();

        DragonData dragonData = createDragonData();
        registerHooks();
        createMessageManager(dragonData);
        createDragonManager(dragonData);
        registerCommands(dragonData);
        registerListeners(dragonData);
        connectToDatabase();
        loadSQLiteData();
        setupTimeConfiguration();

        // The elapsed nanoseconds are shown in milliseconds, for example 12,345,678 ns is logged
        // as 12.35.
        getLogger().log(Level.INFO, "Done and enabled in %time%ms".replace("%time%", nanosToMillis(System.nanoTime() - startTime)));
    }

    /**
     * PlaceholderAPI is required: without it the plugin disables itself. LuckPerms is optional and
     * only fills the luckPerms field.
     */
    private void registerHooks(){
        PluginManager pm = Bukkit.getServer().getPluginManager();

        Plugin placeholderAPIPlugin = pm.getPlugin("PlaceholderAPI");
        if (placeholderAPIPlugin != null && placeholderAPIPlugin.isEnabled()) {
            // The expansion gets its own DragonData, built fresh from the config, not the instance
            // handed to the command and listener.
            new JPlaceholderAPI(createDragonData(), this).register();
            getLogger().log(Level.INFO, "Hooked onto PlaceholderAPI");
        } else {
            getLogger().log(Level.WARNING, "PlaceholderAPI not found! Not enabling placeholders! Download and install it from https://www.spigotmc.org/resources/6245/");
            Bukkit.getPluginManager().disablePlugin(this);
        }

        Plugin luckPermsPlugin = pm.getPlugin("LuckPerms");
        if (luckPermsPlugin != null && luckPermsPlugin.isEnabled()) {
            // Loaded from the Bukkit services manager, which returns null if LuckPerms registered
            // no provider.
            luckPerms = getServer().getServicesManager().load(LuckPerms.class);
            getLogger().log(Level.INFO, "Hooked onto LuckPerms");
        } else {
            getLogger().log(Level.WARNING, "LuckPerms not found! Not enabling placeholders! <prefix>");
        }
    }

    private void setupMetrics() {
        int pluginId = 18211;
        new Metrics(this, pluginId);
        new UpdateChecker(this).checkForUpdate();
    }

    private void registerFiles() {
        getLogger().log(Level.INFO, "Registering files...");
        conf = new FileBuilder(this, "config");
        lang = new FileBuilder(this, "messages");
        loc = new FileBuilder(this, "locations");
    }

    private void createDirectories() {
        // The path is relative to the server's working directory, and mkdirs also creates any
        // missing parent folders.
        new File("plugins/TheDragon/items").mkdirs();
    }

    private DragonData createDragonData() {
        // The id starts as null; DragonManager fills it with a random UUID when a dragon is
        // summoned.
        return new DragonData(null,
                getConf().getInt("dragon-data.health"),
                getConf().getString("dragon-data.name"),
                getConf().getInt("dragon-data.XP-drop"),
                getConf().getBoolean("dragon-data.glow"));
    }

    private MessageManager createMessageManager(DragonData dragonData) {
        return new MessageManager(dragonData, this);
    }

    private DragonManager createDragonManager(DragonData dragonData) {
        return new DragonManager(dragonData);
    }

    private void registerCommands(DragonData dragonData) {
        getLogger().log(Level.INFO, "Registering commands...");
        Objects.requireNonNull(getCommand("jdragon")).setExecutor(new BossCommand(dragonData, this));
    }

    private void registerListeners(DragonData dragonData) {
        getLogger().log(Level.INFO, "Registering listeners...");
        PluginManager pm = Bukkit.getServer().getPluginManager();
        pm.registerEvents( new DragonListener(dragonData, this), this);
    }

    private void setupTimeConfiguration() {
        getLogger().log(Level.INFO, "Setting Time...");
        // Accepted values are the four schedule names checked in isValidProgramming; anything
        // else, including NONE, goes to handleInvalidTimeString.
        String programming = getConf().getString("dragon-data.spawning.programming");

        // Si programming está vacío o es nulo, asigna un valor predeterminado basado en el valor de spawning.time
        if (programming == null || programming.isEmpty()) {
            programming = determineDefaultProgramming();
            // Guarda el valor en la configuración
            getConf().set("dragon-data.spawning.programming", programming);
            getConf().save();
            // Saving and reloading writes the default back to disk, so later reads and a later
            // reload see the same value.
            getConf().reload();
        }

        if (isValidProgramming(programming)) {
            // valueOf is safe here because only the four names that isValidProgramming accepts
            // reach this line.
            TimeType.setTime(TimeType.valueOf(programming));

            TimeTask timeTask = new TimeTask(createDragonData(), this);
            timeTask.start();

            System.out.println("CONFIG: El formato de hora se configuró en. " + programming);
            // WAITING must be set before Tick runs, because the timer only asks for the remaining
            // time in that phase.
            DragonState.setState(DragonState.WAITING);
            Tick();
        } else {
            handleInvalidTimeString(programming);
        }
    }

    /**
     * For example, a spawning.time of "MONDAY 18:00" gives WEEKLY, while "18:00" or a missing
     * value gives DAILY.
     */
    private String determineDefaultProgramming() {
        String time = getConf().getString("dragon-data.spawning.time");

        // Un spawning.time con espacios (día y hora) implica programación semanal
        if (time != null && time.contains(" ")) {
            return "WEEKLY";
        } else {
            return "DAILY";
        }
    }

    private boolean isValidProgramming(String programming) {
        return programming.equals("DAILY") || programming.equals("WEEKLY") ||
                programming.equals("MONTHLY") || programming.equals("BIWEEKLY");
    }

    private void connectToDatabase() {
        getLogger().log(Level.INFO, "SQLite connection...");
        try {
            DatabaseSQL databaseSQL = new DatabaseSQL();
            databaseSQL.connect();
        } catch (ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only reports how many player UUIDs are stored; nothing is kept from the query.
     */
    private void loadSQLiteData() {
        DatabaseSQL databaseSQL = new DatabaseSQL();
        getLogger().log(Level.INFO, "Loading SQLite data " + databaseSQL.countUUIDs() + " players...");
    }

    /**
     * Runs with a delay and a period of 20 ticks, which is one second at the normal 20 ticks per
     * second. Only the newest id is kept, so reload cancels the old timer before calling this
     * again.
     */
    public void Tick() {
        /* Cada segundo, actualiza el tiempo restante mientras se espera al dragón */
        LastTask = Bukkit.getServer().getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                if(DragonState.isState(DragonState.WAITING)) {
                    TimeTask.getTimeLeft();
                }
            }
        },20 , 20).getTaskId();
    }

    public void reloadConfigValues() {
        getConf().reload();
        getLang().reload();
        getLoc().reload();
    }

    /**
     * Leaves both the phase and the schedule at NONE, so the one-second timer does nothing and no
     * spawn is planned until a valid value is loaded.
     */
    private void handleInvalidTimeString(String timeString) {
        DragonState.setState(DragonState.NONE);
        TimeType.setTime(TimeType.NONE);
        System.err.println("Error: El formato de hora no es válido. " + timeString);
        getConf().reload();
        getLang().reload();
        getLoc().reload();
    }

    /**
     * isQueued reports whether the id is still scheduled; before Tick first runs, LastTask is 0.
     */
    public boolean isTickRunning(){
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        return scheduler.isQueued(LastTask);
    }

    public void reload() {
        long startTime = System.nanoTime();

        // Cancelled first, so a reload does not leave two one-second timers running side by side.
        if (isTickRunning()) {
            Bukkit.getScheduler().cancelTask(LastTask);
        }

       // Cleared up front, so if anything below throws, the schedule stays NONE and is not left on
       // its old value.
       TimeType.setTime(TimeType.NONE);
       // The files are read again first, so the new data holds the edited values.
       reloadConfigValues();
       DragonData dragonData = new DragonData(null,
                getConf().getInt("dragon-data.health"),
                getConf().getString("dragon-data.name"),
                getConf().getInt("dragon-data.XP-drop"),
                getConf().getBoolean("dragon-data.glow"));

       try {
           // If the key is missing, timeString is null and the equals call throws; the catch below
           // then sets both states to NONE.
           String timeString = getConf().getString("dragon-data.spawning.programming");

           if (timeString.equals("DAILY") || timeString.equals("WEEKLY") ||
                   timeString.equals("MONTHLY") || timeString.equals("BIWEEKLY")) {

               // The schedule type is set first: restart reads it to work out the next start.
               TimeType.setTime(TimeType.valueOf(timeString));
               TimeTask timeTask = new TimeTask(dragonData, this);
               // restart is used here, while onEnable uses start.
               timeTask.restart();

               System.out.println("CONFIG: El formato de hora se configuro en. " + timeString);
               DragonState.setState(DragonState.WAITING);
               Tick();

           } else if(timeString.equals("NONE")) {

               DragonState.setState(DragonState.NONE);
               TimeType.setTime(TimeType.NONE);

           } else handleInvalidTimeString(timeString);

            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Error reloading configuration", e);
                DragonState.setState(DragonState.NONE);
                TimeType.setTime(TimeType.NONE);
        }

        getLogger().log(Level.INFO,
                "configuration reloaded in %time%ms"
                        .replace("%time%", nanosToMillis(System.nanoTime() - startTime)));
    }

    private final static DecimalFormat NUMBER_FORMAT_NANO = new DecimalFormat("0.00");

    /**
     * Divides by one million and keeps two decimals with DecimalFormat's default half-even
     * rounding, so 1,500,000 ns gives "1.50".
     */
    public static String nanosToMillis(long nanos) {
        return NUMBER_FORMAT_NANO.format(nanos / 1e6);
    }

    @Override
    public void onDisable() {
        long startTime = System.nanoTime();
        // A new DatabaseSQL instance is used to disconnect, the same way onEnable creates one to
        // connect.
        DatabaseSQL databaseSQL = new DatabaseSQL();
        databaseSQL.disconnect();
        DragonListener.map.clear();
        // The spawn timer is cancelled before the crystals and the dragon are removed, so no spawn
        // starts during shutdown.
        SpawnTask.cancelTimer();
        // Only has an effect during SPAWNING or INPROGRESS, and sets the phase back to WAITING.
        DragonManager.DestroyCrystals();
        DragonManager.killDragonByUUID(createDragonData());

        // All four schedule kinds fall through to the same stop; NONE, or a null schedule, skips
        // it.
        switch (TimeType.getTime()){
                case DAILY:
                case WEEKLY:
                case MONTHLY:
                case BIWEEKLY:
                TimeTask timeTask = new TimeTask(createDragonData(), this);
                if (timeTask.isRunning()) {
                    timeTask.stop();
               }
            default:
        }

        getLogger().log(Level.INFO,
         "Done and disabled in %time%ms"
                        .replace("%time%", nanosToMillis(System.nanoTime() - startTime)));
    }

    public static Main getInstance() {
        return instance;
    }
    public static Economy getEconomy() {return econ;}

}
