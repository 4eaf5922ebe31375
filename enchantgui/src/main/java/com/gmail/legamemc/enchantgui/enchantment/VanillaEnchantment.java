/*
 * Maps each vanilla enchantment's Bukkit constant to the text the client displays, and tells
 * whether a given string is one of those constants. Lookups match the constant names, never the
 * client names, so callers must pass the server-side spelling.
 */
package com.gmail.legamemc.enchantgui.enchantment;

/**
 * The vanilla enchantments under their server-side (Bukkit) names, each with the name the client
 * shows.
 */
public enum VanillaEnchantment {
    PROTECTION_ENVIRONMENTAL("Protection"),
    PROTECTION_FIRE("Fire Protection"),
    PROTECTION_FALL("Feather Falling"),
    PROTECTION_EXPLOSIONS("Blast Protection"),
    PROTECTION_PROJECTILE("Projectile Protection"),
    OXYGEN("Respiration"),
    WATER_WORKER("Aqua Affinity"),
    THORNS("Thorns"),
    DEPTH_STRIDER("Depth Strider"),
    FROST_WALKER("Frost Walker"),
    BINDING_CURSE("Curse of Binding"),
    DAMAGE_ALL("Sharpness"),
    DAMAGE_UNDEAD("Smite"),
    DAMAGE_ARTHROPODS("Bane of Arthropods"),
    KNOCKBACK("Knockback"),
    FIRE_ASPECT("Fire Aspect"),
    LOOT_BONUS_MOBS("Looting"),
    SWEEPING_EDGE("Sweeping Edge"),
    DIG_SPEED("Efficiency"),
    SILK_TOUCH("Silk Touch"),
    DURABILITY("Unbreaking"),
    LOOT_BONUS_BLOCKS("Fortune"),
    ARROW_DAMAGE("Power"),
    ARROW_KNOCKBACK("Punch"),
    ARROW_FIRE("Flame"),
    ARROW_INFINITE("Infinity"),
    LUCK("Luck of the Sea"),
    LURE("Lure"),
    LOYALTY("Loyalty"),
    IMPALING("Impaling"),
    RIPTIDE("Riptide"),
    CHANNELING("Channeling"),
    MULTISHOT("Multishot"),
    QUICK_CHARGE("Quick Charge"),
    PIERCING("Piercing"),
    MENDING("Mending"),
    VANISHING_CURSE("Curse of Vanishing"),
    SOUL_SPEED("Soul Speed");

    /**
     * Only getClientName returns this; isVanillaEnchantment ignores it.
     */
    private final String clientName;

    VanillaEnchantment(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Scans all 38 constants in order and compares name() case-sensitively. DAMAGE_ALL gives true,
     * but Sharpness or damage_all give false. A null argument also gives false, because
     * equals(null) is false.
     */
    public static boolean isVanillaEnchantment(String serverSideName) {
        for (VanillaEnchantment enchantment : values()) {
            if (enchantment.name().equals(serverSideName)) {
                return true;
            }
        }
        return false;
    }
}
