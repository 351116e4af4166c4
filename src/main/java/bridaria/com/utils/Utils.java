/*
 * Shared chat helpers: permission checks that reply with the configured no-permission text, lookup
 * of language-file messages with indexed arguments, & and &#RRGGBB colour translation,
 * PlaceholderAPI expansion, and centring by estimated pixel width. Message text comes from
 * Main.getInstance().getLang(), so the plugin instance must exist before sendMessage runs.
 */
package bridaria.com.utils;

import bridaria.com.Main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Utils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    // Centro del chat en píxeles
    private static final int CENTER_PX = 154;

    public static boolean hasPermission(CommandSender sender, String perm) {
        if (sender.hasPermission(perm)) {
            return true;
        }
        // On denial the sender has already received the message, so callers need not send one.
        sendMessage(sender, "MESSAGES.COMMANDS.NOPERMISSION");
        return false;
    }

    /**
     * Sends the messages.yml text at path, with {0}, {1}, ... replaced by args in order.
     */
    public static void sendMessage(CommandSender sender, String path, Object... args) {
        String message = Main.getInstance().getLang().getString(path, true);
        for (int i = 0; i < args.length; i++) {
            // Each index is replaced everywhere it appears; for example, "Gave {0}x {1}" with args
            // 3 and "blade" becomes "Gave 3x blade".
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        sender.sendMessage(message);
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    // "&#RRGGBB" -> color hex de Bungee
    public static String translateHexColorCodes(String text) {
        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            // For example, "&#FF0000Hi" becomes the Bungee colour sequence for that hex value
            // followed by Hi. Text with no match comes back unchanged.
            matcher.appendReplacement(sb, net.md_5.bungee.api.ChatColor.of("#" + matcher.group(1)).toString());
        }
        return matcher.appendTail(sb).toString();
    }

    /**
     * A character is 6 px wide (7 in bold), a space 4 px; colour codes take no width.
     */
    public static void sendCenteredMessage(Player player, String text) {
        text = colorize(translateHexColorCodes(setPAPI(player, text)));
        int width = 0;
        boolean code = false;
        boolean bold = false;
        for (char c : text.toCharArray()) {
            if (c == '§') {
                code = true;
            } else if (code) {
                // The character after § is a code and adds no width. l turns bold on, k, m, n and
                // o keep the current bold state, and any other code clears it.
                code = false;
                // §l activa negrita; un color o §r la quita
                bold = c == 'l' || c == 'L' || bold && "kKmMnNoO".indexOf(c) >= 0;
            } else {
                width += c == ' ' ? 4 : bold ? 7 : 6;
            }
        }
        // The number of spaces is (154 - width/2) / 4. For example, "Hello" is 30 px, giving (154
        // - 15) / 4 = 34 spaces. From 302 px on, the result is 0 and no padding is added.
        player.sendMessage(" ".repeat(Math.max(0, (CENTER_PX - width / 2) / 4)) + text);
    }

    public static void sendCenteredBroadcast(String text) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendCenteredMessage(player, text);
        }
        // The console receives the colourised text without PlaceholderAPI expansion or padding.
        Bukkit.getConsoleSender().sendMessage(colorize(translateHexColorCodes(text)));
    }

    public static String setPAPI(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
