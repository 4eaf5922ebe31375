/*
 * Stores the plugin passed in and offers two methods that take next-page and previous-page items;
 * as written, their bodies do nothing.
 */
package com.gmail.legamemc.enchantgui.gui;

import com.gmail.legamemc.enchantgui.EnchantGui;

import org.bukkit.inventory.ItemStack;

public class SetupButton {

    protected final EnchantGui plugin;

    public SetupButton(EnchantGui plugin) {
        this.plugin = plugin;
    }

    public void setupItemSelectorButtons(ItemStack nextPage, ItemStack previousPage) {

    }

    public void setupEnchantmentSelectorButtons(ItemStack nextPage, ItemStack previousPage) {

    }

}
