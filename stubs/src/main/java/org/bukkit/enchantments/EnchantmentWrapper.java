// Part of the stand-in game server: a vanilla enchantment, given by its max level, the items it fits and its conflicts.
package org.bukkit.enchantments;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's class only names a key and forwards each call to the server's enchantment; this one
 * holds its own level, target and conflicts.
 */
public class EnchantmentWrapper extends Enchantment {
    /** Groups of enchantments that can't be on one item together. */
    private static final List<Set<String>> CONFLICTS = List.of(
            Set.of("PROTECTION_ENVIRONMENTAL", "PROTECTION_FIRE", "PROTECTION_EXPLOSIONS", "PROTECTION_PROJECTILE"),
            Set.of("DAMAGE_ALL", "DAMAGE_UNDEAD", "DAMAGE_ARTHROPODS"), Set.of("DEPTH_STRIDER", "FROST_WALKER"),
            Set.of("SILK_TOUCH", "LOOT_BONUS_BLOCKS"), Set.of("ARROW_INFINITE", "MENDING"), Set.of("RIPTIDE", "LOYALTY"),
            Set.of("RIPTIDE", "CHANNELING"), Set.of("MULTISHOT", "PIERCING"));

    private final String name;
    private final int maxLevel;
    private final String target;

    private EnchantmentWrapper(String key, String name, int maxLevel, String target) {
        super(NamespacedKey.minecraft(key));
        this.name = name;
        this.maxLevel = maxLevel;
        this.target = target;
    }

    static Enchantment vanilla(String key, String name, int maxLevel, String target) {
        Enchantment enchantment = new EnchantmentWrapper(key, name, maxLevel, target);
        registerEnchantment(enchantment);
        return enchantment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    /** As in the game, an enchantment also conflicts with itself. */
    @Override
    public boolean conflictsWith(Enchantment other) {
        if (equals(other)) {
            return true;
        }
        for (Set<String> group : CONFLICTS) {
            if (group.contains(name) && group.contains(other.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canEnchantItem(ItemStack item) {
        // Items are judged only by the suffix of the material name, not by the server's item
        // rules.
        Material type = item.getType();
        String n = type.name();
        boolean armor = n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
        boolean digger = n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_AXE") || n.endsWith("_HOE");
        return switch (target) {
            case "armor" -> armor;
            case "head" -> n.endsWith("_HELMET");
            case "feet" -> n.endsWith("_BOOTS");
            case "wearable" -> armor || type == Material.ELYTRA;
            case "sword" -> n.endsWith("_SWORD");
            case "damage" -> n.endsWith("_SWORD") || n.endsWith("_AXE");
            case "digger" -> digger;
            case "efficiency" -> digger || type == Material.SHEARS;
            case "breakable" -> type.getMaxDurability() > 0;
            default -> n.equals(target);
        };
    }
}
