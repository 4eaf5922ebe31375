// Part of the stand-in game server: a player's 41-slot inventory with a held hotbar slot and an off hand.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private static final int OFF_HAND = 40;
    private int heldSlot;

    public StandInPlayerInventory(InventoryHolder owner) {
        super(owner, InventoryType.PLAYER, 41, "Inventory");
    }

    /** Armour and off hand are left out: items go to the hotbar and the main slots, 0-35. */
    @Override
    int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldSlot));
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot " + slot + " is not a hotbar slot (0-8)");
        }
        heldSlot = slot;
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
