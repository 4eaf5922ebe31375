// Part of the stand-in game server: an inventory of numbered slots; it keeps copies and hands out its own stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    /** The inventory's own stack in the slot (changing it changes the inventory), or null when empty. */
    ItemStack getItem(int index);

    /** Stores a copy; null, AIR or an amount below 1 empties the slot. */
    void setItem(int index, ItemStack item);

    /** Stacks onto similar stacks, then fills empty slots; returns what didn't fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    HashMap<Integer, ItemStack> all(Material material);

    /** Slots holding a stack equal to item, amount included. */
    HashMap<Integer, ItemStack> all(ItemStack item);

    /** The first empty slot, or -1. */
    int firstEmpty();

    InventoryHolder getHolder();

    InventoryType getType();

    String getTitle();
}
