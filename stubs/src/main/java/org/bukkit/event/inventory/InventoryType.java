// Part of the stand-in game server: the kinds of inventory (menus are chests, a player sees crafting and own).
package org.bukkit.event.inventory;

/**
 * Bukkit has many more types. This stub has only these three.
 */
public enum InventoryType {
    CHEST, CRAFTING, PLAYER
}
