// Part of the stand-in game server: the Magic plug-in's API type, with the one member the older EnchantGui screen calls.
package com.elmakers.mine.bukkit.api.magic;

import org.bukkit.inventory.ItemStack;

public interface MagicAPI {
    boolean isWand(ItemStack item);
}
