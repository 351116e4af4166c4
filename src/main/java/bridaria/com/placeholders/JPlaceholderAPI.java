/*
 * Exposes the dragon event's state, countdown and damage figures to PlaceholderAPI under the
 * "thedragon" prefix. The constructor fills a map from identifier to Supplier, so each value is
 * computed only when requested. onPlaceholderRequest first handles the player-damage and top_
 * identifiers by prefix, then falls back to that map. Countdown values come from
 * TimeTask.getTimeLeft in milliseconds; the static helpers split them into days, hours, minutes
 * and seconds, each followed by a language string. getDragonHealth separately scans loaded worlds
 * for an EnderDragon whose "uuid" metadata matches.
 */
package bridaria.com.placeholders;

import bridaria.com.Main;
import bridaria.com.data.DatabaseSQL;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.time.Time;
import bridaria.com.enums.time.TimeType;
import bridaria.com.listener.DragonListener;
import bridaria.com.managers.Task.TimeTask;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;

public class JPlaceholderAPI extends PlaceholderExpansion {

	/**
	 * These are static, so each new instance replaces the values that every other instance sees.
	 */
	private static Main plugin; 
	private static DragonData dragonData;
	
	/**
	 * Keys are the identifier text after the prefix. Suppliers run on every request and their
	 * results are never cached.
	 */
	private final Map<String, Supplier<String>> placeholders = new HashMap<>();

	public JPlaceholderAPI(DragonData dragonData, Main main) { // Constructor para la clase JPlaceholderAPI
		JPlaceholderAPI.dragonData = dragonData;
		JPlaceholderAPI.plugin = main;
		
        placeholders.put("dragon_state", () -> DragonState.getState().toString());
        placeholders.put("time_state", () -> TimeType.getTime().toString());
        placeholders.put("state_active", () -> {
			if (DragonState.getState() == DragonState.WAITING) {
				return "no";
			} else {
				return "yes";
			}
		});
		// These four call the Time overload below, which returns an empty string unless the state
		// is WAITING.
		placeholders.put("time:days", () -> getTimeLeftFormatted(Time.DAYS));
		placeholders.put("time:hours", () -> getTimeLeftFormatted(Time.HOURS));
		placeholders.put("time:minutes", () -> getTimeLeftFormatted(Time.MINUTES));
		placeholders.put("time:seconds", () -> getTimeLeftFormatted(Time.SECONDS));
		// Calls the long overload, which joins all four units; for example 90061000 ms gives one
		// day, one hour, one minute and one second.
		placeholders.put("time", () -> {
			if (DragonState.getState() == DragonState.WAITING) {
				return getTimeLeftFormatted(TimeTask.getTimeLeft());
			} else {
				return Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.INPROGRESS", true);
			}
		});
	}

	/**
	 * Returns a single unit of the remaining time. "NO CONFIGURED" is checked before the state,
	 * and any state other than WAITING gives an empty string.
	 */
	private String getTimeLeftFormatted(Time time) {
		if (TimeType.getTime() == TimeType.NONE) {
			return "NO CONFIGURED"; // Valor cuando no hay tiempo configurado
		}

		String tiempoRestante = "";
		if (DragonState.getState() == DragonState.WAITING) {
			long timeLeft = TimeTask.getTimeLeft();

			switch (time) {
				case DAYS:
					tiempoRestante = getDaysLeft(timeLeft);
					break;
				case HOURS:
					tiempoRestante = getHoursLeft(timeLeft);
					break;
				case MINUTES:
					tiempoRestante = getMinutesLeft(timeLeft);
					break;
				case SECONDS:
					tiempoRestante = getSecondsLeft(timeLeft);
					break;
				default:
					break;
			}
		}
		return tiempoRestante;
	}

	@Override
	public boolean persist() {
		return true;
	}

	@Override
	public boolean canRegister() {
		return true;
	}

	@Override
	public @NotNull String getIdentifier() {
		return "thedragon"; // Este es el prefijo que se usará para acceder a esta API
	}

	@Override
	public @NotNull String getAuthor() {
		return "ExampleAuthor";
	}

	@Override
	public @NotNull String getVersion() {
		PluginDescriptionFile descripcionPlugin = Main.getInstance().getDescription();

		return descripcionPlugin.getVersion();
	}

	@Override
	public String onPlaceholderRequest(Player player, @NotNull String identifier) {
		// A null player gets an empty string for every identifier, including map entries that
		// never use the player.
		if (player == null) {
			return "";
		}

		DecimalFormat formateador = new DecimalFormat("#,###");

		// Damage in the current fight comes from the listener's map; a player who is absent counts
		// as 0.
		double playerDamage = DragonListener.map.getOrDefault(player, 0.0);
		if (identifier.startsWith("player_damage")) {
			// Stored damage is read through a new DatabaseSQL on each request.
			DatabaseSQL databaseSQL = new DatabaseSQL();
			return formateador.format(databaseSQL.getPlayerDamage(player.getUniqueId()));
		} else if (identifier.startsWith("player_currentdamage")) {
			return formateador.format(playerDamage);
		} else if (identifier.startsWith("top_")) {
			// Only the fifth character is read as the rank: "top_2_name" gives 2, and a non-digit
			// in that position makes parseInt throw.
			int topPosition = Integer.parseInt(identifier.substring(4, 5));
			Map<Player, Double> topThree = DragonListener.getTopValues();

			// A rank larger than the number of entries gives an empty string.
			if (topThree.size() < topPosition) {
				return "";
			} else {
				if (identifier.endsWith("_name")) {
					// The rank is a position in the returned map's iteration order, so the ranking
					// depends on the map that getTopValues builds.
					return topThree.keySet().toArray(new Player[0])[topPosition - 1].getName();
				} else if (identifier.endsWith("_damage")) {
					return String.valueOf(topThree.values().toArray(new Double[0])[topPosition - 1]);
				}
			}
		}

		// Identifiers that match no prefix branch end up here, as do top_ ones with another
		// suffix; anything not in the map gets "Unknown Placeholder".
		Supplier<String> supplier = placeholders.get(identifier);
		if (supplier != null) {
			return supplier.get();
		}

		return "Unknown Placeholder";
	}

	/**
	 * Shared by all instances; getDragonHealth resets it at the start of each call.
	 */
	public static AtomicReference<Double> health = new AtomicReference<>(0.0); // Referencia atómica para almacenar la salud del dragón

	public double getDragonHealth(UUID dragonUUID, Main plugin) { // Método para obtener la salud del dragón
		// The scan runs now, on the caller's thread, so the health returned is the current one.
		health.set(0.0);
		for (World world : plugin.getServer().getWorlds()) { // Itera sobre los mundos y entidades en busca del dragón
			for (Entity entity : world.getEntities()) {
				if (entity instanceof EnderDragon) {
					EnderDragon dragon = (EnderDragon) entity;
					// A dragon without "uuid" metadata gets null here, so it never matches.
					UUID expectedUUID = dragon.getMetadata("uuid").isEmpty() ? null
							: (UUID) dragon.getMetadata("uuid").get(0).value();

					if (dragonUUID.equals(expectedUUID)) {
						// Within one world, the last matching dragon overwrites earlier ones.
						health.set(dragon.getHealth());
						Bukkit.getLogger().info(health + "");
					}
				}
			}
			// Stops scanning further worlds once the dragon's non-zero health has been stored.
			if (health.get() != 0) { // Si se encontró la salud del dragón, se sale del bucle
				break;
			}
		}
		// Stays 0.0 when no matching dragon was found.
		return health.get(); // Devuelve la salud del dragón
	}

	public static String getDaysLeft(long tiempoFaltante) {
		// There are 86400000 ms in a day, and the day count is never wrapped.
		long dias = tiempoFaltante / 86400000;

		String days = Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.DAYS", true);

		return (dias > 0) ? String.format("%d%s", dias, days) : "";
	}

	public static String getHoursLeft(long tiempoFaltante) {
		// The modulo drops whole days: 90061000 ms is 25 hours, which gives 1.
		long horas = (tiempoFaltante / 3600000) % 24;

		String hours = Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.HOURS", true);

		return (horas > 0) ? String.format("%d%s", horas, hours) : "";
	}

	public static String getMinutesLeft(long tiempoFaltante) {
		long minutos = (tiempoFaltante / 60000) % 60;

		String min = Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.MINUTES", true);

		return (minutos > 0) ? String.format("%d%s", minutos, min) : "";
	}

	public static String getSecondsLeft(long tiempoFaltante) {
		long segundos = (tiempoFaltante / 1000) % 60;

		String seg = Main.getInstance().getLang().getString("MESSAGES.PLACEHOLDER.SECONDS", true);

		return (segundos > 0) ? String.format("%d%s", segundos, seg) : "";
	}

	/**
	 * Units that are zero are omitted, so 0 ms or a negative value gives an empty string.
	 */
	public static String getTimeLeftFormatted(long tiempoFaltante) {
		return getDaysLeft(tiempoFaltante) + getHoursLeft(tiempoFaltante) + getMinutesLeft(tiempoFaltante)
				+ getSecondsLeft(tiempoFaltante);
	}

}
