/*
 * Read-only value pairing a player with the damage they dealt and their rank position, fixed when
 * the object is built.
 */
package bridaria.com.data;

import org.bukkit.entity.Player;

public class TopPlayer {

    private Player player;
    private double damage;
    private int rank;

    public TopPlayer(Player player, double damage, int rank) {
        this.player = player;
        this.damage = damage;
        this.rank = rank;
    }

    public Player getPlayer() {
        return player;
    }

    public double getDamage() {
        return damage;
    }

    public int getRank() {
        return rank;
    }
}
