/*
 * Keeps each player's best dragon damage in an SQLite table players(uuid, damage) inside the
 * plugin's data folder. connect must run first: it opens the static connection used by every
 * instance and creates the table. The other methods report SQL errors by printing them and
 * returning 0, false or whatever was read so far. Rows are added by insertPlayers from the damage
 * in DragonListener.map and are raised afterwards only through isNewDamageGreater.
 */
package bridaria.com.data;

import bridaria.com.Main;
import bridaria.com.listener.DragonListener;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * SQLite records of each player's best damage. Every instance shares the one connection.
 */
public class DatabaseSQL {

    /**
     * Static, so a new DatabaseSQL created anywhere reads the same database; it stays null until
     * connect runs.
     */
    private static Connection connection;

    public void connect() throws ClassNotFoundException, SQLException {
        // Loads the SQLite JDBC driver class; a missing driver reaches the caller as
        // ClassNotFoundException.
        Class.forName("org.sqlite.JDBC");
        File file = new File(Main.getInstance().getDataFolder(), "database.db");
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, damage REAL)");
        }
    }

    public void disconnect() {
        try {
            // Skips closing when connect never ran or the connection is already closed.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int countUUIDs() {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM players")) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public double getPlayerDamage(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT damage FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            // An unknown UUID has no row and reads as 0 damage.
            return rs.next() ? rs.getDouble(1) : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<UUID> getRegisteredUUIDs() {
        List<UUID> uuids = new ArrayList<>();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT uuid FROM players")) {
            while (rs.next()) {
                uuids.add(UUID.fromString(rs.getString(1)));
            }
        } catch (SQLException e) {
            // On an SQL error, the UUIDs gathered before it are still returned.
            e.printStackTrace();
        }
        return uuids;
    }

    public void insertPlayers(List<Player> players) {
        // One prepared statement is reused for every player, and a player with no entry in the
        // damage map is stored with 0. A UUID that already has a row breaks the primary key. The
        // resulting SQLException ends the loop, so the players after it are not inserted.
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO players (uuid, damage) VALUES (?, ?)")) {
            for (Player player : players) {
                ps.setString(1, player.getUniqueId().toString());
                ps.setDouble(2, DragonListener.map.getOrDefault(player, 0.0));
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Sube el récord solo si el nuevo daño lo supera
    public boolean isNewDamageGreater(UUID uuid, double newDamage) {
        // The damage < ? condition matches nothing when the stored value is equal or higher, or
        // when the player has no row. For example, stored 500 with new 50 updates 0 rows and
        // returns false, while new 600 updates 1 row and returns true.
        try (PreparedStatement ps = connection.prepareStatement("UPDATE players SET damage = ? WHERE uuid = ? AND damage < ?")) {
            ps.setDouble(1, newDamage);
            ps.setString(2, uuid.toString());
            ps.setDouble(3, newDamage);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
