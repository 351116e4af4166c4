/*
 * Drives the /jdragon command through the ServerTest server, checking reply texts, help pagination
 * buttons, and the info report for a player and for the console. It also checks reload after the
 * YAML files are edited on disk, tab completion filtered by permission, and that a non-op without
 * the matching permission is refused every subcommand. run and console return only the messages
 * produced by the one command they dispatch.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import bridaria.com.commands.BossCommand;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.time.TimeType;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {
    static final String NOPERM = "You do not have permission to do that.";

    /**
     * Walks the component tree depth first and lists each clickable part as its trimmed text, a
     * space and its click value, e.g. "Siguiente >> /jdragon help 2".
     */
    static List<String> clicks(BaseComponent c) {
        List<String> out = new ArrayList<>();
        if (c.getClickEvent() != null) {
            out.add(c.toPlainText().trim() + " " + c.getClickEvent().getValue());
        }
        if (c.getExtra() != null) {
            c.getExtra().forEach(e -> out.addAll(clicks(e)));
        }
        return out;
    }

    String console(String command) {
        ConsoleCommandSender console = server.getConsoleSender();
        // Records the console's message count first, so only this command's replies are joined and
        // returned.
        int from = console.messages.size();
        server.dispatchCommand(console, command);
        return text(console.messages.subList(from, console.messages.size()));
    }

    @Test
    void helpPagesWithButtons() {
        String first = run(steve, "jdragon");
        assertTrue(first.contains("Help Page 1 / 2") && first.contains("/jdragon setup glow <true|false>")
                && !first.contains("item give") && first.endsWith("\n/jdragon help"), first);
        // Page 1 offers only a forward button, and page 2 only a back button.
        assertEquals(List.of("Siguiente >> /jdragon help 2"), clicks(BossCommand.getHelpCommandPagination(1)));
        String second = run(steve, "jdragon help 2");
        assertTrue(second.contains("Help Page 2 / 2") && second.contains("/jdragon item give <player>")
                && !second.contains("/jdragon info"), second);
        assertEquals(List.of("<< Anterior /jdragon help 1"), clicks(BossCommand.getHelpCommandPagination(2)));
        // A page past the end still prints its header with no command lines, and its back button
        // points to the previous page number.
        String past = run(steve, "jdragon help 3");
        assertTrue(past.contains("Help Page 3 / 2") && !past.contains("/jdragon"), past);
        assertEquals(List.of("<< Anterior /jdragon help 2"), clicks(BossCommand.getHelpCommandPagination(3)));
        assertEquals("Invalid argument.", run(steve, "jdragon help 0"));
        assertEquals("Invalid argument.", run(steve, "jdragon help x"));
        // A signed number gets the number error, while 0 and non-digits get the invalid-argument
        // reply.
        assertEquals("That is not a valid number.", run(steve, "jdragon help +2"));
    }

    @Test
    void infoForPlayerAndConsole() {
        String mine = run(steve, "jdragon info");
        // Before setup, the arena fields read NO CONFIGURED, all four crystals show ✘, and the
        // time is a count ending in d, h, m or s.
        assertTrue(mine.contains("Crystals: ✘ ✘ ✘ ✘") && mine.contains("Environment: NO CONFIGURED")
                && mine.contains("Health: 500") && mine.contains("Location: NO CONFIGURED")
                && mine.contains("State: WAITING ✎ TimeType: DAILY") && mine.matches("(?s).*Time: \\d+[dhms].*"), mine);
        setUpArena();
        run(steve, "jdragon spawn");
        // After setUpArena and a spawn, the console sees the end location, the SPAWNING state and
        // "In progress" instead of a countdown.
        String theirs = console("jdragon info");
        assertTrue(theirs.contains("Crystals: ✔ ✔ ✔ ✔") && theirs.contains("Environment: THE_END")
                && theirs.contains("x:0 y:65 z: 0 world: world_the_end") && theirs.contains("State: SPAWNING")
                && theirs.contains("Time: In progress"), theirs);
    }

    @Test
    void reloadRereadsTheFiles() throws Exception {
        Path conf = Path.of("plugins/TheDragon/config.yml");
        Path lang = Path.of("plugins/TheDragon/messages.yml");
        String daily = Files.readString(conf);
        // Rewrites both files on disk, so reload must reread them rather than keep the loaded
        // values.
        Files.writeString(conf, daily.replace("programming: DAILY", "programming: NONE"));
        Files.writeString(lang, Files.readString(lang).replace("Configuration reloaded.", "Recargado."));
        assertEquals("Recargado.", run(steve, "jdragon reload"));
        assertEquals(DragonState.NONE, DragonState.getState());
        assertEquals(TimeType.NONE, TimeType.getTime());
        assertFalse(plugin.isTickRunning());
        // The time placeholder follows the scheduling type and reads NO CONFIGURED when it is
        // NONE.
        assertEquals("NO CONFIGURED", PlaceholderAPI.setPlaceholders(steve, "%thedragon_time:hours%"));
        Files.writeString(conf, daily);
        assertEquals("Recargado.", console("jdragon reload"));
        assertEquals(DragonState.WAITING, DragonState.getState());
        assertEquals(TimeType.DAILY, TimeType.getTime());
        assertTrue(plugin.isTickRunning());
        // The lowercase value daily is not taken as DAILY; the reload leaves state NONE and stops
        // the tick task.
        Files.writeString(conf, daily.replace("programming: DAILY", "programming: daily"));
        run(steve, "jdragon reload");
        assertEquals(DragonState.NONE, DragonState.getState());
        assertFalse(plugin.isTickRunning());
    }

    @Test
    void tabCompletionFollowsPermissions() {
        assertEquals(List.of("cancel", "help", "info", "item", "reload", "setup", "spawn"), server.tabComplete(steve, "jdragon "));
        assertEquals(List.of("glow", "glowcolor"), server.tabComplete(steve, "jdragon setup gl"));
        Player alex = server.join("Alex");
        // Offers * together with the online player names, in sorted order.
        assertEquals(List.of("*", "Alex", "Steve"), server.tabComplete(steve, "jdragon item give "));
        steve.getInventory().setItemInHand(new ItemStack(Material.DRAGON_EGG));
        run(steve, "jdragon item save rock");
        assertEquals(List.of("rock"), server.tabComplete(steve, "jdragon item delete "));
        assertEquals(List.of(), server.tabComplete(steve, "jdragon setup delete "));
        alex.setOp(false);
        alex.grant("thedragon.info");
        // A non-op holding only thedragon.info is offered only the one subcommand it may run.
        assertEquals(List.of("info"), server.tabComplete(alex, "jdragon "));
        assertEquals(List.of(), server.tabComplete(alex, "jdragon setup "));
    }

    @Test
    void everySubcommandNeedsItsPermission() throws Exception {
        Player alex = server.join("Alex");
        alex.setOp(false);
        for (String c : new String[]{"help", "info", "spawn", "cancel", "reload", "setup name X", "item list",
                "item save x", "item get x", "item delete x", "item give Alex x 1"}) {
            assertEquals(NOPERM, run(alex, "jdragon " + c), c);
        }
        alex.grant("thedragon.setup");
        // thedragon.setup alone does not allow these setup options. The config check below shows
        // that none of the refused commands changed the file.
        for (String c : new String[]{"health 100", "xp 5", "glow false", "glowcolor RED"}) {
            assertEquals(NOPERM, run(alex, "jdragon setup " + c), c);
        }
        assertTrue(config("config").contains("health: 500\n  XP-drop: 2800\n  glow: true\n  glow-color: DARK_PURPLE"));
    }
}
