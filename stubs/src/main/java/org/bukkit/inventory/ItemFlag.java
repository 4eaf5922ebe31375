// Part of the stand-in game server: flags that hide parts of an item's tooltip.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_UNBREAKABLE
}
