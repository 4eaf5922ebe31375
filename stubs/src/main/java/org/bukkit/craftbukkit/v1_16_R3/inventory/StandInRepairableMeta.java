// Part of the stand-in game server: the item meta of items with durability.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.meta.Repairable;

/**
 * No repair cost is kept here, unlike CraftBukkit's metas.
 */
public class StandInRepairableMeta extends StandInItemMeta implements Repairable {
}
