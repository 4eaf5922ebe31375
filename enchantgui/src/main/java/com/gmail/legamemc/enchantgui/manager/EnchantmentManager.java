/*
 * Keeps a static registry of the server's enchantments that loaded, keyed by the name Utils gives
 * each one, and answers lookups from it. loadEnchantments rebuilds the map from scratch. It wraps
 * names VanillaEnchantment recognises in EnchantmentData and all others in CEnchantmentData, and
 * skips any whose name is null or whose data reports a failed load. The getters return nothing
 * until it has run.
 */
package com.gmail.legamemc.enchantgui.manager;

import com.gmail.legamemc.enchantgui.enchantment.CEnchantmentData;
import com.gmail.legamemc.enchantgui.enchantment.EnchantmentData;
import com.gmail.legamemc.enchantgui.enchantment.VanillaEnchantment;
import com.gmail.legamemc.enchantgui.utils.Logger;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentWrapper;

public class EnchantmentManager {

    private static final HashMap<String, EnchantmentData> enchantments = new HashMap<>();

    /**
     * Tries an exact key match first, then a case-insensitive scan over every key, so "sharpness"
     * finds a key "SHARPNESS"; returns null when neither matches.
     */
    public static EnchantmentData getEnchantment(String name) {
        if (enchantments.containsKey(name)) {
            return enchantments.get(name);
        }

        for (String enchantmentName : enchantments.keySet()) {
            if (enchantmentName.equalsIgnoreCase(name)) {
                return enchantments.get(enchantmentName);
            }
        }

        return null;
    }

    /**
     * Returns the map's live view rather than a copy, so a later loadEnchantments changes what an
     * earlier caller iterates.
     */
    public static Collection<EnchantmentData> getEnchantments() {
        return enchantments.values();
    }

    public static void loadEnchantments() {
        enchantments.clear();

        for (Enchantment enchantment : EnchantmentWrapper.values()) {
            String name = Utils.getEnchantmentName(enchantment);
            if (name == null) {
                Logger.error("Failed to load " + enchantment + ": Name cannot be null!");
                continue;
            }
            EnchantmentData enchantmentData;
            if (VanillaEnchantment.isVanillaEnchantment(name)) {
                enchantmentData = new EnchantmentData(enchantment);
            } else {
                enchantmentData = new CEnchantmentData(enchantment);
            }
            if (enchantmentData.isFailedToLoad()) {
                continue;
            }
            enchantments.put(name, enchantmentData);
        }
    }

    public static int getSize() {
        return enchantments.size();
    }

    public static Set<String> getEnchantmentNames() {
        return enchantments.keySet();
    }

}
