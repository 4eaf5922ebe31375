// Part of the stand-in game server: a player's inventory (hotbar 0-8, main 9-35, armour 36-39, off hand 40).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** The held hotbar slot's stack; an AIR stack when it is empty. */
    ItemStack getItemInMainHand();

    /** Slot 40's stack; an AIR stack when it is empty. */
    ItemStack getItemInOffHand();

    void setHeldItemSlot(int slot);
}
