// Part of the stand-in game server: an item's meta (name, lore, enchantments, flags, model data, unbreakable).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    /** A copy, or null when there is no lore. */
    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchant(Enchantment enchantment);

    int getEnchantLevel(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    void addItemFlags(ItemFlag... flags);

    void setCustomModelData(Integer data);

    /** The meta as a map; ConfigurationSerialization.deserializeObject rebuilds it (with "==": "ItemMeta"). */
    Map<String, Object> serialize();
}
