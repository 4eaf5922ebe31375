/*
 * Cancels item drags for players registered in UserManager whenever the dragged inventory is not a
 * player inventory, so those players cannot drag items into other open views.
 */
package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.manager.UserManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class GuiInteractEvent implements Listener {

    @EventHandler
    public void onDragItem(InventoryDragEvent event) {
        final Inventory inv = event.getInventory();
        // Drags inside a player-type inventory always proceed, even for registered players.
        if (inv.getType().equals(InventoryType.PLAYER)) {
            return;
        }
        if (UserManager.hasPlayer((Player) event.getWhoClicked())) {
            event.setCancelled(true);
        }
    }

}
