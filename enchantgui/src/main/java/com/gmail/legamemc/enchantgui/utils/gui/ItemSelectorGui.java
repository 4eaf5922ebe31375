/*
 * A paged chest menu in which a user picks one of their items. openGui marks the user as choosing
 * an item, resets them to page 1, opens the inventory built by the inherited basisSetup and fills
 * it. update puts the saved page buttons back and passes the user's available items to the
 * inherited update.
 */
package com.gmail.legamemc.enchantgui.utils.gui;

import com.gmail.legamemc.enchantgui.utils.FileUtils;
import com.gmail.legamemc.enchantgui.utils.User;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemSelectorGui extends GuiSetup {
    private final FileConfiguration configuration;
    private static ItemStack nextPageButton;
    private static ItemStack previousPageButton;

    public ItemSelectorGui() {
        super(FileUtils.getItemSelectorData());
        this.configuration = FileUtils.getItemSelectorData();
    }

    public void openGui(User user) {
        user.setSelectingItem(true);
        user.setSelectingEnchantment(false);
        user.setCurrentPage(1);
        Inventory inv = basisSetup(user);
        nextPageButton = inv.getItem(getNextPageButtonSlot());
        previousPageButton = inv.getItem(getPreviousPageButtonSlot());
        user.getPlayer().openInventory(inv);
        update(user);
    }

    public void update(User user) {
        user.getPlayer().getOpenInventory().setItem(getNextPageButtonSlot(), nextPageButton);
        user.getPlayer().getOpenInventory().setItem(getPreviousPageButtonSlot(), previousPageButton);
        // The item slots come from the Gui-Settings.player-items list in the item selector
        // configuration.
        super.update(user, configuration.getIntegerList("Gui-Settings.player-items"), user.getAvailableItemStack());
    }
}
