package bridaria.com;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server for each test in a clean server folder, with the plug-in loaded from
 * the class path by its plugin.yml, as the host loads a jar.
 */
abstract class ServerTest {
    protected Server server;
    protected Main plugin;
    protected World end;
    protected Player steve;
    protected final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startServer() throws Exception {
        if (new File("plugins").exists()) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        new File("spigot.yml").delete();
        // bStats sends nothing from the tests.
        new File("plugins/bStats").mkdirs();
        Files.writeString(Path.of("plugins/bStats/config.yml"), "enabled: false\n");
        Logger.getLogger("TheDragon").addHandler(handler);
        server = new Server();
        server.getPluginManager().addPlugin(JavaPluginLoader.loadPlugin(getClass().getClassLoader()));
        server.enablePlugins();
        plugin = Main.getInstance();
        end = server.getWorld("world_the_end");
        steve = server.join("Steve");
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
        Logger.getLogger("TheDragon").removeHandler(handler);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** Runs a command as the player and gives what the player received, without colours. */
    static String run(Player player, String command) {
        int from = player.messages.size();
        player.performCommand(command);
        return text(player.messages.subList(from, player.messages.size()));
    }

    static String text(List<String> lines) {
        return lines.stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
    }

    String config(String name) throws IOException {
        return Files.readString(Path.of("plugins/TheDragon", name + ".yml"));
    }

    /** Saves the four crystal spots and the egg spot from where Steve stands in the End. */
    void setUpArena() {
        for (int i = 1; i <= 4; i++) {
            steve.teleport(new Location(end, 20 * i, 70, 5));
            run(steve, "jdragon setup crystals " + i);
        }
        steve.teleport(new Location(end, 0, 65, 0));
        run(steve, "jdragon setup setloc egg");
    }

    /** Sets up the arena, spawns the dragon and lets the countdown run out. */
    EnderDragon spawnDragon() {
        setUpArena();
        run(steve, "jdragon spawn");
        tick(20 * 11);
        return end.getEntitiesByClass(EnderDragon.class).iterator().next();
    }
}
