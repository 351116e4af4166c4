/*
 * Drives the dragon spawn cycle and its schedule. It covers the spawn command's list of missing
 * arena settings, the countdown with its announcements and crystals, and cancelling during either
 * the countdown or the fight. It also covers scheduled spawns that fire in real time, and the
 * DAILY, WEEKLY, BIWEEKLY and MONTHLY parsers with their fallbacks. A schedule is set by writing
 * config keys, saving, running jdragon reload and reading TimeTask's remaining milliseconds.
 */
package bridaria.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import bridaria.com.enums.DragonState;
import bridaria.com.managers.Task.TimeTask;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.junit.jupiter.api.Test;

class SpawnTest extends ServerTest {

    /**
     * Countdown broadcasts reduced to their seconds: a line ending "in 5s!" or "in 5 s!" gives
     * "5". It reads all of Steve's messages since he joined, so counts grow across spawns.
     */
    List<String> announced() {
        return steve.messages.stream().map(ChatColor::stripColor).filter(l -> l.contains("spawns in"))
                .map(l -> l.replaceAll(".* in (\\d+) ?s!", "$1")).toList();
    }

    int crystals() {
        return end.getEntitiesByClass(EnderCrystal.class).size();
    }

    @Test
    void spawnListsProblemsThenCountsDownToTheDragon() {
        // Without setup, spawn replies with one problem per unset crystal plus the End-world and
        // egg checks, and the state stays WAITING.
        String problems = run(steve, "jdragon spawn");
        for (int i = 1; i <= 4; i++) {
            assertTrue(problems.contains("Crystal " + i + " location is not set."), problems);
        }
        assertTrue(problems.contains("in an End world") && problems.contains("egg location is not set"), problems);
        assertEquals(DragonState.WAITING, DragonState.getState());

        setUpArena();
        run(steve, "jdragon spawn");
        // A second spawn during the countdown is refused.
        assertTrue(run(steve, "jdragon spawn").contains("already in progress"));
        tick(200);
        // After 200 ticks the announcements were at 10 and then each second from 5 to 1, all four
        // crystals stand and there is still no dragon; it appears within two more ticks.
        assertEquals(List.of("10", "5", "4", "3", "2", "1"), announced());
        assertEquals(4, crystals());
        assertTrue(end.getEntitiesByClass(EnderDragon.class).isEmpty());
        tick(2);
        EnderDragon dragon = end.getEntitiesByClass(EnderDragon.class).iterator().next();
        // The default name shows current and max health, 500/500.0, and the dragon glows with a
        // purple SEGMENTED_10 boss bar.
        assertEquals("Ender Dragon - 500/500.0 HP", ChatColor.stripColor(dragon.getCustomName()));
        assertEquals(500, dragon.getMaxHealth());
        assertEquals(500, dragon.getHealth());
        assertTrue(dragon.isGlowing());
        assertEquals(BarColor.PURPLE, dragon.getBossBar().getColor());
        assertEquals(BarStyle.SEGMENTED_10, dragon.getBossBar().getStyle());
        assertTrue(text(steve.messages).contains("Ender Dragon has arrived with 500 health!"));
        assertEquals(DragonState.INPROGRESS, DragonState.getState());
        assertTrue(run(steve, "jdragon spawn").contains("already in progress"));
    }

    @Test
    void cancelStopsTheCountdownOrTheFight() {
        assertTrue(run(steve, "jdragon cancel").contains("no dragon spawn or fight in progress"));
        setUpArena();
        run(steve, "jdragon spawn");
        tick(150);
        // 150 ticks into the countdown, two of the four crystals stand; cancel removes them and
        // returns to WAITING, and 100 more ticks bring no dragon.
        assertEquals(2, crystals());
        assertTrue(run(steve, "jdragon cancel").contains("cancelled"));
        assertEquals(0, crystals());
        assertEquals(DragonState.WAITING, DragonState.getState());
        tick(100);
        assertTrue(end.getEntitiesByClass(EnderDragon.class).isEmpty());

        EnderDragon dragon = spawnDragon();
        // Cancelling during the fight kills the dragon and clears the crystals.
        run(steve, "jdragon cancel");
        assertTrue(dragon.isDead());
        assertEquals(0, crystals());
    }

    /**
     * The broadcast seconds are fixed to 2;1 before saving, so every reload here uses them; the
     * return value is the milliseconds until the next spawn.
     */
    long schedule(String programming, String time) {
        plugin.getConf().set("dragon-data.spawning.programming", programming);
        plugin.getConf().set("dragon-data.spawning.time", time);
        plugin.getConf().set("dragon-data.broadcast.time", "2;1");
        plugin.getConf().save();
        run(steve, "jdragon reload");
        return TimeTask.getTimeRemaining();
    }

    void scheduleIn(long millis, String broadcast) throws InterruptedException {
        // The wall clock plus millis, as HH:mm:ss, makes DAILY fire millis from now; the broadcast
        // key is changed after the reload and is not saved.
        schedule("DAILY", new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + millis)));
        plugin.getConf().set("dragon-data.broadcast.time", broadcast);
        // Real time: the schedule runs on a java.util.Timer; 20 ticks stay under one second.
        for (long stop = System.currentTimeMillis() + 9000; !DragonState.isState(DragonState.INPROGRESS)
                && System.currentTimeMillis() < stop; Thread.sleep(25)) {
            server.tick();
        }
    }

    @Test
    void scheduledSpawnAnnouncesAndStartsTheFight() throws Exception {
        setUpArena();
        scheduleIn(4000, "2;1");
        // With 2;1 configured, exactly two announcements came before the spawn.
        assertEquals(2, announced().size(), announced().toString());
        assertEquals(DragonState.INPROGRESS, DragonState.getState());
        assertEquals(4, crystals());
        assertEquals(1, end.getEntitiesByClass(EnderDragon.class).size());
        // The next start announces again the second that the last one announced last.
        end.getEntitiesByClass(EnderDragon.class).iterator().next().damage(500, steve);
        // A 500-damage kill and 101 ticks end the first fight before the second schedule.
        tick(101);
        scheduleIn(3000, "1");
        // Three in total means the second start, with broadcast 1, added one announcement.
        assertEquals(3, announced().size(), announced().toString());
        assertEquals(DragonState.INPROGRESS, DragonState.getState());
    }

    Calendar at(long remaining, long days) {
        // The remaining time must be positive and within the period; for 7 days that is at most
        // 604,800,000 ms.
        assertTrue(remaining > 0 && remaining <= days * 86_400_000L, String.valueOf(remaining));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis() + remaining);
        return at;
    }

    @Test
    void scheduleParsersGiveTheNextMomentOrTheirFallback() {
        setUpArena();
        // DAILY at midnight lands on hour 0 within the next day.
        assertEquals(0, at(schedule("DAILY", "00:00:00"), 1).get(Calendar.HOUR_OF_DAY));
        DayOfWeek yesterday = LocalDate.now().minusDays(1).getDayOfWeek();
        // The next spawn on yesterday's weekday is between five and six days away.
        long weekly = schedule("WEEKLY", "00:00:00 " + yesterday);
        assertTrue(weekly > 5 * 86_400_000L);
        // DayOfWeek runs Monday 1 to Sunday 7 and Calendar runs Sunday 1 to Saturday 7, so value %
        // 7 + 1 converts: Friday 5 gives 6, Calendar's FRIDAY, and Sunday 7 gives 1.
        assertEquals(yesterday.getValue() % 7 + 1, at(weekly, 7).get(Calendar.DAY_OF_WEEK));
        assertEquals(1, at(schedule("MONTHLY", "00:00:00 1"), 31).get(Calendar.DAY_OF_MONTH));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // BIWEEKLY given today's day of the month comes out more than 12 days away.
        assertTrue(schedule("BIWEEKLY", "00:00:00 " + today) > 12 * 86_400_000L);
        // None of these reloads started a fight.
        assertEquals(DragonState.WAITING, DragonState.getState());
        // A malformed time falls back to a fixed 00:00 moment of the parser's period.
        String[] bad = {"DAILY 20:00", "WEEKLY 20:00:00", "BIWEEKLY 20:00:00 x", "MONTHLY x:00:00 1"};
        // The field and value each bad case must fall back to: DAILY today's date, WEEKLY Sunday,
        // BIWEEKLY the 14th, MONTHLY the 1st.
        int[][] fallback = {{Calendar.DAY_OF_MONTH, today}, {Calendar.DAY_OF_WEEK, Calendar.SUNDAY},
            {Calendar.DAY_OF_MONTH, 14}, {Calendar.DAY_OF_MONTH, 1}};
        for (int i = 0; i < bad.length; i++) {
            // The limit of 2 keeps the time and its argument together: "BIWEEKLY 20:00:00 x" gives
            // BIWEEKLY and "20:00:00 x".
            String[] parts = bad[i].split(" ", 2);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(System.currentTimeMillis() + schedule(parts[0], parts[1]));
            assertEquals(fallback[i][1], at.get(fallback[i][0]), bad[i]);
            // Hour plus minute is 0 only when both are 0, so the moment is 00:00.
            assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE), bad[i]);
        }
    }
}
