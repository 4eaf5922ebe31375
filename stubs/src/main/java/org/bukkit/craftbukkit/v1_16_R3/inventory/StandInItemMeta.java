// Part of the stand-in game server: the item meta of plain items, holding name, lore, enchants, flags and more.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Integer customModelData;
    private boolean unbreakable;

    /** A new meta of the kind the material takes (book storage, repairable or plain) with a copy of from's data. */
    public static StandInItemMeta of(Material type, ItemMeta from) {
        // Only three meta kinds are chosen here, unlike CraftBukkit, which picks among many meta
        // classes by material, such as skulls, potions and banners.
        StandInItemMeta meta = type == Material.ENCHANTED_BOOK ? new StandInEnchantmentStorageMeta()
                : type.getMaxDurability() > 0 ? new StandInRepairableMeta() : new StandInItemMeta();
        if (from != null) {
            meta.copyFrom((StandInItemMeta) from);
        }
        return meta;
    }

    /** Rebuilds a meta from the map serialize() gave, with any changes made to it (e.g. "Unbreakable"). */
    public static StandInItemMeta deserialize(Map<String, ?> map) {
        StandInItemMeta meta = switch (String.valueOf(map.get("meta-type"))) {
            case "StandInEnchantmentStorageMeta" -> new StandInEnchantmentStorageMeta();
            case "StandInRepairableMeta" -> new StandInRepairableMeta();
            default -> new StandInItemMeta();
        };
        meta.read(map);
        return meta;
    }

    void copyFrom(StandInItemMeta from) {
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        enchants.putAll(from.enchants);
        flags.addAll(from.flags);
        customModelData = from.customModelData;
        unbreakable = from.unbreakable;
    }

    void read(Map<String, ?> map) {
        displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> lines) {
            setLore(lines.stream().map(String::valueOf).toList());
        }
        readEnchants(map.get("enchants"), enchants);
        if (map.get("ItemFlags") instanceof List<?> names) {
            names.forEach(name -> flags.add(ItemFlag.valueOf(String.valueOf(name))));
        }
        customModelData = (Integer) map.get("custom-model-data");
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
    }

    static void readEnchants(Object names, Map<Enchantment, Integer> into) {
        if (names instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> {
                Enchantment enchantment = Enchantment.getByName(String.valueOf(name));
                if (enchantment != null) {
                    into.put(enchantment, ((Number) level).intValue());
                }
            });
        }
    }

    static Map<String, Integer> names(Map<Enchantment, Integer> enchants) {
        Map<String, Integer> names = new LinkedHashMap<>();
        enchants.forEach((enchantment, level) -> names.put(enchantment.getName(), level));
        return names;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The class's simple name is written as the type, unlike CraftBukkit, which writes fixed
        // type keys such as UNSPECIFIC.
        map.put("meta-type", getClass().getSimpleName());
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            map.put("enchants", names(enchants));
        }
        if (!flags.isEmpty()) {
            map.put("ItemFlags", new ArrayList<>(flags.stream().map(Enum::name).toList()));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        return map;
    }

    /** The data that makes two metas equal. */
    List<Object> state() {
        return Arrays.asList(displayName, lore, enchants, flags, customModelData, unbreakable);
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && customModelData == null
                && !unbreakable;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && state().equals(((StandInItemMeta) other).state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public String toString() {
        Map<String, Object> map = serialize();
        // The type key is dropped, unlike CraftBukkit's toString, which prefixes the type key and
        // _META: to the map.
        map.remove("meta-type");
        return map.toString();
    }

    public void putEnchant(Enchantment enchantment, int level) {
        enchants.put(enchantment, level);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** An empty list counts as no lore. */
    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    @Override
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        // A changeable copy, unlike CraftBukkit, whose enchantment map is immutable.
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(Arrays.asList(flags));
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }
}
