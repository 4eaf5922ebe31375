/*
 * A custom inventory menu that owns its inventory and handles clicks by slot and menu closing.
 */
package com.gmail.legamemc.enchantgui.utils.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public interface EnchantGuiMenu extends InventoryHolder {

    void onClick(Player p,int slot,InventoryType inventoryType);
    void onClose(Player p);
}
