/*
 * Shows one user's enchantable items as a paged chest menu and hands a chosen item on to the
 * enchantment menu. load() reads the menu layout from configuration into static fields that every
 * instance shares, so it must run before any ItemSelector is built. Each instance fills its own
 * inventory with the fill item, then the extra items, and lets update() place the page buttons and
 * the items for the user's current page. onClick changes pages or takes the clicked item out of
 * the player's inventory and opens an EnchantmentSelector. onClose ends the user's session unless
 * this class itself caused the close.
 */
package com.gmail.legamemc.enchantgui.gui;

import com.gmail.legamemc.enchantgui.manager.UserManager;
import com.gmail.legamemc.enchantgui.user.User;
import com.gmail.legamemc.enchantgui.utils.Logger;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemSelector implements EnchantGuiMenu {
    private static ItemStack previousPage;
    private static ItemStack nextPage;
    private static ItemStack fillItem;
    private static boolean fillItemEnabled;
    private static String invName;
    private static int invSize;
    private static int previousPageSlot;
    private static int nextPageSlot;
    /**
     * Decorative items keyed by slot; cleared on each load() so a reload drops entries that were
     * removed from the configuration.
     */
    private static final HashMap<Integer, ItemStack> extraItems = new HashMap<>();
    private static List<Integer> itemSlots;

    public static void load(FileConfiguration configuration) {
        ItemSelector.extraItems.clear();
        invName = Utils.color(configuration.getString("Gui-Settings.name"));
        invSize = configuration.getInt("Gui-Settings.size");
        previousPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.previous-page-item"));
        nextPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.next-page-item"));
        fillItem = Utils.buildItem(configuration.getConfigurationSection("FillItem"));
        itemSlots = configuration.getIntegerList("Gui-Settings.player-items");
        previousPageSlot = configuration.getInt("Gui-Settings.previous-page-item.slot");
        nextPageSlot = configuration.getInt("Gui-Settings.next-page-item.slot");
        fillItemEnabled = configuration.getBoolean("FillItem.enable");
        ConfigurationSection extraItemSection = configuration.getConfigurationSection("Gui");
        if (extraItemSection != null)
            for (String key : extraItemSection.getKeys(false)) {
                int slot = extraItemSection.getInt(key + ".slot");
                // Only the upper bound is checked: with a size of 27, slot 27 is logged and
                // skipped, and slot 26 is accepted.
                if (slot >= invSize) {
                    Logger.error("Invalid slot number: " + slot + ". The number cannot greater than inventory size!");
                    continue;
                }
                // Two keys with the same slot leave only the later item, since put replaces the
                // earlier one.
                extraItems.put(slot, Utils.buildItem(extraItemSection.getConfigurationSection(key)));
            }
    }

    private final Inventory inventory;

    private final User user;
    private boolean hasNextPage;
    /**
     * Holds whatever the fill and extra items put in the button slot, so update() can restore it
     * when there is no page in that direction.
     */
    private ItemStack previousPageItem;
    private ItemStack nextPageItem;
    private boolean closedBySystem;

    public ItemSelector(User user) {
        inventory = Bukkit.createInventory(this, invSize, invName);
        this.user = user;
        // The fill runs first so the extra items placed next overwrite it in their slots.
        if (fillItemEnabled)
            for (int x = 0; x < invSize; x++) {
                inventory.setItem(x, fillItem);
            }
        extraItems.forEach(inventory::setItem);
        // Read before update() places any arrows, so these hold the background under each button
        // rather than the button itself.
        previousPageItem = inventory.getItem(previousPageSlot);
        nextPageItem = inventory.getItem(nextPageSlot);
        update();
    }

    @Override
    public void onClick(Player player, int slot, InventoryType inventoryType) {
        // Clicks in the player's own lower inventory do nothing.
        if (inventoryType.equals(InventoryType.PLAYER)) return;
        if (itemSlots.contains(slot)) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) return;
            // The stack must still be in the user's list, matched by equals; otherwise the click
            // is ignored.
            if (!user.getEnchantableItems().contains(item)) return;
            // Remove item from player inventory
            boolean itemFound = false;
            // k follows the slot index, because iterating the inventory yields stacks but not
            // their slots; only the first equal stack is removed.
            int k = -1;
            for (ItemStack pItem : player.getInventory()) {
                k++;
                if (pItem == null) continue;
                if (pItem.equals(item)) {
                    itemFound = true;
                    player.getInventory().setItem(k, null);
                    break;
                }
            }
            // If no equal stack is left in the player's inventory, the menu stays open and the
            // user is unchanged.
            if (!itemFound) return;
            user.setItem(item, false);
            // Set before opening the next menu, because opening it closes this one, and onClose
            // would otherwise remove the user's session.
            closedBySystem = true;
            EnchantmentSelector enchantmentSelector = new EnchantmentSelector(user);
            player.openInventory(enchantmentSelector.getInventory());
        } else if (slot == previousPageSlot && user.getCurrentPage() != 1) {
            user.setCurrentPage(user.getCurrentPage() - 1);
            update();
        } else if (slot == nextPageSlot && hasNextPage) {
            user.setCurrentPage(user.getCurrentPage() + 1);
            update();
        }
    }

    @Override
    public void onClose(Player player) {
        // Only a close made by the player ends the session; a switch to the enchantment menu keeps
        // it.
        if (!closedBySystem)
            UserManager.removePlayer(player);
        player.updateInventory();
    }

    public Inventory getInventory() {
        return inventory;
    }

    private void update() {
        // Items remain after this page when the count exceeds page times slots per page: with 20
        // items and 9 slots, page 2 gives 20 - 18 = 2, so a next page exists, while page 3 gives
        // 20 - 27 = -7, so none does.
        hasNextPage = (user.getEnchantableItems().size() - user.getCurrentPage() * itemSlots.size()) > 0;
        if (hasNextPage) {
            inventory.setItem(nextPageSlot, nextPage);
        } else {
            inventory.setItem(nextPageSlot, nextPageItem);
        }
        if (user.getCurrentPage() != 1) {
            inventory.setItem(previousPageSlot, previousPage);
        } else {
            inventory.setItem(previousPageSlot, previousPageItem);
        }
        // Items
        for (int x = 0; x < itemSlots.size(); x++) {
            // Index of the item for slot x on this page: with 9 slots on page 2, x = 0 maps to
            // item 9.
            int k = x + (user.getCurrentPage() - 1) * itemSlots.size();
            if (k >= user.getEnchantableItems().size()) {
                // Slots past the end of the list are emptied, so items from the previous page
                // don't linger.
                inventory.setItem(itemSlots.get(x), null);
            } else {
                inventory.setItem(itemSlots.get(x), user.getEnchantableItems().get(k));
            }
        }
        user.getPlayer().updateInventory();
    }
}
