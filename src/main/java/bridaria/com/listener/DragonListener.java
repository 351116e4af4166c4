/*
 * Runs a configurable ender dragon fight through Bukkit events. A dragon that spawns while the
 * fight state is SPAWNING gets attribute modifiers and moves the state to INPROGRESS. Hits from
 * players, direct or by projectile, on the dragon whose "uuid" metadata matches the DragonData id
 * are added up in a static per-player map. That dragon's death ranks the map, runs the configured
 * reward actions, drops experience and, after a delay, gives the final drop, clears the map and
 * moves the state to WAITING or NONE. End crystals marked during spawning cannot be hurt by
 * players then; during the fight, breaking one runs configured actions and can respawn it at the
 * same spot a limited number of times.
 */
package bridaria.com.listener;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import bridaria.com.Main;
import bridaria.com.commands.BossCommand;
import bridaria.com.data.DragonData;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.Drop;
import bridaria.com.enums.MessageType;
import bridaria.com.enums.time.TimeType;
import bridaria.com.managers.DragonManager;
import bridaria.com.managers.MessageManager;
import bridaria.com.managers.Task.SpawnTask;
import bridaria.com.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.EndGateway;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each instance is bound to one DragonData, but the damage map, killer and exploting are static,
 * so every instance reads and writes the same values.
 */
public class DragonListener implements Listener {

	/**
	 * Damage per player for the current fight, shared by all instances. It is cleared when the
	 * final drop after the tracked dragon's death is given.
	 */
	public static Map<Player, Double> map = new HashMap<>();

	private final Main plugin;
	private final DragonData dragonData;
	/**
	 * Set once the half-health message goes out; the death handler resets it so the next fight can
	 * send it again.
	 */
	private boolean halfLifeMessageSent = false;
	/**
	 * Non-null only while onEntityDamageByEntity runs the message and actions for a broken
	 * crystal; it is set back to null right after, and getExploting exposes it during that window.
	 */
	public static Player exploting;

	public boolean isHalfLifeMessageSent() {
		return halfLifeMessageSent;
	}

	public void setHalfLifeMessageSent(boolean halfLifeMessageSent) {
		this.halfLifeMessageSent = halfLifeMessageSent;
	}

	public DragonListener(DragonData dragonData, Main plugin) {
		this.plugin = plugin;
		this.dragonData = dragonData;
	}

	/**
	 * Picks as many players as there are keys under "rewards", highest damage first, and keeps
	 * them in rank order in a LinkedHashMap. For example, with {A=10, B=30, C=30} and two reward
	 * keys, greatestOf gives [30, 30]. The first 30 adds B and C (in HashMap order) and returns at
	 * the second. With no rewards section the count is 0 and the result is empty.
	 */
	public static Map<Player, Double> getTopValues() {
		final ConfigurationSection rewardsSection = Main.getInstance().getConf()
				.getConfigurationSection("rewards");
		final int count = rewardsSection != null ? rewardsSection.getKeys(false).size() : 0;
		List<Double> doubles = Ordering.natural().greatestOf(map.values(), count);
		Map<Player, Double> mapOrder = new LinkedHashMap<>();
		int i = 0;

		for (Double d : doubles) {
			for (Map.Entry<Player, Double> entry : map.entrySet()) {
				// A player already ranked is skipped, so tied damage still fills every rank.
				if (entry.getValue().equals(d) && !mapOrder.containsKey(entry.getKey())) {
					mapOrder.put(entry.getKey(), d);
					i++;
					if (i == count) {
						return mapOrder;
					}
				}
			}
		}

		return mapOrder;
	}


	/**
	 * Unknown players count as 0, so the first hit starts their total from the hit's own amount.
	 */
	public double getDamageFor(Player player) {
		if (!map.containsKey(player)) {
			return 0;
		}
		return map.get(player);
	}

	/**
	 * Rank position i, starting at 1, selects reward key "1", "2" and so on, following the map's
	 * iteration order. With getTopValues as input the map is empty when the section is absent, so
	 * the loop never runs.
	 */
	public void giveRewardsToTopThree(Map<Player, Double> topThree) {
		int i = 1;
		final ConfigurationSection rewardsSection = plugin.getConf()
				.getConfigurationSection("rewards");

		for (Map.Entry<Player, Double> entry : topThree.entrySet()) {
			Player player = entry.getKey();
			Double damage = entry.getValue();

			String rewardKey = Integer.toString(i);
			if (rewardsSection.contains(rewardKey)) {
				rewardFromConfig(player, damage, i);
			}

			i++;
		}
	}

	/**
	 * The tag is the text before the first space. "[command] say hi" gives tag "[command]" and
	 * command "say hi". An action without a space makes substring(0, -1) throw. An unknown tag
	 * throws IllegalArgumentException, which also stops the rest of the caller's action list.
	 */
	public void executeAction(Player player, Double damage, String action,String rewardname) {
		final String broadcastPrefix = "[broadcast]";
		final String commandPrefix = "[command]";
		final String playerPrefix = "[player]";
		final String messagePrefix = "[message]";
		final String giveitemPrefix = "[giveitem]";


		switch (action.substring(0, action.indexOf(" "))) {
			case broadcastPrefix:
				String broadcast = action.substring(broadcastPrefix.length());
				Utils.sendCenteredBroadcast(replacePlaceholders(player, damage,rewardname, broadcast, dragonData));
				break;
			case commandPrefix:
				// The command, player and giveitem tags drop the space after the tag; the other
				// tags keep it as part of the text.
				String command = action.substring(commandPrefix.length() + 1);
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
						replacePlaceholders(player, damage,rewardname, command, dragonData));
				break;
			case playerPrefix:
				String playercommand = action.substring(playerPrefix.length() + 1);
				player.performCommand(replacePlaceholders(player, damage, rewardname,playercommand, dragonData));
				break;
			case messagePrefix:
				String message = action.substring(messagePrefix.length());
				Utils.sendCenteredMessage(player, replacePlaceholders(player, damage, rewardname, message, dragonData));
				break;
			case giveitemPrefix:
				String giveitem = action.substring(giveitemPrefix.length() + 1);
				// The text is split on ";". Parts 1 and 2 are passed as item name and amount and
				// part 0 is ignored, so "a;b;c" gives name "b" and amount "c". Fewer than three
				// parts throws ArrayIndexOutOfBoundsException.
				String[] itemName = giveitem.split(";");
				BossCommand.giveItem(player.getName(), itemName[1], itemName[2], Bukkit.getConsoleSender());
				break;
			default:
				throw new IllegalArgumentException("Tipo de acción no válida en tu configuración.");
		}
	}

	/**
	 * Runs every action in the "sending" list under the reward key, with the reward-name value
	 * available as <rewardname>. Nothing runs if the section or key is absent.
	 */
	public void rewardFromConfig(Player player, Double damage, Integer i) {
		String rewardKey = String.valueOf(i);

		ConfigurationSection rewardsSection = plugin.getConf().getConfigurationSection("rewards");

		if (rewardsSection != null && rewardsSection.contains(rewardKey)) {
			List<String> actionData = plugin.getConf().getStringList("rewards." + rewardKey + ".sending");

			final String rewardname = plugin.getConf().getString("rewards." + rewardKey + ".reward-name");

			// The same "sending" key is read again as text. The actions run only when that lookup
			// is not empty, and a missing key falls back to "" and skips them.
			String rewardCommand = rewardsSection.getString(rewardKey + ".sending", "");
			if (!rewardCommand.isEmpty()) {
				for (String action : actionData) {
					executeAction(player, damage, action, rewardname);
				}
			}
		}
	}

	/**
	 * Tokens are replaced one after another, so a value inserted earlier that contains a later
	 * token is replaced too. For example, a display name containing "<damage>" gets the damage
	 * value. A null damage or reward name, as crystal actions pass, becomes empty text. <health>
	 * uses grouping, so 200000 becomes "200,000" with the default locale's separator.
	 */
	public static String replacePlaceholders(Player player, Double damage,String rewardName, String messageTemplate, DragonData dragonData) {
		String playerName = player.getName();
		String displayName = player.getDisplayName();
		String damageString = damage != null ? Double.toString(damage) : "";
		String rewardNameString = rewardName != null ? rewardName : "";

		String message = replacePlaceholdersInMessage(messageTemplate, "<player>", playerName);
		message = replacePlaceholdersInMessage(message, "<displayname>", displayName);
		message = replacePlaceholdersInMessage(message, "<damage>", damageString);
		message = replacePlaceholdersInMessage(message, "<rewardname>", rewardNameString);
		message = replacePlaceholdersInMessage(message, "<rewardname>", rewardNameString);
		message = replacePlaceholdersInMessage(message, "<name>",
				Utils.colorize(Utils.translateHexColorCodes(dragonData.getName())));
		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		message = replacePlaceholdersInMessage(message, "<health>",
				decimalFormat.format(dragonData.getHealth()));
		message = replacePlaceholdersInMessage(message, "<halflife>",
				String.valueOf(dragonData.getHealth() / 2));
		message = replacePlaceholdersInMessage(message, "<exp>",
				String.valueOf(dragonData.getXpDrop()));

		return message;
	}

	/**
	 * String.replace is literal, so tokens and values are not treated as regex here.
	 */
	private static String replacePlaceholdersInMessage(String message, String placeholder, String value) {
		return message.replace(placeholder, value);
	}

	/**
	 * Both branches act only while the state is SPAWNING. Dragons and crystals spawning at any
	 * other time are left as they are.
	 */
	@EventHandler
	public void onEntitySpawn(EntitySpawnEvent event) {
		EntityType entityType = event.getEntityType();
		if (entityType == EntityType.ENDER_DRAGON) {
			EnderDragon dragon = (EnderDragon) event.getEntity();
			// Writes the option's default before it is read, so an unset option behaves as
			// enabled.
			addDefaultForceDefaultGenerationValue();
			boolean forceDefaultGeneration = plugin.getConf()
					.getBoolean("dragon-data.advanced.force-default-generation", false);

			// With the option off, a dragon spawned during SPAWNING gets no modifiers, and this
			// handler leaves the state at SPAWNING.
			if (forceDefaultGeneration && DragonState.getState() == DragonState.SPAWNING) {
				spawnDragon(dragon);
			}
		} else if (entityType == EntityType.ENDER_CRYSTAL) {
			Entity endCrystal = event.getEntity();
			boolean endCrystalenabled = plugin.getConf()
					.getBoolean("dragon-data.advanced.end-crystal.enabled", false);
			if (endCrystalenabled && DragonState.getState() == DragonState.SPAWNING) {
				// Marks crystals placed during spawning. isCustomEndCrystal checks only this
				// metadata, which Bukkit holds in memory only.
				endCrystal.setMetadata("CustomEndCrystal",
						new FixedMetadataValue(Main.getInstance(), true));

			}
		}
	}

	/**
	 * Null counts as not custom.
	 */
	public static boolean isCustomEndCrystal(EnderCrystal enderCrystal) {
		if (enderCrystal != null) {
			return enderCrystal.hasMetadata("CustomEndCrystal");
		}
		return false;
	}

	/**
	 * Shares the event with onEntityHit, but only acts during INPROGRESS, while onEntityHit only
	 * acts during SPAWNING, so the two never both act on one hit. Cancelled hits are ignored.
	 */
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (!isEnderCrystalInProgress(event)) {
			return;
		}

		EnderCrystal enderCrystal = (EnderCrystal) event.getEntity();
		boolean endCrystalEnabled = isEndCrystalEnabled();
		if (!endCrystalEnabled) {
			return;
		}

		if (!isCustomEndCrystal(enderCrystal)) {
			return;
		}

		// Damage from anything but a player or a player's projectile, such as an explosion, ends
		// here with no message, actions or respawn.
		Player target = getExplotingPlayer(event);
		if (target == null) {
			return;
		}

		exploting = target;
		boolean sendMessageEnabled = isSendMessageEnabled();
		if (sendMessageEnabled) {
			sendMessageType(MessageType.END_CRYSTAL_EXPLOTING);
		}

		ConfigurationSection configSection = plugin.getConf()
				.getConfigurationSection("dragon-data.advanced.end-crystal");
		if (configSection != null && configSection.contains("sending")) {
			List<String> actionData = configSection.getStringList("sending");

			for (String action : actionData) {
				// Crystal actions have no damage or reward name, so those placeholders come out
				// empty.
				executeAction(target, null, action, null);
			}
		}

		exploting = null;
		boolean respawningEnabled = isRespawningEnabled();
		if (respawningEnabled) {
			int respawnDelay = getRespawnDelay();
			// The respawn is scheduled at the broken crystal's own location, which is also the key
			// for its respawn count.
			respawnEndCrystal(enderCrystal.getLocation(), respawnDelay);
		}
	}

	private boolean isEnderCrystalInProgress(EntityDamageByEntityEvent event) {
		return event.getEntity() instanceof EnderCrystal
				&& DragonState.getState() == DragonState.INPROGRESS;
	}

	private boolean isEndCrystalEnabled() {
		return plugin.getConf().getBoolean("dragon-data.advanced.end-crystal.enabled", false);
	}

	private Player getExplotingPlayer(EntityDamageByEntityEvent event) {
		Entity damager = event.getDamager();
		if (damager instanceof Player) {
			return (Player) damager;
		} else if (damager instanceof Projectile) {
			Projectile projectile = (Projectile) damager;
			if (projectile.getShooter() instanceof Player) {
				return (Player) projectile.getShooter();
			}
		}
		return null;
	}

	private boolean isSendMessageEnabled() {
		return plugin.getConf().getBoolean("dragon-data.advanced.end-crystal.send-message", true);
	}

	private void sendMessageType(MessageType messageType) {
		MessageManager messageManager = new MessageManager(dragonData, plugin);
		messageManager.sendMessageType(messageType);
	}

	private boolean isRespawningEnabled() {
		return plugin.getConf().getBoolean("dragon-data.advanced.end-crystal.respawning", false);
	}

	private int getRespawnDelay() {
		return plugin.getConf().getInt("dragon-data.advanced.end-crystal.respawning-delay", 500);
	}

	/**
	 * During spawning, marked crystals cannot be hurt by a player directly or by a player's
	 * projectile. All other damage passes through.
	 */
	@EventHandler
	public void onEntityHit(EntityDamageByEntityEvent event) {
		if (!isEnderCrystalSpawning(event)) {
			return;
		}

		EnderCrystal enderCrystal = (EnderCrystal) event.getEntity();
		if (!isCustomEndCrystal(enderCrystal)) {
			return;
		}

		if (event.getDamager() instanceof Player) {
			event.setCancelled(true);
			return;
		}

		if (event.getDamager() instanceof Projectile) {
			Projectile projectile = (Projectile) event.getDamager();
			if (!(projectile.getShooter() instanceof Player)) {
				return;
			}
			event.setCancelled(true);
		}
	}

	private boolean isEnderCrystalSpawning(EntityDamageByEntityEvent event) {
		return event.getEntity() instanceof EnderCrystal
				&& DragonState.getState() == DragonState.SPAWNING;
	}

	public static Player getExploting() {
		return exploting;
	}

	/**
	 * Counts respawns per exact location for the current fight; the death handler clears it.
	 */
	private Map<Location, Integer> respawnCounts = new HashMap<>();
	public static Player killer;
	private BukkitRunnable task;

	/**
	 * The limit is the configured value minus one. The default 5 gives 4, so counts 0 to 3 spawn a
	 * crystal and the fifth run at that spot does nothing. A configured 1 gives 0, so no crystal
	 * respawns. Each break schedules one run after the delay (default 500 ticks).
	 */
	private void respawnEndCrystal(Location location, int delayTicks) {
		int maxrespawningtimes = -1
				+ plugin.getConf().getInt("dragon-data.advanced.end-crystal.max-respawning-times", 5);

		new BukkitRunnable() {
			public void run() {
				int respawnCount = respawnCounts.getOrDefault(location, 0);
				if (respawnCount >= maxrespawningtimes) {
					cancel();
					return;
				}

				EnderCrystal endCrystal = location.getWorld().spawn(location, EnderCrystal.class);
				endCrystal.setMetadata("CustomEndCrystal",
						new FixedMetadataValue(Main.getInstance(), true));

				boolean sendmessageenabled = plugin.getConf()
						.getBoolean("dragon-data.advanced.end-crystal.send-message", true);
				// The crystal is spawned and counted in any state, but the respawn message goes
				// out only while the fight is in progress.
				if (sendmessageenabled && DragonState.getState() == DragonState.INPROGRESS) {
					MessageManager messageManager = new MessageManager(dragonData, plugin);
					messageManager.sendMessageType(MessageType.END_CRYSTAL_RESPAWN);
				}

				respawnCounts.put(location, respawnCount + 1);
			}
		}.runTaskLater(Main.getInstance(), delayTicks);
	}

	/**
	 * A player who leaves loses their damage total, so they cannot be ranked or rewarded for this
	 * fight.
	 */
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if (map.containsKey(player)) {
			map.remove(player);
		}
	}

	/**
	 * Missing config keys read as 0.0 and add nothing. Each value is added to the attribute's
	 * base, so base armor 0 with armor_modify 10 gives 10.
	 */
	public void spawnDragon(EnderDragon dragon) {
		double speed_value = plugin.getConf().getDouble("dragon-data.advanced.move_speed_modify");
		double armor_value = plugin.getConf().getDouble("dragon-data.advanced.armor_modify");
		double armor_toughness_value = plugin.getConf()
				.getDouble("dragon-data.advanced.armor_toughness_modify");

		AttributeInstance speed = dragon.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
		AttributeInstance armor = dragon.getAttribute(Attribute.GENERIC_ARMOR);
		AttributeInstance armor_toughness = dragon.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS);

		speed.addModifier(new AttributeModifier("", speed_value, AttributeModifier.Operation.ADD_NUMBER));
		armor.addModifier(new AttributeModifier("", armor_value, AttributeModifier.Operation.ADD_NUMBER));
		armor_toughness.addModifier(new AttributeModifier("", armor_toughness_value,
				AttributeModifier.Operation.ADD_NUMBER));

		summonDragon(dragon);
	}

	/**
	 * Runs on every dragon spawn but writes, saves and reloads only the first time, when the key
	 * is unset.
	 */
	private void addDefaultForceDefaultGenerationValue() {
		ConfigurationSection config = plugin.getConf();
		if (!config.isSet("dragon-data.advanced.force-default-generation")) {
			config.set("dragon-data.advanced.force-default-generation", true);
			plugin.getConf().save();
			plugin.getConf().reload();
		}
	}

	/**
	 * Runs at MONITOR, after other handlers, and only for the tracked dragon. The order matters:
	 * rewards read the damage map before the delayed task clears it, and the state becomes FINISH
	 * before that task moves it on.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onEntityDeath(EntityDeathEvent event) {
		LivingEntity entity = event.getEntity();
		if (!(entity instanceof EnderDragon)) {
			return;
		}

		EnderDragon dragon = (EnderDragon) entity;
		if (!isMatchingUUID(dragon, dragonData)) {
			return;
		}
		// Null when no player gets credit for the kill; DROP_FINAL_KILL then gives nothing.
		killer = event.getEntity().getKiller();

		MessageManager messageManager = new MessageManager(dragonData, plugin);
		messageManager.sendMessageType(MessageType.DEATH);

		// Rewards read the damage map, so they must run before the map is cleared.
		giveRewardsToTopThree(getTopValues());

		Location deathLocation = dragon.getLocation();
		int droppedExp = this.dragonData.getXpDrop();
		// All configured experience is placed in a single orb at the death spot.
		ExperienceOrb orb = (ExperienceOrb) deathLocation.getWorld()
				.spawnEntity(deathLocation, EntityType.EXPERIENCE_ORB);
		orb.setExperience(droppedExp);

		// Ticks before the final drop runs; default 5.
		long delay = plugin.getConf().getInt("dragon-data.advanced.dragon_drop_final_kill.delay", 5);
		spawnDragonEggWithDelay(delay);
		DragonState.setState(DragonState.FINISH);
		SpawnTask.loop = 10;
		setHalfLifeMessageSent(false);

		respawnCounts.clear();

		boolean createPortalInDragonDeath = plugin.getConf()
				.getBoolean("dragon-data.advanced.end-gateway-create-portal", true);
		if (!createPortalInDragonDeath) {
			// Removes gateways every 20 ticks (1 s) until cancelGatewayRemovalLater cancels the
			// task after 900 ticks (45 s), which gives about 45 passes over the loaded End chunks.
			scheduleGatewayRemoval(dragon);
			cancelGatewayRemovalLater();
		}
	}

	public static Player getKiller() {
		return killer;
	}

	/**
	 * Runs at once and then every 20 ticks. The runnable is kept in task so cancelGatewayRemoval
	 * can stop it.
	 */
	private void scheduleGatewayRemoval(EnderDragon enderDragon) {
		task = new BukkitRunnable() {
			@Override
			public void run() {
				removeEndGateway(enderDragon);
			}
		};
		task.runTaskTimer(Main.getInstance(), 0L, 20L);
	}

	private void cancelGatewayRemoval() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Only acts when the dragon's world is the End. Every tile entity in every loaded chunk is
	 * checked, and each gateway found becomes air along with the bedrock around it.
	 */
	private void removeEndGateway(EnderDragon enderDragon) {
		World world = enderDragon.getWorld();
		if (world.getEnvironment() == World.Environment.THE_END) {
			for (Chunk chunk : world.getLoadedChunks()) {
				for (BlockState blockState : chunk.getTileEntities()) {
					if (blockState instanceof EndGateway) {
						blockState.getBlock().setType(Material.AIR);
						removeSurroundingBedrock(blockState.getBlock());
					}
				}
			}
		}
	}

	/**
	 * Scans the 5×5×5 cube (125 blocks) centred on the gateway, radius 2 on each axis, and turns
	 * only bedrock into air.
	 */
	private void removeSurroundingBedrock(Block gatewayBlock) {
		int radius = 2;
		int centerX = gatewayBlock.getX();
		int centerY = gatewayBlock.getY();
		int centerZ = gatewayBlock.getZ();

		for (int x = centerX - radius; x <= centerX + radius; x++) {
			for (int y = centerY - radius; y <= centerY + radius; y++) {
				for (int z = centerZ - radius; z <= centerZ + radius; z++) {
					Block block = gatewayBlock.getWorld().getBlockAt(x, y, z);
					if (block.getType() == Material.BEDROCK) {
						block.setType(Material.AIR);
					}
				}
			}
		}
	}

	/**
	 * The cancel runs off the main thread, 900 ticks after it is scheduled.
	 */
	public void cancelGatewayRemovalLater() {
		Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
			cancelGatewayRemoval();
		}, 900L);
	}

	public void spawnDragonEggWithDelay(long delay) {
		// Runs on the main thread after delay ticks, since it gives items and clears the damage
		// map. The block change below is queued for the next tick with runTask.
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			// Without type_drop no drop is given, but the map is still cleared and the state still
			// moves on below.
			if (plugin.getConf().contains("dragon-data.advanced.dragon_drop_final_kill.type_drop")) {
				String typeDrop = plugin.getConf()
						.getString("dragon-data.advanced.dragon_drop_final_kill.type_drop");
				Drop dropType;
				try {
					// A name that is not a Drop constant falls back to PLACE_BLOCK with a warning.
					dropType = Drop.valueOf(typeDrop);
				} catch (IllegalArgumentException e) {
					Bukkit.getLogger().warning(
							"Valor incorrecto en la configuración para el tipo de drop. Se usará el valor por defecto (PLACE_BLOCK).");
					dropType = Drop.PLACE_BLOCK;
				}
				giveDropToPlayer(dropType);
			}
			// The damage map is cleared only now: the DROP_TOP drops above read the ranking.
			map.clear();

			// "NONE" ends the cycle with state and time both NONE; any other value sets WAITING.
			// The killer is cleared either way.
			String timeString = plugin.getConf().getString("dragon-data.spawning.programming", true);
			if (timeString.equals("NONE")) {
				DragonState.setState(DragonState.NONE);
				TimeType.setTime(TimeType.NONE);
				killer = null;
			} else {
				DragonState.setState(DragonState.WAITING);
				killer = null;
			}
		}, delay);
	}

	/**
	 * Needs both material and a chance above 0; a missing key reads as null or 0 and stops here.
	 */
	public void giveDropToPlayer(Drop drop) {
		String material = getConfigString("dragon-data.advanced.dragon_drop_final_kill.material");
		int chance = getConfigInt("dragon-data.advanced.dragon_drop_final_kill.chance");

		if (material == null || chance <= 0) {
			System.err
					.println("No se puede obtener el material o la probabilidad de la configuración del plugin");
			return;
		}

		Material blockType = Material.matchMaterial(material);
		// The material must name a block type, but a saved item ("thedragon;<name>") may be given
		// to a player.
		if ((blockType == null || !blockType.isBlock())
				&& (drop == Drop.PLACE_BLOCK || !material.contains("thedragon;"))) {
			System.err.println("El material " + material + " no es un bloque válido");
			return;
		}

		switch (drop) {
			case PLACE_BLOCK:
				Location eggLocation = DragonManager.getlocEgg();
				Block eggBlock = eggLocation.getBlock();
				// The block is set on the next tick at the location from DragonManager.getlocEgg.
				Bukkit.getScheduler().runTask(plugin, () -> eggBlock.setType(blockType));
				break;
			case DROP_FINAL_KILL:
				if (killer != null) {
					giveItemWithChance(material, chance, killer);
				}
				break;
			case DROP_TOP_1:
			case DROP_TOP_2:
			case DROP_TOP_3:
				// The rank index is the constant's ordinal minus one, so the drop's position in
				// the Drop enum decides which ranked player gets it.
				int index = drop.ordinal() - 1;
				giveDropToTopPlayer(index, material, chance);
				break;
			default:
				break;
		}
	}

	/**
	 * A missing path gives null, which giveDropToPlayer treats as not configured.
	 */
	private String getConfigString(String path) {
		if (plugin.getConf().contains(path)) {
			return plugin.getConf().getString(path);
		}
		return null;
	}

	/**
	 * A missing path gives 0, which giveDropToPlayer rejects as a chance.
	 */
	private int getConfigInt(String path) {
		if (plugin.getConf().contains(path)) {
			return plugin.getConf().getInt(path);
		}
		return 0;
	}

	/**
	 * Recomputes the ranking from the still-filled map. Index 1 selects the second entry in rank
	 * order.
	 */
	private void giveDropToTopPlayer(int index, String dropType, int chance) {
		Map<Player, Double> topThree = getTopValues();

		// Fewer ranked players than the requested position: nobody gets the drop
		if (topThree.isEmpty() || index < 0 || index >= topThree.size()) {
			return;
		}

		Player topPlayer = topThree.keySet().toArray(new Player[0])[index];
		giveItemWithChance(dropType, chance, topPlayer);
	}

	/**
	 * randomNumber is 1 to 100, so a chance of 30 succeeds on 30 of the 100 values, and 100 or
	 * more always succeeds. The amount defaults to 1. A material that matches no Material gives
	 * nothing.
	 */
	public void giveItemWithChance(String material, int probability, Player player) {
		if (player == null) {
			return;
		}

		int randomNumber = new Random().nextInt(100) + 1;
		if (randomNumber <= probability) {
			if (material.contains("thedragon;")) {
				int amount = plugin.getConf()
						.getInt("dragon-data.advanced.dragon_drop_final_kill.amount", 1);
				// The console gives it, so the player needs no item permission.
				giveitemdatabase(player.getName(), amount, Bukkit.getConsoleSender());
			} else {
				Material blockType = Material.matchMaterial(material);
				if (blockType != null) {
					int amount = plugin.getConf().getInt(
							"dragon-data.advanced.dragon_drop_final_kill.amount", 1);
					player.getInventory().addItem(new ItemStack(blockType, amount));
				}
			}
		}
	}

	/**
	 * The item name is the part after the first ";" of the configured material, so "thedragon;x"
	 * gives "x". The folder listing stops the method only when it is missing or empty. A target of
	 * "*" gives the item to every online player.
	 */
	public void giveitemdatabase(String target, int amount, CommandSender cs) {
		String filePath = plugin.getConf()
				.getString("dragon-data.advanced.dragon_drop_final_kill.material");
		String[] itemName = filePath.split(";");
		List<String> items = Lists.newArrayList();

		if (new File("plugins/TheDragon/items").listFiles() != null) {
			Objects.requireNonNull(new File("plugins/TheDragon/items").listFiles());
			for (File file : Objects.requireNonNull(new File("plugins/TheDragon/items").listFiles())) {
				items.add(file.getName().replace(".yml", ""));
			}
		}

		if (items.isEmpty()) {
			System.err
					.println("El Item no esta en la lista de items, crea uno usando /jdragon item save (name)");
			return;
		}

		if (target.equals("*")) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				BossCommand.giveItem(player.getName(), itemName[1], String.valueOf(amount), cs);
			}
		} else {
			BossCommand.giveItem(target, itemName[1], String.valueOf(amount), cs);
		}
	}

	/**
	 * Only crystal healing of the tracked dragon is changed, set to half the configured value: 4.0
	 * gives 2.0 per heal. A missing key reads 0.0, so that dragon gets no crystal healing. Other
	 * dragons heal as usual.
	 */
	@EventHandler
	public void OnDragonHeal(EntityRegainHealthEvent e) {
		if (e.getEntity().getType() != EntityType.ENDER_DRAGON) {
			return;
		}

		EnderDragon dragon = (EnderDragon) e.getEntity();

		if (!e.getRegainReason().equals(EntityRegainHealthEvent.RegainReason.ENDER_CRYSTAL)) {
			return;
		}

		double NormalHeal = plugin.getConf()
				.getDouble("dragon-data.advanced.end-crystal-heal-modify");

		if (isMatchingUUID(dragon, dragonData)) {
			e.setAmount(NormalHeal / 2);
		}
	}

	/**
	 * The state moves to INPROGRESS last, so damage tracking and crystal handling, which both
	 * require INPROGRESS, start only after the boss bar setup.
	 */
	private void summonDragon(EnderDragon dragon) {
		MessageManager messageManager = new MessageManager(dragonData, plugin);
		messageManager.sendMessageType(MessageType.REGENERATED);
		DragonManager dragonManager = new DragonManager(dragonData);
		dragonManager.onDragonSummon(dragon.getBossBar(), dragon);
		DragonState.setState(DragonState.INPROGRESS);
	}

	/**
	 * When the dragon hits a player, the configured amount is dealt as extra damage and the
	 * event's own damage is left unchanged. Damage to the dragon is counted only during INPROGRESS
	 * and only from players or their projectiles.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof EnderDragon && event.getEntity() instanceof Player) {
			double newDamage = plugin.getConf()
					.getDouble("dragon-data.advanced.attack_damage_modify");
			((Player) event.getEntity()).getPlayer().damage(newDamage);
		} else if (event.getEntity() instanceof EnderDragon
				&& DragonState.getState() == DragonState.INPROGRESS) {
			EnderDragon dragon = (EnderDragon) event.getEntity();

			if (isMatchingUUID(dragon, dragonData)) {
				if (event.getDamager() instanceof Player) {
					this.handleDragonDamageEvent(dragon, (Player) event.getDamager(),
							event.getDamage());
				} else if (event.getDamager() instanceof Projectile) {
					final Projectile projectile = (Projectile) event.getDamager();
					if (!(projectile.getShooter() instanceof Player)) {
						return;
					}

					this.handleDragonDamageEvent(dragon, (Player) projectile.getShooter(),
							event.getDamage());
				}
			}
		}
	}

	/**
	 * Adds the event's getDamage() value to the player's total, so hits of 12.5 and 7.5 give 20.0.
	 * The action bar shows only this hit, formatted to one decimal, so 7.26 shows "7.3".
	 */
	private void handleDragonDamageEvent(EnderDragon dragon, Player player, Double damage) {
		if (isMatchingUUID(dragon, dragonData)) {
			map.put(player, getDamageFor(player) + damage);
			DecimalFormat df = new DecimalFormat("#.#");
			String formatted = df.format(damage);
			if (plugin.getLang().getBoolean("MESSAGES.INTEREACTION.ACTIONBAR.ENABLED")) {
				sendActionbar(player,
						plugin.getLang()
								.getString("MESSAGES.INTEREACTION.ACTIONBAR.DAMAGEBARMESSAGE", true)
								.replaceAll("<name>",
										Utils.colorize(Utils.translateHexColorCodes(dragonData.getName())))
								.replaceAll("<damage>", formatted));
			}
			handleHalfLifeMessage(dragon);
		}
	}

	/**
	 * Compares the first "uuid" metadata value with the DragonData id. A dragon with no such
	 * metadata never matches.
	 */
	public static boolean isMatchingUUID(EnderDragon dragon, DragonData dragonData) {
		UUID dragonUUID = dragonData.getId();
		UUID expectedUUID = dragon.getMetadata("uuid").isEmpty() ? null
				: (UUID) dragon.getMetadata("uuid").get(0).value();
		return expectedUUID != null && expectedUUID.equals(dragonUUID);
	}

	/**
	 * PlaceholderAPI placeholders are filled first, then legacy colour codes are turned into
	 * components for the action bar.
	 */
	public static void sendActionbar(Player p, String message) {

		p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
				TextComponent.fromLegacyText(Utils.setPAPI(p, message)));
	}


	/**
	 * Checked on every counted hit against half the configured health. With 400 configured, the
	 * first hit that finds the dragon at 200 or less sends the message, and the flag blocks
	 * repeats until death resets it.
	 */
	private void handleHalfLifeMessage(EnderDragon dragon) {
		if (dragon.getHealth() <= dragonData.getHealth() / 2 && !isHalfLifeMessageSent()) {
			MessageManager messageManager = new MessageManager(dragonData, plugin);
			messageManager.sendMessageType(MessageType.HALFLIFE);
			setHalfLifeMessageSent(true);
		}
	}
}
