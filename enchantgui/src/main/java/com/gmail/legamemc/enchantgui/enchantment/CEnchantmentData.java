/*
 * Adds lore display to a custom enchantment: after the base class applies the enchantment, it
 * writes a gray lore line with the client-side name and formatted level, if the setting for
 * showing custom enchantment names is on.
 */
package com.gmail.legamemc.enchantgui.enchantment;

import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CEnchantmentData extends EnchantmentData {

    public CEnchantmentData (Enchantment enchantment) {
        super(enchantment);
    }

    @Override
    public void enchant(ItemStack itemStack, int level) {
        super.enchant(itemStack, level);

        // After enchant one of custom enchantments, we will add its name and level on lore

        if (Settings.isShowCustomEnchantmentNameOnLore()) {
            // The line for the level below is what an earlier enchant would have written. For
            // example, enchanting level 3 looks for "Name " plus the numeral for 2 and rewrites it
            // with the numeral for 3.
            int previousLevel = level-1;

            String numberFormat = Utils.numberFormat(previousLevel);
            String previousEnchantmentDisplay = getClientSideName() + " " + numberFormat;

            ItemMeta meta = itemStack.getItemMeta();
            List<String> lore = meta.getLore();
            if (lore != null) {
                boolean found = false;

                for (int x = 0; x < lore.size(); x++) {
                    String n = lore.get(x);
                    // Matching uses contains, so colour codes before the name still match. Only
                    // the first matching line is replaced.
                    if (n.contains(previousEnchantmentDisplay)) {
                        found = true;

                        lore.set(x, ChatColor.GRAY + getClientSideName() + " " + Utils.numberFormat(level));
                        break;
                    }
                }
                // With no earlier line found, the new line goes at the top of the lore, ahead of
                // any existing text.
                if (!found)
                    lore.add(0, ChatColor.GRAY + getClientSideName() + " "
                            + Utils.numberFormat(level));
            } else {
                lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + getClientSideName() + " "
                        + Utils.numberFormat(level));
            }
            // getItemMeta hands back a copy to edit, so the lore only reaches the item once
            // setItemMeta writes the meta back.
            meta.setLore(lore);

            itemStack.setItemMeta(meta);
        }
    }
}
