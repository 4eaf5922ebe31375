// Part of the stand-in game server: the meta of an item with durability, which can be repaired.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
}
