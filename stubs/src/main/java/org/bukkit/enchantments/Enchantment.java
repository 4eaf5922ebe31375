// Part of the stand-in game server: an enchantment, the vanilla ones of a 1.16 server, and the registry of all.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's constants are bare wrappers holding only a key, filled in when the server registers its
 * enchantments; here each constant carries its own level and target and registers itself when the
 * class loads.
 */
public abstract class Enchantment {
    /**
     * Bukkit keeps two hash maps, by key and by name, so its values() has no set order; this
     * single map keeps registration order.
     */
    private static final Map<NamespacedKey, Enchantment> REGISTRY = new LinkedHashMap<>();

    // Targets: armor, head, feet, wearable, sword, damage (swords and axes), digger, efficiency (diggers and
    // shears), breakable (anything with durability), or the one material named.
    public static final Enchantment PROTECTION_ENVIRONMENTAL = EnchantmentWrapper.vanilla("protection", "PROTECTION_ENVIRONMENTAL", 4, "armor");
    public static final Enchantment PROTECTION_FIRE = EnchantmentWrapper.vanilla("fire_protection", "PROTECTION_FIRE", 4, "armor");
    public static final Enchantment PROTECTION_FALL = EnchantmentWrapper.vanilla("feather_falling", "PROTECTION_FALL", 4, "feet");
    public static final Enchantment PROTECTION_EXPLOSIONS = EnchantmentWrapper.vanilla("blast_protection", "PROTECTION_EXPLOSIONS", 4, "armor");
    public static final Enchantment PROTECTION_PROJECTILE = EnchantmentWrapper.vanilla("projectile_protection", "PROTECTION_PROJECTILE", 4, "armor");
    public static final Enchantment OXYGEN = EnchantmentWrapper.vanilla("respiration", "OXYGEN", 3, "head");
    public static final Enchantment WATER_WORKER = EnchantmentWrapper.vanilla("aqua_affinity", "WATER_WORKER", 1, "head");
    public static final Enchantment THORNS = EnchantmentWrapper.vanilla("thorns", "THORNS", 3, "armor");
    public static final Enchantment DEPTH_STRIDER = EnchantmentWrapper.vanilla("depth_strider", "DEPTH_STRIDER", 3, "feet");
    public static final Enchantment FROST_WALKER = EnchantmentWrapper.vanilla("frost_walker", "FROST_WALKER", 2, "feet");
    public static final Enchantment BINDING_CURSE = EnchantmentWrapper.vanilla("binding_curse", "BINDING_CURSE", 1, "wearable");
    public static final Enchantment DAMAGE_ALL = EnchantmentWrapper.vanilla("sharpness", "DAMAGE_ALL", 5, "damage");
    public static final Enchantment DAMAGE_UNDEAD = EnchantmentWrapper.vanilla("smite", "DAMAGE_UNDEAD", 5, "damage");
    public static final Enchantment DAMAGE_ARTHROPODS = EnchantmentWrapper.vanilla("bane_of_arthropods", "DAMAGE_ARTHROPODS", 5, "damage");
    public static final Enchantment KNOCKBACK = EnchantmentWrapper.vanilla("knockback", "KNOCKBACK", 2, "sword");
    public static final Enchantment FIRE_ASPECT = EnchantmentWrapper.vanilla("fire_aspect", "FIRE_ASPECT", 2, "sword");
    public static final Enchantment LOOT_BONUS_MOBS = EnchantmentWrapper.vanilla("looting", "LOOT_BONUS_MOBS", 3, "sword");
    public static final Enchantment SWEEPING_EDGE = EnchantmentWrapper.vanilla("sweeping", "SWEEPING_EDGE", 3, "sword");
    public static final Enchantment DIG_SPEED = EnchantmentWrapper.vanilla("efficiency", "DIG_SPEED", 5, "efficiency");
    public static final Enchantment SILK_TOUCH = EnchantmentWrapper.vanilla("silk_touch", "SILK_TOUCH", 1, "digger");
    public static final Enchantment DURABILITY = EnchantmentWrapper.vanilla("unbreaking", "DURABILITY", 3, "breakable");
    public static final Enchantment LOOT_BONUS_BLOCKS = EnchantmentWrapper.vanilla("fortune", "LOOT_BONUS_BLOCKS", 3, "digger");
    public static final Enchantment ARROW_DAMAGE = EnchantmentWrapper.vanilla("power", "ARROW_DAMAGE", 5, "BOW");
    public static final Enchantment ARROW_KNOCKBACK = EnchantmentWrapper.vanilla("punch", "ARROW_KNOCKBACK", 2, "BOW");
    public static final Enchantment ARROW_FIRE = EnchantmentWrapper.vanilla("flame", "ARROW_FIRE", 1, "BOW");
    public static final Enchantment ARROW_INFINITE = EnchantmentWrapper.vanilla("infinity", "ARROW_INFINITE", 1, "BOW");
    public static final Enchantment LUCK = EnchantmentWrapper.vanilla("luck_of_the_sea", "LUCK", 3, "FISHING_ROD");
    public static final Enchantment LURE = EnchantmentWrapper.vanilla("lure", "LURE", 3, "FISHING_ROD");
    public static final Enchantment LOYALTY = EnchantmentWrapper.vanilla("loyalty", "LOYALTY", 3, "TRIDENT");
    public static final Enchantment IMPALING = EnchantmentWrapper.vanilla("impaling", "IMPALING", 5, "TRIDENT");
    public static final Enchantment RIPTIDE = EnchantmentWrapper.vanilla("riptide", "RIPTIDE", 3, "TRIDENT");
    public static final Enchantment CHANNELING = EnchantmentWrapper.vanilla("channeling", "CHANNELING", 1, "TRIDENT");
    public static final Enchantment MULTISHOT = EnchantmentWrapper.vanilla("multishot", "MULTISHOT", 1, "CROSSBOW");
    public static final Enchantment QUICK_CHARGE = EnchantmentWrapper.vanilla("quick_charge", "QUICK_CHARGE", 3, "CROSSBOW");
    public static final Enchantment PIERCING = EnchantmentWrapper.vanilla("piercing", "PIERCING", 4, "CROSSBOW");
    public static final Enchantment MENDING = EnchantmentWrapper.vanilla("mending", "MENDING", 1, "breakable");
    public static final Enchantment VANISHING_CURSE = EnchantmentWrapper.vanilla("vanishing_curse", "VANISHING_CURSE", 1, "breakable");
    public static final Enchantment SOUL_SPEED = EnchantmentWrapper.vanilla("soul_speed", "SOUL_SPEED", 3, "feet");

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public abstract String getName();

    public abstract int getMaxLevel();

    public abstract boolean conflictsWith(Enchantment other);

    public abstract boolean canEnchantItem(ItemStack item);

    @Override
    public boolean equals(Object other) {
        return other instanceof Enchantment o && key.equals(o.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        // Bukkit formats this as Enchantment[key, name]; this stub gives the bare name, or the key
        // when the name is null.
        return getName() != null ? getName() : key.toString();
    }

    /** Every registered enchantment, vanilla ones first. */
    public static synchronized Enchantment[] values() {
        return REGISTRY.values().toArray(new Enchantment[0]);
    }

    /** The enchantment with this exact Bukkit name, e.g. DAMAGE_ALL, or null. */
    public static synchronized Enchantment getByName(String name) {
        for (Enchantment enchantment : REGISTRY.values()) {
            if (name != null && name.equals(enchantment.getName())) {
                return enchantment;
            }
        }
        return null;
    }

    /** Adds an enchantment, e.g. a plug-in's custom one; a key registered already is refused. */
    public static synchronized void registerEnchantment(Enchantment enchantment) {
        // Bukkit also refuses a name already registered, and throws IllegalStateException once the
        // server stops accepting registrations; this stub checks only the key and accepts at any
        // time.
        if (REGISTRY.putIfAbsent(enchantment.getKey(), enchantment) != null) {
            throw new IllegalArgumentException("Enchantment " + enchantment.getKey() + " is already registered");
        }
    }
}
