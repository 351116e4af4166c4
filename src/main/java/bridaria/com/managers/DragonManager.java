/*
 * Sets up a summoned ender dragon and its boss bar, and turns entries in the locations file into
 * world positions. onDragonSummon names the dragon from the messages title template, raises its
 * max health to the configured value, can make it glow through a scoreboard team, tags it with a
 * fresh random UUID stored in both metadata and DragonData, styles the bar, and starts a 5-tick
 * timer that refreshes the name until the dragon dies. The static helpers reach the plugin through
 * Main.getInstance(): they explode the four crystal spots, build crystal and egg locations, and
 * kill the dragon whose uuid metadata matches.
 */
package bridaria.com.managers;

import bridaria.com.Main;
import bridaria.com.configuration.FileBuilder;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scoreboard.Team;

public class DragonManager {

    private final DragonData dragonData;
    /**
     * Id of this instance's health timer, kept so updateDragonHealth can cancel its own timer once
     * the dragon is dead.
     */
    private int lastTask;

    public DragonManager(DragonData dragonData) {
        this.dragonData = dragonData;
    }

    public void tick(BossBar bossBar, EnderDragon dragon) {
        // Starts after 1 tick and repeats every 5 ticks, about four refreshes a second at 20 ticks
        // per second.
        lastTask = Bukkit.getScheduler().runTaskTimer(Main.getInstance(), () -> updateDragonHealth(bossBar, dragon), 1, 5).getTaskId();
    }

    public void onDragonSummon(BossBar bossBar, EnderDragon enderDragon) {
        initializeDragon(enderDragon);
        startHealthBar(bossBar);
        startTick(bossBar, enderDragon);
    }

    private void initializeDragon(EnderDragon enderDragon) {
        enderDragon.setCustomNameVisible(false);
        String customName = Main.getInstance().getLang().getString("MESSAGES.INTEREACTION.BOSSBAR.TITLE");
        // Health is rounded but max health is not, so a dragon at 499.6 of 500 shows "500" and
        // "500.0".
        customName = customName.replaceAll("<health>", String.valueOf(Math.round(enderDragon.getHealth())));
        customName = customName.replaceAll("<maxhealth>", String.valueOf(enderDragon.getMaxHealth()));
        customName = customName.replaceAll("<name>", dragonData.getName());
        enderDragon.setCustomName(Utils.translateHexColorCodes(Utils.colorize(customName)));
        setDragonAttributes(enderDragon);
        setDragonMetadata(enderDragon);
    }

    private void setDragonAttributes(EnderDragon enderDragon) {
        double health = dragonData.getHealth();
        boolean glow = dragonData.isGlow();
        AttributeInstance maxHealth = enderDragon.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Adds health - 200 on top of the dragon's base max health of 200, so a configured 500
        // gives +300 and a max of 500.
        maxHealth.addModifier(new AttributeModifier("", health - 200, AttributeModifier.Operation.ADD_NUMBER));
        // Runs after the modifier, because Bukkit rejects a health value above the current max
        // health.
        enderDragon.setHealth(health);

        if(glow) {
            setGlowingColor(enderDragon, getGlowColor());
        }
    }
    /**
     * Glow color comes from the entity's scoreboard team. One shared team named dragon-glowing is
     * created on first use and then reused, and setting its color changes the color of every entry
     * in it. Entities join a team by their UUID string.
     */
    public static void setGlowingColor(Entity entity, ChatColor color) {
        if (Bukkit.getScoreboardManager().getMainScoreboard().getTeam("dragon-glowing") == null) {
            Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("dragon-glowing");
        }
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("dragon-glowing");
        assert team != null;
        team.setColor(color);
        team.addEntry(entity.getUniqueId().toString());
        entity.setGlowing(true);
    }

    private void setDragonMetadata(EnderDragon enderDragon) {
        UUID uuid = UUID.randomUUID();
        // The same UUID is written to the entity and to dragonData, so killDragonByUUID can later
        // find this dragon by comparing the two.
        enderDragon.setMetadata("uuid", new FixedMetadataValue(Main.getInstance(), uuid));
        dragonData.setUUID(uuid);
    }

    private void startHealthBar(BossBar bossBar) {
        bossBar.setColor(getBarColor());
        bossBar.setStyle(getBarStyle());
    }

    public BarColor getBarColor(){
        // Matched against BarColor names without regard to case; an unknown name falls back to RED
        // and logs a warning.
        String colorName = Main.getInstance().getLang().getString("MESSAGES.INTEREACTION.BOSSBAR.COLOR");
        BarColor barColor;

        try {
            barColor = BarColor.valueOf(colorName.toUpperCase());
        } catch (IllegalArgumentException e) {
            barColor = BarColor.RED;
            Bukkit.getLogger().warning("Valor incorrecto en la configuración para el color de la boss bar. Se usará el valor por defecto (RED).");
        }
        return barColor;
    }

    public ChatColor getGlowColor(){
        String colorName = Main.getInstance().getConf().getString("dragon-data.glow-color");
        ChatColor chatColor;

        // RANDOM picks among the colors only: a team takes no formatting code such as BOLD.
        if(colorName.equalsIgnoreCase("RANDOM")) {
            Random random = new Random();
            // Keeps only the color constants, which leaves sixteen, so nextInt(colors.length)
            // picks each of them with equal chance.
            ChatColor[] colors = Arrays.stream(ChatColor.values()).filter(ChatColor::isColor).toArray(ChatColor[]::new);
            int randomIndex = random.nextInt(colors.length);
            chatColor = colors[randomIndex];
        } else try {
            // Case-insensitive, for example "gold" gives GOLD; an unknown name falls back to
            // DARK_PURPLE.
            chatColor = ChatColor.valueOf(colorName.toUpperCase());
        } catch (IllegalArgumentException e) {
            chatColor = ChatColor.DARK_PURPLE;
            Bukkit.getLogger().warning("Valor incorrecto en la configuración para el color de glowing. Se usará el valor por defecto (DARK_PURPLE).");
        }

        return chatColor;
    }

    private BarStyle getBarStyle() {
        String styleStr = Main.getInstance().getLang().getString("MESSAGES.INTEREACTION.BOSSBAR.STYLE");
        BarStyle barStyle;

        try {
            // An unknown style name falls back to SOLID.
            barStyle = BarStyle.valueOf(styleStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            barStyle = BarStyle.SOLID;
            Bukkit.getLogger().warning("Valor incorrecto en la configuración para el estilo de la boss bar. Se usará el valor por defecto (SEGMENTED_20).");
        }
        return barStyle;
    }

    private void startTick(BossBar bossBar, EnderDragon enderDragon) {
        tick(bossBar, enderDragon);
    }

    private void updateDragonHealth(BossBar bossBar, EnderDragon enderDragon) {
       // The title is rebuilt from the template on every run, so edits to the messages file show
       // up after a reload without restarting the timer.
       enderDragon.setCustomName(Utils.translateHexColorCodes(Utils.colorize(Main.getInstance()
                .getLang()
                .getString("MESSAGES.INTEREACTION.BOSSBAR.TITLE")
                .replaceAll("<health>", String.valueOf(Math.round(enderDragon.getHealth())))
                .replaceAll("<maxhealth>", String.valueOf(enderDragon.getMaxHealth()))
                .replaceAll("<name>", dragonData.getName()))));
      // Once the dragon is dead, the bar is hidden and the timer stops itself using the id kept in
      // lastTask.
      if(enderDragon.isDead()) {
          bossBar.setVisible(false);
          Bukkit.getScheduler().cancelTask(lastTask);
      }
    }

    /**
     * All four explosions use the world named under Crystal-1, at power 1, and happen only while a
     * fight is spawning or in progress.
     */
    public static void DestroyCrystals(){
        if(DragonState.isState(DragonState.SPAWNING) || DragonState.isState(DragonState.INPROGRESS)) {
            String worldname = Main.getInstance().getLoc().getString("Crystal-1.World");
            World w = Bukkit.getServer().getWorld(worldname);
            w.createExplosion(getlocCrystal(1), 1);
            w.createExplosion(getlocCrystal(2), 1);
            w.createExplosion(getlocCrystal(3), 1);
            w.createExplosion(getlocCrystal(4), 1);
            DragonState.setState(DragonState.WAITING);
        }
    }

    /**
     * Reads Crystal-<position>.World, .x, .y and .z, so position 3 reads Crystal-3.x and so on.
     * Returns null when the world name is missing or empty. If the world is not loaded, getWorld
     * gives null and the Location has no world.
     */
    public static Location getlocCrystal(int position) {
        FileBuilder fileBuilder = Main.getInstance().getLoc();
        String worldname = fileBuilder.getString("Crystal-" + position + ".World");

        if (worldname != null && !worldname.isEmpty()) {
            World w = Bukkit.getServer().getWorld(worldname);
            double x = fileBuilder.getDouble("Crystal-" + position + ".x");
            double y = fileBuilder.getDouble("Crystal-" + position + ".y");
            double z = fileBuilder.getDouble("Crystal-" + position + ".z");
            return new Location(w, x, y, z);
        } else return null;
    }

    /**
     * Same lookup as getlocCrystal, using the Final-Egg keys.
     */
    public static Location getlocEgg() {
        FileConfiguration loc = Main.getInstance().getLoc();
        String worldname = loc.getString("Final-Egg.World");

        if (worldname != null && !worldname.isEmpty()) {
            World w = Bukkit.getServer().getWorld(worldname);
            double x = loc.getDouble("Final-Egg.x");
            double y = loc.getDouble("Final-Egg.y");
            double z = loc.getDouble("Final-Egg.z");
            return new Location(w, x, y, z);
        } else return null;
    }

    public static void killDragonByUUID(DragonData dragonData) {
        // Searches only the world named under Crystal-1, the same world DestroyCrystals uses.
        String worldname = Main.getInstance().getLoc().getString("Crystal-1.World");
        World world = Bukkit.getServer().getWorld(worldname);
        List<EnderDragon> dragons = new ArrayList<>();
        Collection<EnderDragon> dragonCollection = world.getEntitiesByClass(EnderDragon.class);
        if (dragonCollection != null) {
            dragons.addAll(dragonCollection);
        }

        UUID dragonUUID = dragonData.getId();

        for (EnderDragon dragon : dragons) {
            if (dragon.hasMetadata("uuid")) {
                // Only the first metadata value under uuid is compared, and it is cast to the UUID
                // that setDragonMetadata stored.
                UUID expectedUUID = (UUID) dragon.getMetadata("uuid").get(0).value();
                if (expectedUUID != null && expectedUUID.equals(dragonUUID)) {
                    // Setting health to 0 kills the dragon through normal death handling instead
                    // of removing the entity outright.
                    dragon.setHealth(0);
                }
            }
        }
    }
}
