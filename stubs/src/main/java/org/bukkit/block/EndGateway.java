// Stand-in (not the real Spigot API): an end gateway block's state.
package org.bukkit.block;

public class EndGateway extends BlockState {
    public EndGateway(Block block) {
        super(block);
    }
}
