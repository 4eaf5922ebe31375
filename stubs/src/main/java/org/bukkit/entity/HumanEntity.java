// Part of the stand-in game server: a human with an inventory and an open inventory view.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** The open view; with no menu open its top is the player's own crafting inventory. */
    InventoryView getOpenInventory();

    /** Closes the open menu (firing its close event) and opens this one above the player's inventory. */
    void openInventory(Inventory inventory);

    /** Closes the open menu, firing InventoryCloseEvent; nothing happens when no menu is open. */
    void closeInventory();

    boolean isBlocking();
}
