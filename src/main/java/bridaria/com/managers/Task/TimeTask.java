/*
 * Schedules the dragon spawn on a java.util.Timer at a time read from the config, repeating daily,
 * weekly, every fourteen days or monthly according to TimeType. When the timer fires, run() places
 * four end crystals through the server scheduler and, two seconds later, starts the world's dragon
 * respawn. The next start time is one static Calendar shared by start, stop, restart and the
 * countdown methods; getTimeLeft reads it, announces configured seconds before the spawn and moves
 * it forward once it has passed. The constructor must run first to set the static plugin and data.
 */
package bridaria.com.managers.Task;

import bridaria.com.Main;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.MessageType;
import bridaria.com.enums.time.TimeType;
import bridaria.com.managers.DragonManager;
import bridaria.com.managers.MessageManager;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;

public class TimeTask extends TimerTask {

	private static boolean isRunning = false;
	private static Calendar calInicio;
	private static Main plugin;
	private static DragonData dragonData;
	private static Timer timer;
	public static DragonBattle battle;

	public TimeTask(DragonData dragonData, Main plugin) {
		TimeTask.plugin = plugin;
		TimeTask.dragonData = dragonData;
	}

	/**
	 * Reads an HH:mm:ss time such as 20:00:00; read at 21:00, that moment has passed, so the start
	 * moves to 20:00 tomorrow. If there are not three parts, or a part is not a number, the dragon
	 * state goes to NONE. The first case falls back to midnight today, the second to the current
	 * moment.
	 */
	private static Calendar obtenerNuevoStartTimeForDaily() {
		String timeString = plugin.getConf().getString("dragon-data.spawning.time");
		String[] parts = timeString.split(":");

		if (parts.length != 3) {
			System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
			DragonState.setState(DragonState.NONE);
			int horaDefault = 0;
			int minutoDefault = 0;
			int segundoDefault = 0;

			calInicio = Calendar.getInstance();
			calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
			calInicio.set(Calendar.MINUTE, minutoDefault);
			calInicio.set(Calendar.SECOND, segundoDefault);
		} else {
			try {
				int hora = Integer.parseInt(parts[0]);
				int minuto = Integer.parseInt(parts[1]);
				int segundo = Integer.parseInt(parts[2]);

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.HOUR_OF_DAY, hora);
				calInicio.set(Calendar.MINUTE, minuto);
				calInicio.set(Calendar.SECOND, segundo);

				if (Calendar.getInstance().after(calInicio)) {
					calInicio.add(Calendar.DATE, 1);
				}
			} catch (NumberFormatException e) {
				calInicio = Calendar.getInstance();
				DragonState.setState(DragonState.NONE);
				System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
			}
		}

		return calInicio;
	}

	/**
	 * Expects a time and an upper-case day name separated by one space, such as 18:30:00 FRIDAY.
	 * It is set on that weekday of the current week and moved seven days on if already past. A
	 * wrong part count or a non-number sets state NONE and falls back to Sunday midnight.
	 */
	private static Calendar obtenerNuevoStartTimeForWeekly() {
		String timeString = plugin.getConf().getString("dragon-data.spawning.time");
		String[] timeParts = timeString.split(" ");

		if (timeParts.length != 2) {
			System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
			DragonState.setState(DragonState.NONE);
			int diaSemanaDefault = Calendar.SUNDAY;
			int horaDefault = 0;
			int minutoDefault = 0;
			int segundoDefault = 0;

			calInicio = Calendar.getInstance();
			calInicio.set(Calendar.DAY_OF_WEEK, diaSemanaDefault);
			calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
			calInicio.set(Calendar.MINUTE, minutoDefault);
			calInicio.set(Calendar.SECOND, segundoDefault);
		} else {
			String[] timeValues = timeParts[0].split(":");
			try {
				int hora = Integer.parseInt(timeValues[0]);
				int minuto = Integer.parseInt(timeValues[1]);
				int segundo = Integer.parseInt(timeValues[2]);

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_WEEK, getDayOfWeekFromString(timeParts[1]));
				calInicio.set(Calendar.HOUR_OF_DAY, hora);
				calInicio.set(Calendar.MINUTE, minuto);
				calInicio.set(Calendar.SECOND, segundo);

				if (Calendar.getInstance().after(calInicio)) {
					calInicio.add(Calendar.DATE, 7);
				}
			} catch (NumberFormatException e) {
				System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
				DragonState.setState(DragonState.NONE);
				int diaSemanaDefault = Calendar.SUNDAY;
				int horaDefault = 0;
				int minutoDefault = 0;
				int segundoDefault = 0;

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_WEEK, diaSemanaDefault);
				calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
				calInicio.set(Calendar.MINUTE, minutoDefault);
				calInicio.set(Calendar.SECOND, segundoDefault);
			}
		}

		return calInicio;
	}

	/**
	 * Expects a time and a day of month, such as 12:00:00 15; once noon on the 15th has passed,
	 * the start is that day next month. Errors set state NONE and fall back to midnight on the 1st
	 * of the current month.
	 */
	private static Calendar obtenerNuevoStartTimeForMonthly() {
		String timeString = plugin.getConf().getString("dragon-data.spawning.time");
		String[] timeParts = timeString.split(" ");

		if (timeParts.length != 2) {
			System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
			DragonState.setState(DragonState.NONE);
			int diaMesDefault = 1;
			int horaDefault = 0;
			int minutoDefault = 0;
			int segundoDefault = 0;

			calInicio = Calendar.getInstance();
			calInicio.set(Calendar.DAY_OF_MONTH, diaMesDefault);
			calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
			calInicio.set(Calendar.MINUTE, minutoDefault);
			calInicio.set(Calendar.SECOND, segundoDefault);
		} else {
			String[] timeValues = timeParts[0].split(":");
			try {
				int hora = Integer.parseInt(timeValues[0]);
				int minuto = Integer.parseInt(timeValues[1]);
				int segundo = Integer.parseInt(timeValues[2]);
				int diaMes = Integer.parseInt(timeParts[1]); // Obtener el día del mes desde la configuración

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_MONTH, diaMes);
				calInicio.set(Calendar.HOUR_OF_DAY, hora);
				calInicio.set(Calendar.MINUTE, minuto);
				calInicio.set(Calendar.SECOND, segundo);

				if (Calendar.getInstance().after(calInicio)) {
					calInicio.add(Calendar.MONTH, 1); // Añadir un mes
				}
			} catch (NumberFormatException e) {
				System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
				DragonState.setState(DragonState.NONE);
				int diaMesDefault = 1;
				int horaDefault = 0;
				int minutoDefault = 0;
				int segundoDefault = 0;

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_MONTH, diaMesDefault); // Establecer el día del mes por defecto
				calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
				calInicio.set(Calendar.MINUTE, minutoDefault);
				calInicio.set(Calendar.SECOND, segundoDefault);
			}
		}

		return calInicio;
	}

	/**
	 * Same format as the monthly one, but a passed start moves only fourteen days: 00:00:00 1 read
	 * on the 5th gives the 15th. Errors fall back to midnight on the 14th.
	 */
	private static Calendar obtenerNuevoStartTimeForBiweekly() {
		String timeString = plugin.getConf().getString("dragon-data.spawning.time");
		String[] timeParts = timeString.split(" ");

		if (timeParts.length != 2) {
			System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
			DragonState.setState(DragonState.NONE);
			int diaMesDefault = 14;
			int horaDefault = 0;
			int minutoDefault = 0;
			int segundoDefault = 0;

			calInicio = Calendar.getInstance();
			calInicio.set(Calendar.DAY_OF_MONTH, diaMesDefault);
			calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
			calInicio.set(Calendar.MINUTE, minutoDefault);
			calInicio.set(Calendar.SECOND, segundoDefault);
		} else {
			String[] timeValues = timeParts[0].split(":");
			try {
				int hora = Integer.parseInt(timeValues[0]);
				int minuto = Integer.parseInt(timeValues[1]);
				int segundo = Integer.parseInt(timeValues[2]);
				int diaMes = Integer.parseInt(timeParts[1]);

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_MONTH, diaMes);
				calInicio.set(Calendar.HOUR_OF_DAY, hora);
				calInicio.set(Calendar.MINUTE, minuto);
				calInicio.set(Calendar.SECOND, segundo);

				if (Calendar.getInstance().after(calInicio)) {
					// Sumar 14 días si el tiempo ya ha pasado
					calInicio.add(Calendar.DAY_OF_MONTH, 14);
				}
			} catch (NumberFormatException e) {
				System.err.println("CONFIG: El formato de tiempo es incorrecto " + timeString);
				DragonState.setState(DragonState.NONE);
				int diaMesDefault = 14; // Establecer un valor predeterminado si hay un error
				int horaDefault = 0;
				int minutoDefault = 0;
				int segundoDefault = 0;

				calInicio = Calendar.getInstance();
				calInicio.set(Calendar.DAY_OF_MONTH, diaMesDefault);
				calInicio.set(Calendar.HOUR_OF_DAY, horaDefault);
				calInicio.set(Calendar.MINUTE, minutoDefault);
				calInicio.set(Calendar.SECOND, segundoDefault);
			}
		}

		return calInicio;
	}

	/**
	 * Only exact upper-case English day names match; any other text maps to Sunday.
	 */
	private static int getDayOfWeekFromString(String dayOfWeekString) {
		switch (dayOfWeekString) {
		case "SUNDAY":
			return Calendar.SUNDAY;
		case "MONDAY":
			return Calendar.MONDAY;
		case "TUESDAY":
			return Calendar.TUESDAY;
		case "WEDNESDAY":
			return Calendar.WEDNESDAY;
		case "THURSDAY":
			return Calendar.THURSDAY;
		case "FRIDAY":
			return Calendar.FRIDAY;
		case "SATURDAY":
			return Calendar.SATURDAY;
		default:
			return Calendar.SUNDAY;
		}
	}

	/**
	 * Crystal number that startCrystalSpawnTimer places next; it counts up from 1 on this
	 * instance.
	 */
	private int crystalCount = 1;

	@Override
	public void run() {
		// Each start opens a new countdown, whose broadcast seconds are announced again.
		lastSecond = 0;
		// The state check keeps a spawn that is already counting down or in progress from starting
		// twice. The crystals are spawned on a coming tick, and the respawn waits 40 ticks, about
		// two seconds, so they are in place first.
		if (!DragonState.isState(DragonState.SPAWNING) && !DragonState.isState(DragonState.INPROGRESS)) {
			DragonState.setState(DragonState.SPAWNING);
			setCrystal(1);
            setCrystal(2);
            setCrystal(3);
            setCrystal(4);
			Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {

				@Override
				public void run() {
					// The End world is the one named by the Crystal-1 location; if it has no
					// dragon battle, nothing is respawned.
					String worldname = Main.getInstance().getLoc().getString("Crystal-1.World");
					World w = Bukkit.getServer().getWorld(worldname);
					battle = w.getEnderDragonBattle();
					if (battle != null) {
						battle.initiateRespawn();
					}
				}
			}, 40L);
		}
		// A calendar month has no fixed length, so each monthly start schedules the next one, on
		// the same day of the next month, as getTimeLeft counts it.
		if (TimeType.getTime() == TimeType.MONTHLY) {
			Calendar next = Calendar.getInstance();
			// Counting from the planned time, not the actual one, keeps a late run from pushing
			// every later month back.
			next.setTimeInMillis(scheduledExecutionTime());
			next.add(Calendar.MONTH, 1);
			timer.schedule(new TimeTask(dragonData, plugin), next.getTime());
		}
	}

	private void startCrystalSpawnTimer() {
		// Places crystal number crystalCount after 20 ticks, then asks to run again 20 ticks later
		// while the count is still at most 4.
		BukkitRunnable crystalSpawner = new BukkitRunnable() {
			@Override
			public void run() {
				setCrystal(crystalCount);
				crystalCount++;

				if (crystalCount <= 4) {
					runTaskLater(Main.getInstance(), 20L);
				}
			}
		};

		crystalSpawner.runTaskLater(Main.getInstance(), 20L);
	}

	/**
	 * Same lookup as in run(): the battle of the world named by Crystal-1.World, left alone when
	 * it is null.
	 */
	private void initiateDragonRespawn() {
		String worldName = Main.getInstance().getLoc().getString("Crystal-1.World");
		World world = Bukkit.getServer().getWorld(worldName);
		battle = world.getEnderDragonBattle();

		if (battle != null) {
			battle.initiateRespawn();
		}
	}

	/**
	 * The location is looked up on the calling thread, but the lightning and the spawn go through
	 * runTask because run() fires on the Timer thread, and Bukkit world changes belong on the main
	 * server thread. The crystal's base is hidden.
	 */
	private static void setCrystal(Integer position) {
		Location loc = DragonManager.getlocCrystal(position);

		Bukkit.getScheduler().runTask(Main.getInstance(), new Runnable() {

			@Override
			public void run() {
				loc.getWorld().strikeLightningEffect(loc);
				EnderCrystal crystal = (EnderCrystal) loc.getWorld().spawnEntity(loc, EntityType.ENDER_CRYSTAL);
				crystal.setShowingBottom(false);
			}
		});
	}

	public void start() {
		// A new Timer is made on each start; a stored start time is reused, otherwise one is
		// computed for the current TimeType.
		timer = new Timer();
		isRunning = true;
		if (calInicio == null) {
			switch (TimeType.getTime()) {
			case DAILY:
				calInicio = obtenerNuevoStartTimeForDaily();
				break;
			case WEEKLY:
				calInicio = obtenerNuevoStartTimeForWeekly();
				break;
			case BIWEEKLY:
				calInicio = obtenerNuevoStartTimeForBiweekly();
				break;
			case MONTHLY:
				calInicio = obtenerNuevoStartTimeForMonthly();
				break;
			default:
				break;
			}
		}

		switch (TimeType.getTime()) {
		case DAILY:
			// Fixed-delay periods of 86,400,000 ms a day, 604,800,000 a week and 1,209,600,000 for
			// fourteen days, all within int range.
			timer.schedule(this, calInicio.getTime(), 1000 * 60 * 60 * 24);
			break;
		case WEEKLY:
			timer.schedule(this, calInicio.getTime(), 1000 * 60 * 60 * 24 * 7);
			break;
		case BIWEEKLY:
			timer.schedule(this, calInicio.getTime(), 1000 * 60 * 60 * 24 * 14);
			break;
		case MONTHLY:
			// Months differ in length, so this start runs once and run() schedules the next.
			timer.schedule(this, calInicio.getTime());
			break;
		default:
			break;
		}
	}

	/**
	 * stop() clears calInicio, so the start time is read from the config again. start() then finds
	 * it set and skips that step. A TimerTask is scheduled only once, so a new one is started.
	 */
	public void restart() {
		stop();
		if (calInicio == null) {
			switch (TimeType.getTime()) {
			case DAILY:
				calInicio = obtenerNuevoStartTimeForDaily();
				break;
			case WEEKLY:
				calInicio = obtenerNuevoStartTimeForWeekly();
				break;
			case BIWEEKLY:
				calInicio = obtenerNuevoStartTimeForBiweekly();
				break;
			case MONTHLY:
				calInicio = obtenerNuevoStartTimeForMonthly();
				break;
			default:
				break;
			}
		}
		new TimeTask(dragonData, plugin).start();
	}

	/**
	 * Cancelling the Timer drops every task on it, the monthly follow-up too; with isRunning
	 * false, a second stop does nothing.
	 */
	public void stop() {
		if (isRunning) {
			timer.cancel();
			isRunning = false;
			calInicio = null;
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Milliseconds until the stored start, which is computed first if none is stored; the result
	 * is negative once the start has passed and before getTimeLeft moves it.
	 */
	public static long getTimeRemaining() {
		Calendar calAhora = Calendar.getInstance();
		if (calInicio == null) {
			switch (TimeType.getTime()) {
			case DAILY:
				calInicio = obtenerNuevoStartTimeForDaily();
				break;
			case WEEKLY:
				calInicio = obtenerNuevoStartTimeForWeekly();
				break;
			case BIWEEKLY:
				calInicio = obtenerNuevoStartTimeForBiweekly();
				break;
			case MONTHLY:
				calInicio = obtenerNuevoStartTimeForMonthly();
				break;
			default:
				break;
			}
		}
		return calInicio.getTimeInMillis() - calAhora.getTimeInMillis();
	}

	/**
	 * The remaining-seconds value that was last announced, so that repeated calls within the same
	 * second announce only once.
	 */
	public static int lastSecond = 0;
	private static int taskId = -1;

	/**
	 * Meant to be polled. It turns the remaining time into whole seconds (60,900 ms gives 60) and
	 * announces when that equals a number in the semicolon-separated broadcast list, such as
	 * 300;60;10. A token that is not a number throws NumberFormatException out of the call.
	 */
	public static Long getTimeLeft() {
		long tiempoFaltante = getTimeRemaining();
		String config = Main.getInstance().getConf().getString("dragon-data.broadcast.time");
		StringTokenizer tokenizer = new StringTokenizer(config, ";");

		int segundosFaltantes = (int) (tiempoFaltante / 1000);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int tiempoAEsperar = Integer.parseInt(token.trim());
			if (tiempoAEsperar == segundosFaltantes && segundosFaltantes != lastSecond) {
				// Anunciar en el hilo principal una sola vez por segundo configurado
				Bukkit.getScheduler().runTask(Main.getInstance(), new Runnable() {

					@Override
					public void run() {
						MessageManager messageManager = new MessageManager(dragonData, plugin);
						messageManager.sendMessageType(MessageType.SPAWNING);
					}
				});

				lastSecond = segundosFaltantes;
			}
		}

		// Once the start has passed, it is moved one period forward and the wait is recomputed
		// against the new start.
		if (tiempoFaltante <= 0) {
			switch (TimeType.getTime()) {
			case DAILY:
				calInicio.add(Calendar.DATE, 1);
				break;
			case WEEKLY:
				calInicio.add(Calendar.DAY_OF_WEEK, 7);
				break;
			case BIWEEKLY:
				calInicio.add(Calendar.DAY_OF_WEEK, 14);
				break;
			case MONTHLY:
				calInicio.add(Calendar.MONTH, 1);
				break;
			default:
				break;
			}
			tiempoFaltante = calInicio.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		}

		return tiempoFaltante;
	}
}
