/*
 * Runs the jdragon setup subcommands as Steve and checks three outcomes. Accepted values are
 * written to config.yml and applied to the next spawned dragon: its name, health, XP orb and
 * glowing team. Invalid arguments get exact replies and leave the saved values alone. Crystal and
 * egg spots come from the player's position and are kept unrounded in locations.yml.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import bridaria.com.commands.BossCommand;
import bridaria.com.data.DragonData;
import bridaria.com.managers.DragonManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

class SetupTest extends ServerTest {

    @Test
    void setupIsSavedAndAppliedToTheNextDragon() throws Exception {
        assertEquals("Dragon name set to Ender King.", run(steve, "jdragon setup name Ender King"));
        assertEquals("Dragon health set to 1000.", run(steve, "jdragon setup health 1000"));
        assertEquals("XP drop set to 300.", run(steve, "jdragon setup xp 300"));
        assertEquals("Glow set to false.", run(steve, "jdragon setup glow false"));
        EnderDragon dragon = spawnDragon();
        assertTrue(dragon.getCustomName().contains("Ender King"), dragon.getCustomName());
        assertEquals(1000, dragon.getMaxHealth());
        assertFalse(dragon.isGlowing());
        // Damage equal to the 1000 max health kills the dragon, so the single orb carries the 300
        // XP set above.
        dragon.damage(1000, steve);
        assertEquals(300, end.getEntitiesByClass(ExperienceOrb.class).iterator().next().getExperience());
        tick(101);
        run(steve, "jdragon setup glow true");
        assertEquals("Glow colour set to RED.", run(steve, "jdragon setup glowcolor red"));
        String conf = config("config");
        // Keys as written in config.yml; glow-color is stored upper case although red was typed.
        for (String s : new String[]{"name: Ender King", "health: 1000", "XP-drop: 300", "glow: true", "glow-color: RED"}) {
            assertTrue(conf.contains(s), s);
        }
        dragon = spawnDragon();
        assertTrue(dragon.isGlowing());
        // The glow colour goes through the main scoreboard's dragon-glowing team, which lists the
        // dragon by its UUID string.
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("dragon-glowing");
        assertEquals(ChatColor.RED, team.getColor());
        assertTrue(team.hasEntry(dragon.getUniqueId().toString()));
        // RANDOM picks a colour, never a format code that a team refuses.
        run(steve, "jdragon setup glowcolor random");
        // The manager is built from a DragonData the test makes itself, and 100 calls to
        // getGlowColor give 100 chances to catch a format code.
        DragonManager manager = new DragonManager(new DragonData(null, 500, "D", 0, true));
        for (int i = 0; i < 100; i++) {
            assertTrue(manager.getGlowColor().isColor());
        }
    }

    @Test
    void badValuesAreRefused() throws Exception {
        String[][] cases = {{"health 2049", "The health is above the maximum in spigot.yml."},
            {"health abc", "Invalid argument."}, {"health 0", "Invalid argument."},
            {"xp +5", "That is not a valid number."}, {"xp -1", "Invalid argument."},
            {"glowcolor PINK", "Unknown colour."}};
        for (String[] c : cases) {
            assertEquals(c[1], run(steve, "jdragon setup " + c[0]), c[0]);
        }
        // None of the refused values reached config.yml, which still holds 500, 2800, true and
        // DARK_PURPLE.
        assertTrue(config("config").contains("health: 500\n  XP-drop: 2800\n  glow: true\n  glow-color: DARK_PURPLE"));
        // Against the 2048.0 limit, 2048 is not above it and 2049 is; a file that does not exist
        // gives false even for 1e9.
        assertFalse(BossCommand.isMaxHealthLessThan("spigot.yml", 2048.0));
        assertTrue(BossCommand.isMaxHealthLessThan("spigot.yml", 2049.0));
        assertFalse(BossCommand.isMaxHealthLessThan("missing.yml", 1e9));
    }

    @Test
    void crystalAndEggSpotsAreWhereThePlayerStands() {
        for (int i = 1; i <= 4; i++) {
            steve.teleport(new Location(end, 10.5 * i, 70, -i));
            // The reply rounds the position: at i = 3 an x of 31.5 shows as 32, while
            // locations.yml keeps 31.5.
            assertEquals("Crystal " + i + " saved at " + Math.round(10.5 * i) + " 70 " + -i + ".",
                    run(steve, "jdragon setup crystals " + i));
        }
        steve.teleport(new Location(end, 1.5, 60, 2));
        // Plain setloc saves the egg spot like setloc egg; the reply rounds 1.5 to 2, and the file
        // keeps 1.5.
        assertEquals("Egg location saved at 2 60 2.", run(steve, "jdragon setup setloc"));
        YamlConfiguration loc = YamlConfiguration.loadConfiguration(new File("plugins/TheDragon/locations.yml"));
        assertEquals(1.5, loc.getDouble("Final-Egg.x"));
        steve.teleport(new Location(end, 3, 61, 4));
        // A second setloc egg overwrites the first spot, so the file now holds 3 61 4.
        assertEquals("Egg location saved at 3 61 4.", run(steve, "jdragon setup setloc egg"));
        loc = YamlConfiguration.loadConfiguration(new File("plugins/TheDragon/locations.yml"));
        for (int i = 1; i <= 4; i++) {
            assertEquals("world_the_end", loc.getString("Crystal-" + i + ".World"));
            assertEquals(10.5 * i, loc.getDouble("Crystal-" + i + ".x"));
            assertEquals(-i, loc.getDouble("Crystal-" + i + ".z"));
        }
        assertEquals(61, loc.getDouble("Final-Egg.y"));
        assertEquals(4, loc.getDouble("Final-Egg.z"));
        // Index 5 is outside 1-4, so the usage line comes back instead of a save.
        assertEquals("Use: /jdragon setup name | health | xp | glow | glowcolor | crystals <1-4> | setloc egg",
                run(steve, "jdragon setup crystals 5"));
    }
}
