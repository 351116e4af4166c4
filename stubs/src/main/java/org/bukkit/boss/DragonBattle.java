// Stand-in (not the real Spigot API): the End's dragon fight.
package org.bukkit.boss;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;

public class DragonBattle {
    private final World world;

    public DragonBattle(World world) {
        this.world = world;
    }

    /** Spawns a new dragon above the exit portal at once. */
    public boolean initiateRespawn() {
        world.spawn(new Location(world, 0, 128, 0), EnderDragon.class);
        return true;
    }
}
