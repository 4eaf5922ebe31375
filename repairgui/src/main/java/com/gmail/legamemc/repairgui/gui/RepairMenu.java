/*
 * Contract shared by both repair menus. Extending InventoryHolder lets a Bukkit inventory lead
 * back to the menu that built it, which then takes the clicks, closes and updates.
 */
package com.gmail.legamemc.repairgui.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public interface RepairMenu extends InventoryHolder {

    void onClick (Player p, int slot, InventoryType inventoryType);

    void onClose (Player p);

    void update (Player player);

    String getCustomCost (String customCostKey);

    void closeIgnoreEvent (Player player);

}
