/*
 * Inventory holder contract for plugin menus, receiving click slots with the clicked inventory's
 * type and close notifications.
 */
package com.gmail.legamemc.enchantgui.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public interface EnchantGuiMenu extends InventoryHolder {

    void onClick(Player player, int slot, InventoryType inventoryType);

    void onClose(Player player);

}
