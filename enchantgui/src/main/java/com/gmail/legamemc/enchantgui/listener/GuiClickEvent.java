/*
 * Routes Bukkit inventory click and close events to the menu objects that hold those inventories.
 * A menu is recognised by its InventoryHolder being an EnchantGuiMenu, as ItemSelector is when it
 * passes itself to createInventory.
 */
package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.gui.EnchantGuiMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryHolder;

public class GuiClickEvent implements Listener {

    @EventHandler
    public void onClickInventory(InventoryClickEvent event) {
        // getInventory() is the top inventory, so clicks in the player's own inventory below an
        // open menu are routed too, with the clicked inventory's type telling them apart.
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof EnchantGuiMenu) {
            if (event.getClickedInventory() == null) {
                // click outside the inventory
                return;
            }
            // Every click inside a menu is cancelled so no item can be moved; getSlot is the index
            // within the clicked inventory.
            event.setCancelled(true);
            ((EnchantGuiMenu) holder).onClick((Player) event.getWhoClicked(), event.getSlot(), event.getClickedInventory().getType());
        }
    }

    @EventHandler
    public void onCloseInventory(InventoryCloseEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof EnchantGuiMenu) {
            ((EnchantGuiMenu) holder).onClose((Player) event.getPlayer());
        }
    }
}
