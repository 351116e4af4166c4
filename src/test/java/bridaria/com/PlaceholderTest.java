package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bridaria.com.placeholders.JPlaceholderAPI;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /**
     * Colour codes are stripped after the placeholders are resolved, so the asserts compare plain
     * text.
     */
    String papi(Player player, String text) {
        return ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player, text));
    }

    @Test
    void placeholdersFollowTheFight() {
        Player alex = server.join("Alex");
        assertEquals("WAITING DAILY no", papi(steve, "%thedragon_dragon_state% %thedragon_time_state% %thedragon_state_active%"));
        String time = papi(steve, "%thedragon_time%");
        // The time is one or more number-unit groups such as "3h 12m 5s", and the hours
        // placeholder must be its prefix.
        assertTrue(time.matches("(\\d+[hms] ?)+"), time);
        assertTrue(time.startsWith(papi(steve, "%thedragon_time:hours%")), time);
        EnderDragon dragon = spawnDragon();
        dragon.damage(40, steve);
        dragon.damage(60, alex);
        // Alex dealt 60 and Steve 40, so Alex ranks first; the time reads In progress, the hours
        // part comes out empty, and the empty third name leaves the trailing space.
        assertEquals("INPROGRESS yes In progress | 40 Alex 60.0 Steve 40.0 ", papi(steve, "%thedragon_dragon_state% "
                + "%thedragon_state_active% %thedragon_time% |%thedragon_time:hours% %thedragon_player_currentdamage% "
                + "%thedragon_top_1_name% %thedragon_top_1_damage% %thedragon_top_2_name% %thedragon_top_2_damage% "
                + "%thedragon_top_3_name%"));
        assertEquals("Unknown Placeholder", papi(steve, "%thedragon_nope%"));
        assertEquals("0", papi(steve, "%thedragon_player_damage%"));
        dragon.damage(400, steve);
        // After the kill and 101 ticks, Steve's 440 (40 + 400) has moved from current damage to
        // total damage.
        tick(101);
        assertEquals("440 0", papi(steve, "%thedragon_player_damage% %thedragon_player_currentdamage%"));
    }

    @Test
    void timeLeftLeavesOutZeroUnits() {
        // 90061000 ms is 86400000 (1d) + 3600000 (1h) + 60000 (1m) + 1000 (1s); two hours alone
        // keeps a trailing space, and zero gives an empty string.
        assertEquals("1d 1h 1m 1s", JPlaceholderAPI.getTimeLeftFormatted(90061000L));
        assertEquals("2h ", JPlaceholderAPI.getTimeLeftFormatted(7200000L));
        assertEquals("", JPlaceholderAPI.getTimeLeftFormatted(0));
    }
}
