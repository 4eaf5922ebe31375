package com.gmail.legamemc.enchantgui.inventory;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Base for inventory checks; subclasses share the plugin handle to reach the Magic hook and its
 * enabled flag.
 */
public abstract class CheckInventory {

    protected final EnchantGui plugin;

    public CheckInventory(EnchantGui plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns every single-count, non-wand stack in the player's inventory, in iteration order;
     * enchantability is not checked here.
     */
    public List<ItemStack> getEnchantableItem(Player p) {

        List<ItemStack> itemList = new ArrayList<>();

        for (ItemStack invItem : p.getInventory()) {

            // Skip if invItem is either null or more than 1 in amount
            if (invItem == null || invItem.getAmount() > 1) continue;

            // Skip if Magic is being used and invItem is a wand
            if (plugin.magicAPI && plugin.magic.isWand(invItem)) continue;

            itemList.add(invItem);
        }

        return itemList;
    }
}
