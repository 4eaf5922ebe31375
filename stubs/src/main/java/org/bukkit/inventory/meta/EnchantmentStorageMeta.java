// Part of the stand-in game server: the meta of an enchanted book, which stores enchantments.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    /** Returns whether the meta changed; without ignoreLevelRestriction, levels past the max are refused. */
    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    Map<Enchantment, Integer> getStoredEnchants();

    int getStoredEnchantLevel(Enchantment enchantment);
}
