// Part of the stand-in game server: a world of blocks that items can be dropped into.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    /**
     * Returns nothing here; Bukkit's dropItem returns the dropped Item.
     */
    void dropItem(Location location, ItemStack item);
}
