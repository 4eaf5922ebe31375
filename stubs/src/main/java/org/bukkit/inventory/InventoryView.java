// Part of the stand-in game server: what a player sees: a top inventory above the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /** Slots below the top inventory's size are the top's; the rest continue into the bottom. */
    public void setItem(int slot, ItemStack item) {
        if (slot < top.getSize()) {
            top.setItem(slot, item);
        } else {
            // Unlike Bukkit, there is no raw-slot remapping. In Bukkit the hotbar comes last.
            bottom.setItem(slot - top.getSize(), item);
        }
    }
}
