/*
 * Turns dragon event types into the action lines configured in the language file, and runs each
 * line as a broadcast, console command, sound, top-damage message or personal stats message.
 * sendMessageType picks the list, and announceFromConfig dispatches each line by its prefix. Text
 * then goes through replacePlaceholders, which fills dragon, timer and killer tags, and
 * processMessagePlayer, which fills player and prefix tags. The plugin and dragon data sit in
 * static fields that the constructor writes, so an instance must be built before any announcement
 * runs.
 */
package bridaria.com.managers;

import bridaria.com.Main;
import bridaria.com.data.DatabaseSQL;
import bridaria.com.data.DragonData;
import bridaria.com.data.TopPlayer;
import bridaria.com.enums.DragonState;
import bridaria.com.enums.MessageType;
import bridaria.com.enums.time.TimeType;
import bridaria.com.listener.DragonListener;
import bridaria.com.managers.Task.SpawnTask;
import bridaria.com.managers.Task.TimeTask;
import bridaria.com.utils.Utils;
import com.cryptomorin.xseries.XSound;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.luckperms.api.cacheddata.CachedMetaData;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The methods read shared listener state (damage map, top values, killer, exploding player), so
 * the output reflects whatever that state holds when an event fires.
 */
public class MessageManager {
    /**
     * Static, yet the constructor assigns both fields through this, so every instance shares the
     * values given to the most recently built one.
     */
    private static Main plugin;
    private static DragonData dragonData;

    public MessageManager(DragonData dragonData, Main plugin) {
        this.dragonData = dragonData;
        this.plugin = plugin;
    }

    /**
     * Each handled constant reads the list at MESSAGES.EVENTS plus the same name. Any constant
     * without a case here falls through the switch and sends nothing.
     */
    public void sendMessageType(MessageType messageType){
        switch (messageType){
            case SPAWNING ->{
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.SPAWNING"));
            }case DEATH -> {
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.DEATH"));
            }case REGENERATED -> {
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.REGENERATED"));
            } case HALFLIFE -> {
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.HALFLIFE"));
            } case END_CRYSTAL_EXPLOTING -> {
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.END_CRYSTAL_EXPLOTING"));
            } case END_CRYSTAL_RESPAWN -> {
                announceFromConfig(plugin.getLang().getStringList("MESSAGES.EVENTS.END_CRYSTAL_RESPAWN"));
            }
        }
    }

    public void announceFromConfig(List<String> actionData) {
        // An empty list logs a warning and returns before any ranking is built or any action runs.
        if (actionData.isEmpty()) {
            Bukkit.getLogger().warning("No se encontro ningun mensaje de spawneo");
            return;
        }

        List<TopPlayer> topPlayers = new ArrayList<>();

        String broadcastPrefix = "[broadcast]";
        String commandPrefix = "[command]";
        String soundPrefix = "[sound]";
        String topmessagePrefix = "[TopsMessage]";
        String personalstatsPrefix = "[PersonalStats]";

        Map<Player, Double> firstThree = DragonListener.getTopValues();

        // Ranks follow the map's iteration order starting at 1, so three entries become ranks 1, 2
        // and 3 in the order the map yields them.
        int rank = 1;
        for (Map.Entry<Player, Double> entry : firstThree.entrySet()) {
            Player p = entry.getKey();
            double damage = entry.getValue();
            topPlayers.add(new TopPlayer(p, damage, rank));
            rank++;
        }

        // Each action line is "<prefix> <content>"; the prefix selects the action
        for (String action : actionData) {
            // Every action line must contain a space: the text before the first space is the key,
            // and a line without one makes indexOf return -1, so substring throws.
            switch (action.substring(0, action.indexOf(" "))) {
                case "[broadcast]":
                    // Adding 1 skips the single separating space, so "[broadcast] Hello" yields
                    // "Hello".
                    String broadcast = action.substring(broadcastPrefix.length() + 1);
                    Player exploting = DragonListener.getExploting();
                    // The innermost call fills <player> with the exploding player first, so the
                    // killer substitution inside replacePlaceholders no longer finds that tag.
                    Utils.sendCenteredBroadcast(Utils.translateHexColorCodes(Utils.colorize(replacePlaceholders(processMessagePlayer(broadcast,exploting), dragonData))));
                    break;
                case "[command]":
                    String command = action.substring(commandPrefix.length() + 1);
                    // Runs as the console with placeholders filled but no colour translation
                    // applied.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replacePlaceholders(command, dragonData));
                    break;
                case "[sound]":
                    // The content is "NAME;volume;pitch", with the last two optional.
                    String sound = action.substring(soundPrefix.length() + 1);
                    playSoundFromConfig(sound);
                    break;
                case "[PersonalStats]":
                    String personalstats = action.substring(personalstatsPrefix.length() + 1);
                    // A new database helper is created each time a PersonalStats line runs.
                    DatabaseSQL databaseSQL = new DatabaseSQL();
                    String noneRecordState = plugin.getLang().getString("MESSAGES.PLACEHOLDER.PLAYERSTATS.NONEWRECORD",true);
                    String newrecord = plugin.getLang().getString("MESSAGES.PLACEHOLDER.PLAYERSTATS.NEWRECORD",true);
                    String currentposition = plugin.getLang().getString("MESSAGES.PLACEHOLDER.PLAYERSTATS.POSITION",true);
                    List<Player> playerList = new ArrayList<>();
                    List<Player> unregisteredPlayers = new ArrayList<>();
                    // Players with an entry in the damage map get real stats, and every other
                    // online player gets the N/A variant further down.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (DragonListener.map.containsKey(player)) {
                            playerList.add(player);
                        } else {
                            unregisteredPlayers.add(player);
                        }
                    }

                    // The UUID list is fetched before the insert, so players inserted just below
                    // still count as unregistered in the loop and always get the new-record label.
                    List<UUID> registeredUUIDs = databaseSQL.getRegisteredUUIDs();
                    List<Player> playersToInsert = new ArrayList<>();

                    for (Player player : playerList) {
                        UUID playerUUID = player.getUniqueId();
                        if (!registeredUUIDs.contains(playerUUID)) {
                            playersToInsert.add(player);
                        }
                    }

                    // Only players who dealt damage and were not already stored get inserted.
                    databaseSQL.insertPlayers(playersToInsert);

                    for (Player player : playerList) {
                        double playerDamage = DragonListener.map.getOrDefault(player, 0.0);
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        String statsmessage = personalstats.replaceAll("<playerdamage>", decimalFormat.format(playerDamage));

                        // Previously stored players get the new-record label only when
                        // isNewDamageGreater reports that this fight's damage beats the stored
                        // value.
                        if (registeredUUIDs.contains(player.getUniqueId())) {
                            boolean state = databaseSQL.isNewDamageGreater(player.getUniqueId(), playerDamage);
                            String stateMessage = state ? newrecord : noneRecordState;
                            statsmessage = statsmessage.replaceAll("<state>", stateMessage);
                        } else {
                            statsmessage = statsmessage.replaceAll("<state>", newrecord);
                        }

                        int position = getPositionFromMap(player);
                        // The POSITION template has its own <position> tag filled first. A
                        // template of "#<position>" with position 2 becomes "#2", and that text
                        // replaces <position> in the message.
                        statsmessage = statsmessage.replaceAll("<position>", currentposition.replaceAll("<position>", String.valueOf(position)));
                        Utils.sendCenteredMessage(player, replacePlaceholders(statsmessage, dragonData));
                    }

                    for (Player player : unregisteredPlayers) {
                        // Players without a damage entry get N/A for damage and position and
                        // always the no-record label.
                        String statsmessage = personalstats.replaceAll("<playerdamage>", "N/A")
                                .replaceAll("<state>", noneRecordState)
                                .replaceAll("<position>", "N/A");
                        Utils.sendCenteredMessage(player, replacePlaceholders(statsmessage, dragonData));
                    }
                    break;
                case "[TopsMessage]":
                    // The same line is broadcast once per ranked player. With three ranked players
                    // it sends three lines, and with none it sends nothing.
                    for (TopPlayer tp : topPlayers) {
                        String rewardName = rewardnameFromConfig(tp.getRank());
                        String topmessage = action.substring(topmessagePrefix.length() + 1);
                        topmessage = topmessage.replaceAll("<playername>", tp.getPlayer().getName());
                        topmessage = topmessage.replaceAll("<displayname>", tp.getPlayer().getDisplayName());
                        topmessage = topmessage.replaceAll("<rewardname>", rewardName);
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        topmessage = topmessage.replaceAll("<damage>", decimalFormat.format(tp.getDamage()));
                        // Filling <player> here with the ranked player keeps replacePlaceholders
                        // from putting the killer's name there.
                        topmessage = processMessagePlayer(topmessage,tp.getPlayer());
                        Utils.sendCenteredBroadcast(Utils.translateHexColorCodes(Utils.colorize(replacePlaceholders(topmessage, dragonData))));
                    }
                    break;
                default:
                    Bukkit.getLogger().warning("Acción incorrecta en la configuración 2.. " + action);
            }
        }
    }

    /**
     * Sorts the damage map by descending damage and returns the 1-based index. With damages A=50,
     * B=120 and C=80 the order is B, C, A, so A gets 3. A player missing from the map gives
     * indexOf -1, which returns 0.
     */
    private static int getPositionFromMap(Player player) {
        List<Player> sortedPlayers = DragonListener.map.entrySet().stream()
                .sorted(Map.Entry.<Player, Double>comparingByValue(Comparator.reverseOrder()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        return sortedPlayers.indexOf(player) + 1;
    }


    /**
     * Looks up rewards.<rank>.reward-name. It returns "none" when the rewards section is missing,
     * when the rank key is absent, or when the name is null or empty.
     */
    public static String rewardnameFromConfig(Integer i) {
        String rewardKey = String.valueOf(i);
        ConfigurationSection rewardsSection = Main.getInstance().getConf().getConfigurationSection("rewards");

        if (rewardsSection != null && rewardsSection.contains(rewardKey)) {
            String rewardname = Main.getInstance().getConf().getString("rewards." + rewardKey + ".reward-name");
            if (rewardname != null && !rewardname.isEmpty()) {
                return rewardname;
            } else {
                return "none";
            }
        } else {
            return "none";
        }
    }

    public final String replacePlaceholders(String message, DragonData dragonData) {
        // When the time mode is NONE the remaining time is treated as 0, which formats as "0s".
        long tiempoFaltante = TimeType.getTime() == TimeType.NONE ? 0 : TimeTask.getTimeRemaining();
        long segundosTotales = tiempoFaltante / 1000;
        long minutosTotales = segundosTotales / 60;
        // These are totals, and the modulo lines below reduce them to parts. For 90061000 ms:
        // 90061 s, 1501 m and 25 h give 1 day, 1 h, 1 m and 1 s, shown as "1d 01h 01m 1s".
        long horasTotales = minutosTotales / 60;
        long dias = horasTotales / 24;
        long segundos = segundosTotales % 60;
        long minutos = minutosTotales % 60;
        long horas = horasTotales % 24;

        String tiempoFormateado;
        // Only the hour branch zero-pads seconds. 3605 s gives "1h 00m 05s", while 65 s gives "1m
        // 5s". Zero seconds are omitted in every branch except the last.
        if (dias > 0) {
            tiempoFormateado = String.format("%dd %02dh %02dm%s", dias, horas, minutos, segundos == 0 ? "" : " " + segundos + "s");
        } else if (horas > 0) {
            tiempoFormateado = String.format("%dh %02dm", horas, minutos);
            if (segundos > 0) {
                tiempoFormateado += String.format(" %02ds", segundos);
            }
        } else if (minutos > 0) {
            tiempoFormateado = String.format("%dm%s", minutos, segundos == 0 ? "" : " " + segundos + "s");
        } else {
            tiempoFormateado = String.format("%ds", segundos);
        }

        // <time> is filled only while waiting (the countdown) or spawning (the spawn loop value
        // plus " s"). In any other state the tag stays in the text.
        switch (DragonState.getState()) {
            case WAITING -> message = message.replaceAll("<time>", tiempoFormateado);
            case SPAWNING -> message = message.replaceAll("<time>", SpawnTask.getLoop() + " s");
        }

        message = message.replaceAll("<name>", Utils.colorize(Utils.translateHexColorCodes(dragonData.getName())));
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        message = message.replaceAll("<health>", decimalFormat.format(dragonData.getHealth()));
        // Half the health goes through String.valueOf, without the thousands separator used for
        // <health>.
        message = message.replaceAll("<halflife>", String.valueOf(dragonData.getHealth() / 2));
        message = message.replaceAll("<exp>", String.valueOf(dragonData.getXpDrop()));
        Player killer = DragonListener.getKiller();
        // With no killer, the tag becomes a single space.
        message = message.replaceAll("<killer>", killer != null ? killer.getDisplayName() : " ");
        // Any <player> or <prefix> tag still present here gets the killer's name and prefix, which
        // is why the callers fill <player> beforehand.
        message = processMessagePlayer(message, killer);

        return message;
    }

    /**
     * With LuckPerms loaded, <prefix> takes the player's cached meta prefix, or an empty string
     * when the player is null or has no prefix. Without LuckPerms, <prefix> is always emptied. A
     * null player puts a single space in place of <player> in both branches.
     */
    private String processMessagePlayer(String message, Player player) {
        if (Main.getInstance().luckPerms != null) {
            CachedMetaData metaData = null;
            if (player != null) {
                String playerName = player.getDisplayName();
                message = message.replaceAll("<player>", playerName);
                metaData = Main.getInstance().luckPerms.getPlayerAdapter(Player.class).getMetaData(player);
            } else {
                message = message.replaceAll("<player>", " ");
            }
            String prefix = (metaData != null && metaData.getPrefix() != null) ? metaData.getPrefix() : "";
            message = message.replaceAll("<prefix>", prefix);
        } else {
            String playerName = player != null ? player.getDisplayName() : " ";
            message = message.replaceAll("<player>", playerName).replaceAll("<prefix>", "");
        }
        return message;
    }


    public static void playSoundFromConfig(String path) {
        // For "BLOCK_NOTE_BLOCK_PLING;0.5;2" the volume is 0.5 and the pitch is 2. Missing parts
        // default to 1.0, and a non-numeric part makes parseFloat throw before any sound plays.
        String[] soundData = path.split(";");
        if (soundData.length == 0) {
            throw new IllegalArgumentException("El path no existe o el valor está vacío.");
        }
        String soundName = soundData[0];
        float volume = soundData.length > 1 ? Float.parseFloat(soundData[1]) : 1.0f;
        float pitch = soundData.length > 2 ? Float.parseFloat(soundData[2]) : 1.0f;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The sound is resolved inside the loop, so an unknown name logs its fallback warning
            // once per online player.
            p.playSound(p.getLocation(), getSound(soundName).parseSound(), volume, pitch);
        }
    }

    /**
     * Matches the upper-cased name against the XSound constants. An unknown name falls back to
     * ENTITY_EXPERIENCE_ORB_PICKUP and logs a warning instead of throwing.
     */
    private static XSound getSound(String path){
        XSound xsound;
        try {
            xsound = XSound.valueOf(path.toUpperCase());
        } catch (IllegalArgumentException e) {
            xsound = XSound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP");
            Bukkit.getLogger().warning("Valor incorrecto en la configuración para el sonido de respawn. Se usará el valor por defecto (ENTITY_EXPERIENCE_ORB_PICKUP).");
        }
        return xsound;
    }
}
