// Stand-in (not the real Spigot API): a player's items and the one in hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
    private final List<ItemStack> contents = new ArrayList<>();
    private ItemStack inHand = new ItemStack(Material.AIR);

    public ItemStack getItemInHand() {
        return inHand;
    }

    public void setItemInHand(ItemStack item) {
        this.inHand = item == null ? new ItemStack(Material.AIR) : item;
    }

    /** Adds copies of the items; nothing is left over. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        for (ItemStack item : items) {
            contents.add(item.clone());
        }
        return new HashMap<>();
    }

    public ItemStack[] getContents() {
        return contents.toArray(new ItemStack[0]);
    }
}
