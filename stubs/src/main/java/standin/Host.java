// Stand-in for a Spigot server's start: loads the plug-in jars it is given, ticks 20 times a
// second and takes console lines: a console command; "NAME: command" typed by player NAME (who
// joins on first use), "NAME? command" completed for NAME; "stop", or the end of input, disables
// the plug-ins and ends.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Host {
    /** "NAME: command" runs it as the player; "NAME? partial command" shows its tab completions. */
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+)([:?]) (.*)");

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server();
        for (String jar : args) {
            server.getPluginManager().addPlugin(JavaPluginLoader.loadPlugin(new File(jar)));
        }
        server.enablePlugins();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                line = line.stripLeading();
                if (line.trim().equals("stop")) {
                    server.shutdown();
                    System.exit(0);
                }
                Matcher typed = PLAYER_LINE.matcher(line);
                if (typed.matches()) {
                    String name = typed.group(1);
                    Player player = server.getPlayerExact(name) != null ? server.getPlayerExact(name) : server.join(name);
                    String command = typed.group(3).replaceFirst("^/", "");
                    if (typed.group(2).equals(":")) {
                        player.performCommand(command);
                    } else {
                        System.out.println("[tab " + name + "] " + server.tabComplete(player, command));
                    }
                } else if (!line.isBlank()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }
}
