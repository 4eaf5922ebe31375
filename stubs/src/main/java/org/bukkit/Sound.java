// Part of the stand-in game server: the sounds the plug-ins' configs name.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE, BLOCK_CHEST_OPEN, BLOCK_ENCHANTMENT_TABLE_USE, ENTITY_VILLAGER_NO
}
