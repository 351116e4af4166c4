/*
 * Exercises the jdragon item subcommands on the test server. The held item is saved to a per-name
 * YAML file under plugins/TheDragon/items, then listed, fetched and given with its placeholders
 * filled in, and finally deleted; error replies are checked too. Names are matched in lower case.
 * Names that lead outside the items folder are refused or reported missing, and config.yml stays
 * unchanged.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemTest extends ServerTest {

    @Test
    void savedItemsAreListedGivenAndDeleted() {
        Player alex = server.join("Alex");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        // The PlaceholderAPI tags in the name and lore are expanded when the item is handed out,
        // as WAITING and DAILY below.
        meta.setDisplayName("Blade %thedragon_dragon_state%");
        meta.setLore(List.of("%thedragon_time_state%"));
        sword.setItemMeta(meta);
        steve.getInventory().setItemInHand(sword);
        // The file name is lower-cased, so Blade is stored as blade.yml and is found again as
        // BLADE.
        assertEquals("Item Blade saved.", run(steve, "jdragon item save Blade"));
        assertTrue(new File("plugins/TheDragon/items/blade.yml").isFile());
        assertEquals("Items (1)\n> blade", run(steve, "jdragon item list"));
        assertEquals("You received the item.", run(steve, "jdragon item get BLADE"));
        ItemStack got = steve.getInventory().getContents()[0];
        assertEquals("Blade WAITING", got.getItemMeta().getDisplayName());
        assertEquals(List.of("DAILY"), got.getItemMeta().getLore());
        assertEquals("Gave 3x blade to Alex.", run(steve, "jdragon item give Alex blade 3"));
        ItemStack given = alex.getInventory().getContents()[0];
        assertEquals(Material.DIAMOND_SWORD, given.getType());
        assertEquals(3, given.getAmount());
        assertEquals("Blade WAITING", given.getItemMeta().getDisplayName());
        assertEquals("Item blade deleted.", run(steve, "jdragon item delete blade"));
        assertEquals("There are no saved items.", run(steve, "jdragon item list"));
    }

    @Test
    void itemErrorsAndNamesOutsideTheFolder() throws Exception {
        assertEquals("Hold an item in your hand.", run(steve, "jdragon item save x"));
        steve.getInventory().setItemInHand(new ItemStack(Material.DRAGON_EGG));
        run(steve, "jdragon item save x");
        // Snapshot of config.yml, compared at the end with the file after the ../config attempts.
        String conf = config("config");
        String help = "Use: /jdragon item save|get|delete <item>, item list, item give <player> <item> <amount>";
        // A give without an amount falls back to the usage line held in help.
        String[][] cases = {{"get nope", "The item nope does not exist."},
            {"give Nobody x 1", "Player not found."}, {"give Steve x many", "The amount must be a number."},
            {"give Steve x", help}, {"save ../config", "Invalid argument."},
            {"get ../config", "The item ../config does not exist."},
            {"delete ../config", "The item ../config does not exist."},
            {"give Steve ../config 1", "The item ../config does not exist."}};
        for (String[] c : cases) {
            assertEquals(c[1], run(steve, "jdragon item " + c[0]), c[0]);
        }
        // None of the ../config names wrote to or deleted config.yml; its text is exactly as
        // before.
        assertEquals(conf, config("config"));
        assertEquals(0, steve.getInventory().getContents().length);
    }
}
