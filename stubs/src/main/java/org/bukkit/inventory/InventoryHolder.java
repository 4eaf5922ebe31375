// Part of the stand-in game server: something that owns an inventory (a menu, a player).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
