/*
 * Passes inventory events to a RepairMenu when the event's inventory is held by one. Clicks are
 * cancelled and forwarded with the slot and the clicked inventory's type, so the menu can tell its
 * own slots from the player's. Closing calls onClose. Quitting calls closeIgnoreEvent on the menu
 * the player has open.
 */
package com.gmail.legamemc.repairgui.listener;

import com.gmail.legamemc.repairgui.gui.RepairMenu;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class GuiInteractListener implements Listener {

  @EventHandler
  public void onClickInventory(InventoryClickEvent event) {
    InventoryHolder holder = event.getInventory().getHolder();

    if (holder instanceof RepairMenu) {
      // A click outside the window has no clicked inventory; it is neither cancelled nor
      // forwarded.
      if (event.getClickedInventory() == null) {
        return;
      }
      // Cancelled before the menu is told, so the click itself moves no items. Any change is up to
      // onClick.
      event.setCancelled(true);

      ((RepairMenu) holder).onClick((Player) event.getWhoClicked(), event.getSlot(), event.getClickedInventory().getType());
    }
  }

  @EventHandler
  public void onCloseInventory(InventoryCloseEvent event) {
    InventoryHolder holder = event.getInventory().getHolder();

    if (holder instanceof RepairMenu) {
      ((RepairMenu) holder).onClose((Player) event.getPlayer());
    }
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlayerQuit(PlayerQuitEvent event) {
    // The menu is looked up through the player's open top inventory, since no inventory comes with
    // the quit event.
    InventoryHolder holder = event.getPlayer().getOpenInventory().getTopInventory().getHolder();
    if (holder instanceof RepairMenu) {
      ((RepairMenu) holder).closeIgnoreEvent(event.getPlayer());
    }
  }

  private String describeInventory(HumanEntity player) {
    StringBuilder builder = new StringBuilder();
    boolean start = false;
    for (ItemStack item : player.getInventory()) {
      if (item == null) {
        continue;
      }

      if (start) {
        builder.append(", ");
      }
      start = true;

      builder.append(item.getType().name());
    }
    return builder.toString();
  }

}
