/*
 * Runs a one-second countdown on the server scheduler that announces a dragon spawn, places four
 * end crystals with a lightning effect, and then asks the world's dragon battle to respawn. All
 * state is static, so the constructor must run before starttimer; cancelTimer stops the stored
 * task and resets the counter.
 */
package bridaria.com.managers.Task;

import bridaria.com.Main;
import bridaria.com.data.DragonData;
import bridaria.com.enums.MessageType;
import bridaria.com.managers.DragonManager;
import bridaria.com.managers.MessageManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class SpawnTask {
	public static DragonBattle battle;

	private static Main plugin;
	private static DragonData dragonData;

	public SpawnTask(DragonData dragonData, Main plugin) {
		SpawnTask.plugin = plugin;
		SpawnTask.dragonData = dragonData;
	}

	public static BukkitTask task = null;
	/**
	 * Seconds left in the countdown; it starts at 10 and is set back to 10 when the respawn starts
	 * or the timer is cancelled.
	 */
	public static int loop = 10;

	public void starttimer() {
        // The first run is immediate and then one runs every 20 ticks. Loop values 10 and 5 are at
        // seconds 0 and 5, crystals come at seconds 6 to 9, and the respawn is tried at second 10.
        task =  new BukkitRunnable() {
        	
			private final int[] spawnLoops = { 4, 3, 2, 1 };

			@Override
			public void run() {
				if (loop <= 0) {
					String worldname = Main.getInstance().getLoc().getString("Crystal-1.World");
					World w = Bukkit.getServer().getWorld(worldname);
					battle = w.getEnderDragonBattle();
					if (battle != null) {
						battle.initiateRespawn();
						cancel();
						loop = 10;
						return;
					}
				} else if (loop == 10 || loop == 5) {
					MessageManager messageManager = new MessageManager(dragonData, plugin);
					messageManager.sendMessageType(MessageType.SPAWNING);
				}

				// Loop values 4, 3, 2 and 1 each announce and place the crystal of that number, so
				// crystal 4 appears first and crystal 1 last.
				for (int spawnLoop : spawnLoops) {
					if (loop == spawnLoop) {
						MessageManager messageManager = new MessageManager(dragonData, plugin);
						messageManager.sendMessageType(MessageType.SPAWNING);
						setCrystal(spawnLoop);
						break;
					}
				}

				loop--;
			}
		}.runTaskTimer(Main.getInstance(), 0L, 20L);
	}
	
    public static int getLoop() {
    	return loop;
    }

	public static void cancelTimer() {
		if (task != null) {
			task.cancel();
			loop = 10;
		}
	}

	public static void setCrystal(int position) {
		Location loc = DragonManager.getlocCrystal(position);
		loc.getWorld().strikeLightningEffect(loc);
		EnderCrystal crystal = (EnderCrystal) loc.getWorld().spawnEntity(loc, EntityType.ENDER_CRYSTAL);
		crystal.setShowingBottom(false);
	}
}
