// Part of the stand-in game server: the item meta of enchanted books, which also stores enchantments.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {
    private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    @Override
    void copyFrom(StandInItemMeta from) {
        super.copyFrom(from);
        if (from instanceof StandInEnchantmentStorageMeta book) {
            stored.putAll(book.stored);
        }
    }

    @Override
    void read(Map<String, ?> map) {
        super.read(map);
        readEnchants(map.get("stored-enchants"), stored);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!stored.isEmpty()) {
            map.put("stored-enchants", names(stored));
        }
        return map;
    }

    @Override
    List<Object> state() {
        return List.of(super.state(), stored);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && stored.isEmpty();
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer old = stored.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        // A changeable copy, unlike CraftBukkit, whose stored-enchantment map is immutable.
        return new LinkedHashMap<>(stored);
    }

    @Override
    public int getStoredEnchantLevel(Enchantment enchantment) {
        return stored.getOrDefault(enchantment, 0);
    }
}
