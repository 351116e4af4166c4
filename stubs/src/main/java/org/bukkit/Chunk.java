// Stand-in (not the real Spigot API): a 16x16 column of a world.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.block.EndGateway;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** The tile entities here: end gateway blocks. */
    public BlockState[] getTileEntities() {
        List<BlockState> states = new ArrayList<>();
        synchronized (world) {
            world.blocks.forEach((pos, type) -> {
                if (type == Material.END_GATEWAY && pos.get(0) >> 4 == x && pos.get(2) >> 4 == z) {
                    states.add(new EndGateway(world.getBlockAt(pos.get(0), pos.get(1), pos.get(2))));
                }
            });
        }
        return states.toArray(new BlockState[0]);
    }
}
