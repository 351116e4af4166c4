/*
 * Checks one enable and disable of the plug-in: its log lines, created files, bStats config,
 * command, starting states, tick and placeholder, then the disable log and stopped tick after
 * shutdown.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import bridaria.com.enums.DragonState;
import bridaria.com.enums.time.TimeType;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesEverythingAndDisablesCleanly() throws Exception {
        // The asserts below expect the hook and update messages in the captured log after this one
        // tick.
        tick(1);
        assertTrue(log.contains("Hooked onto PlaceholderAPI"), log.toString());
        assertTrue(log.stream().anyMatch(l -> l.startsWith("Done and enabled in")));
        assertTrue(log.contains("The plugin is up to date."), log.toString());
        for (String name : new String[]{"config", "messages", "locations"}) {
            assertTrue(new File("plugins/TheDragon/" + name + ".yml").isFile());
        }
        assertTrue(new File("plugins/TheDragon/items").isDirectory());
        assertTrue(new File("plugins/TheDragon/database.db").isFile());
        // config() adds .yml, so this reads plugins/bStats/config.yml, which ServerTest wrote with
        // only enabled: false.
        assertTrue(config("../bStats/config").contains("serverUuid"));
        assertNotNull(plugin.getCommand("jdragon"));
        assertEquals(DragonState.WAITING, DragonState.getState());
        assertEquals(TimeType.DAILY, TimeType.getTime());
        assertTrue(plugin.isTickRunning());
        assertEquals("WAITING", PlaceholderAPI.setPlaceholders(steve, "%thedragon_dragon_state%"));

        setUpArena();
        server.shutdown();
        assertTrue(log.stream().anyMatch(l -> l.startsWith("Done and disabled in")), log.toString());
        assertTrue(!plugin.isTickRunning());
    }
}
