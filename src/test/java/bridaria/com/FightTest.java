/*
 * End-to-end fight scenarios on the test server. They cover hit tracking and ranking in
 * DragonListener.map, crystal guarding and respawn, and the death sequence with announcements,
 * rewards, database rows and the delayed egg. They also cover record comparison across two fights,
 * final-drop rules, tag handling in reward and announcement lists, and a LuckPerms prefix in top
 * lines. Configuration is changed in memory through getConf, and tick advances the scheduler so
 * delayed tasks can be checked at exact ticks.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import bridaria.com.data.DatabaseSQL;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.Drop;
import bridaria.com.listener.DragonListener;
import bridaria.com.managers.MessageManager;

import net.luckperms.api.LuckPerms;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class FightTest extends ServerTest {

    /**
     * Returns only the messages the player received while action ran, joined by text.
     */
    static String said(Player player, Runnable action) {
        int from = player.messages.size();
        action.run();
        return text(player.messages.subList(from, player.messages.size()));
    }

    Material block(int x, int y, int z) {
        return end.getBlockAt(x, y, z).getType();
    }

    @Test
    void fightRanksHitsAndHealsFromCrystals() {
        plugin.getConf().set("dragon-data.advanced.end-crystal-heal-modify", 8.0);
        EnderDragon dragon = spawnDragon();
        Player alex = server.join("Alex");
        dragon.damage(100, steve);
        assertEquals("You hit Ender Dragon for 100 damage", ChatColor.stripColor(steve.actionBar));
        Arrow arrow = end.spawn(alex.getLocation(), Arrow.class);
        arrow.setShooter(alex);
        // Damage from an arrow is credited to its shooter, so Alex gets 160.
        dragon.damage(160, arrow);
        dragon.damage(10, steve);
        dragon.damage(10, steve);
        assertEquals(List.of(alex, steve), new ArrayList<>(DragonListener.getTopValues().keySet()));
        // Steve's 100 + 10 + 10 = 120 ranks below Alex's 160.
        assertEquals(120, DragonListener.map.get(steve));
        // The half-health notice is sent once, although every later hit also leaves health below
        // 250; the arrow crosses the threshold with 500 - 100 - 160 = 240.
        assertEquals(1, steve.messages.stream().filter(l -> l.contains("is down to")).count());
        assertTrue(text(steve.messages).contains("Ender Dragon is down to 250 health!"));
        server.quit(alex);
        // Quitting removes the player's entry from the damage map.
        assertFalse(DragonListener.map.containsKey(alex));
        steve.damage(1, dragon);
        assertEquals(15, steve.getHealth());
        dragon.teleport(new Location(end, 20, 72, 5));
        tick(20);
        // After the hits, health is 500 - 280 = 220. Twenty ticks near a crystal add one heal of
        // the 8 set above, giving 228.
        assertEquals(228, dragon.getHealth());
    }

    EnderCrystal crystalAt80() {
        // The arena crystal at x 80, or null once it no longer comes back.
        return end.getEntitiesByClass(EnderCrystal.class).stream()
                .filter(c -> c.getLocation().getX() == 80).findFirst().orElse(null);
    }

    @Test
    void crystalsAreGuardedWhileSpawningThenExplodeAndRespawn() {
        setUpArena();
        run(steve, "jdragon spawn");
        // At tick 130 the dragon is still spawning, and a hit on a crystal does not destroy it.
        tick(130);
        crystalAt80().damage(1, steve);
        assertFalse(crystalAt80().isDead());
        // By tick 220, crystals break on a single hit.
        tick(90);
        for (int hit = 1; hit <= 3; hit++) {
            EnderCrystal crystal = crystalAt80();
            String got = said(steve, () -> crystal.damage(1, steve));
            assertTrue(crystal.isDead());
            assertTrue(got.contains("Steve destroyed an end crystal!") && got.contains(
                    "You destroyed a crystal of Ender Dragon!") && got.contains("[Server] Steve destroyed an end crystal"), got);
            got = said(steve, () -> tick(100));
            // A crystal respawns within 100 ticks after each of the first two breaks, but the
            // third break is final.
            assertEquals(hit < 3, got.contains("An end crystal has respawned!"), got);
            assertEquals(hit < 3, crystalAt80() != null);
        }
    }

    int items(Player player, Material type) {
        // Sums the amounts of one material across all inventory slots.
        return Arrays.stream(player.getInventory().getContents()).filter(i -> i.getType() == type)
                .mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void deathAnnouncesRewardsTopThreeAndDropsTheEgg() {
        plugin.getConf().set("dragon-data.advanced.end-gateway-create-portal", false);
        end.getBlockAt(100, 75, 100).setType(Material.END_GATEWAY);
        end.getBlockAt(100, 77, 100).setType(Material.BEDROCK);
        end.getBlockAt(100, 72, 100).setType(Material.BEDROCK);
        steve.getInventory().setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
        run(steve, "jdragon item save reward");
        EnderDragon dragon = spawnDragon();
        Player alex = server.join("Alex"), bob = server.join("Bob");
        Player dave = server.join("Dave");
        dragon.damage(150, alex);
        dragon.damage(100, bob);
        dragon.damage(10, dave);
        // Steve's 240 brings the total to 150 + 100 + 10 + 240 = 500 and kills the dragon. That
        // makes Steve both killer and top damager, and leaves Dave fourth with 10.
        dragon.damage(240, steve);

        String all = text(steve.messages);
        for (String line : new String[]{"Ender Dragon was slain by Steve! (2800 XP)",
                "Steve - 240 damage - Dragon Slayer", "Alex - 150 damage - Second Place", "Bob - 100 damage - Third Place",
                "Your damage: 240 NEW RECORD! (#1)", "[Server] The dragon was slain by Steve",
                "Steve is the top damager with 240.0 damage!", "[Server] Steve won", "[Server] Bob won"}) {
            assertTrue(all.contains(line), line + " in " + all);
        }
        // Only the top three are listed in the ranking or rewarded.
        assertFalse(all.contains("Dave -") || all.contains("Dave won"), all);
        assertTrue(text(alex.messages).contains("You placed second against Ender Dragon (500 HP) and won Second Place!"));
        assertTrue(text(alex.messages).contains("DragonName: Ender Dragon"));
        assertTrue(text(bob.messages).contains("You placed third with 100.0 damage (half life: 250, XP: 2800)."));
        assertEquals(List.of(Sound.ENTITY_ENDER_DRAGON_GROWL), alex.sounds);
        // The saved reward item reaches Steve exactly once.
        assertEquals(1, items(steve, Material.DIAMOND_SWORD));
        DatabaseSQL database = new DatabaseSQL();
        // Every attacker gets a row, Dave's 10 included, giving four.
        assertEquals(4, database.countUUIDs());
        assertEquals(240, database.getPlayerDamage(steve.getUniqueId()));
        // The first orb carries the configured 2800 XP.
        assertEquals(2800, end.getEntitiesByClass(ExperienceOrb.class).iterator().next().getExperience());
        assertEquals(DragonState.FINISH, DragonState.getState());

        // One tick before the 100-tick delay ends, the gateway at y 75 and the block at y 77 are
        // gone, the bedrock at y 72 remains, and no egg exists yet.
        tick(99);
        assertEquals(List.of(Material.AIR, Material.AIR, Material.BEDROCK, Material.AIR),
                List.of(block(100, 75, 100), block(100, 77, 100), block(100, 72, 100), block(0, 65, 0)));
        // Two more ticks pass the delay: the egg is placed at the end location and the state
        // returns to WAITING.
        tick(2);
        assertEquals(Material.DRAGON_EGG, block(0, 65, 0));
        assertEquals(DragonState.WAITING, DragonState.getState());
    }

    @Test
    void lowerDamageInALaterFightIsNoNewRecord() {
        end.getBlockAt(100, 75, 100).setType(Material.END_GATEWAY);
        // In the first fight Steve deals all 500 and sets his record; the 102 ticks let that
        // ending finish before the next spawn.
        spawnDragon().damage(500, steve);
        tick(102);
        Player alex = server.join("Alex");
        run(steve, "jdragon spawn");
        // 220 ticks cover the spawning phase, so the new dragon can be damaged.
        tick(220);
        EnderDragon dragon = end.getEntitiesByClass(EnderDragon.class).iterator().next();
        dragon.damage(450, alex);
        String got = said(steve, () -> dragon.damage(50, steve));
        // 50 is below the stored 500, so the row is not raised, and Steve is second in this fight
        // behind Alex's 450.
        assertTrue(got.contains("Your damage: 50 No new record (#2)"), got);
        assertTrue(text(alex.messages).contains("Your damage: 450 NEW RECORD! (#1)"));
        assertEquals(500, new DatabaseSQL().getPlayerDamage(steve.getUniqueId()));
        // With the default gateway setting, the gateway placed before the first fight is still
        // there after both fights.
        assertEquals(Material.END_GATEWAY, block(100, 75, 100));
    }

    @Test
    void tiedDamageKeepsEveryRank() {
        setUpArena();
        Player alex = server.join("Alex"), bob = server.join("Bob");
        // Steve and Alex tie at 100, and the tie must not push Bob's 50 out of the ranking.
        DragonListener.map.put(steve, 100.0);
        DragonListener.map.put(alex, 100.0);
        DragonListener.map.put(bob, 50.0);
        assertTrue(DragonListener.getTopValues().containsKey(bob));
    }

    @Test
    void unknownTagStopsARewardButNotAnAnnouncement() {
        setUpArena();
        DragonData data = new DragonData(null, 500, "D", 0, false);
        DragonListener listener = new DragonListener(data, plugin);
        plugin.getConf().set("rewards.1.sending", List.of("[message] first", "[bogus] x", "[message] after"));
        // rewardFromConfig stops at an unknown tag by throwing IllegalArgumentException.
        // announceFromConfig instead logs a warning naming the line and carries on.
        String got = said(steve, () -> assertThrows(IllegalArgumentException.class,
                () -> listener.rewardFromConfig(steve, 1.0, 1)));
        assertTrue(got.contains("first") && !got.contains("after"), got);

        List<String> warnings = new ArrayList<>();
        // Uses the filter of the shared Minecraft logger to capture its records; it is removed
        // right afterwards.
        Logger.getLogger("Minecraft").setFilter(r -> warnings.add(r.getMessage()));
        got = said(steve, () -> new MessageManager(data, plugin).announceFromConfig(List.of("[bogus] x", "[broadcast] after")));
        Logger.getLogger("Minecraft").setFilter(null);
        assertTrue(got.contains("after"), got);
        assertTrue(warnings.stream().anyMatch(w -> w.contains("[bogus] x")), warnings.toString());
    }

    @Test
    void finalDropGoesByKindChanceAndBlock() {
        setUpArena();
        Player alex = server.join("Alex"), bob = server.join("Bob");
        DragonListener.map.put(steve, 30.0);
        DragonListener.map.put(alex, 20.0);
        DragonListener.map.put(bob, 10.0);
        DragonListener listener = new DragonListener(new DragonData(null, 500, "D", 0, false), plugin);
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.material", "DIAMOND_BLOCK");
        // Set directly as the final killer, who is the player DROP_FINAL_KILL pays to.
        DragonListener.killer = alex;
        // Each top rank gets one block and the killer one more, so Alex, second and killer, ends
        // with 2.
        for (Drop drop : new Drop[]{Drop.DROP_TOP_1, Drop.DROP_TOP_2, Drop.DROP_TOP_3, Drop.DROP_FINAL_KILL}) {
            listener.giveDropToPlayer(drop);
        }
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.chance", 0);
        listener.giveDropToPlayer(Drop.DROP_TOP_1);
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.chance", 100);
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.material", "DIAMOND");
        listener.giveDropToPlayer(Drop.DROP_TOP_1);
        // Neither extra DROP_TOP_1 call changed Steve's inventory: chance 0 gave no block, and the
        // DIAMOND setting gave no diamond.
        assertEquals(List.of(1, 2, 1), Stream.of(steve, alex, bob).map(p -> items(p, Material.DIAMOND_BLOCK)).toList());
        assertEquals(0, items(steve, Material.DIAMOND));
        // A saved item goes to the killer, who needs no item permission for it.
        steve.getInventory().setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
        run(steve, "jdragon item save sword");
        alex.setOp(false);
        // A material of the form thedragon;name pays out the saved item with that name instead of
        // a material.
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.material", "thedragon;sword");
        listener.giveDropToPlayer(Drop.DROP_FINAL_KILL);
        assertEquals(1, items(alex, Material.DIAMOND_SWORD));

        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.material", "DIAMOND_BLOCK");
        // With an unknown type_drop, the egg delay places the configured material at the end
        // location in place of the egg.
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.type_drop", "BOGUS");
        listener.spawnDragonEggWithDelay(1);
        tick(3);
        assertEquals(Material.DIAMOND_BLOCK, block(0, 65, 0));
        // After a kill, the top damager gets the drop once its delay is over.
        plugin.getConf().set("dragon-data.advanced.dragon_drop_final_kill.type_drop", "DROP_TOP_1");
        spawnDragon().damage(500, bob);
        // The kill's drop arrives once the 100-tick delay has passed, giving Bob his second block.
        tick(101);
        assertEquals(2, items(bob, Material.DIAMOND_BLOCK));
    }

    @Test
    void topsLinePrefixComesFromLuckPerms() {
        setUpArena();
        DragonListener.map.put(steve, 1.0);
        MessageManager messages = new MessageManager(new DragonData(null, 500, "D", 0, false), plugin);
        Runnable tops = () -> messages.announceFromConfig(List.of("[TopsMessage] <prefix><playername>!"));
        // With no LuckPerms instance, the prefix is empty.
        assertEquals("Steve!", said(steve, tops).trim());
        LuckPerms luckPerms = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        // Deep stubs let the whole adapter chain be stubbed in a single when call.
        when(luckPerms.getPlayerAdapter(Player.class).getMetaData(steve).getPrefix()).thenReturn("[VIP] ");
        plugin.luckPerms = luckPerms;
        assertEquals("[VIP] Steve!", said(steve, tops).trim());
    }
}
