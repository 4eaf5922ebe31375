/*
 * Shows a paged inventory of enchanted books for the item a User has handed in, and charges a
 * book's cost when it is clicked. Each book's lore lists what the next level costs. load must run
 * before the first instance is built, because every instance creates and lays out its inventory
 * from the static size, title, slots and items. update rebuilds the book slots, page buttons and
 * item slot, recording each book's final cost per slot for onClick to pass to User.attemptEnchant.
 * The handed-in item goes back to the player on close, or before the back button switches to the
 * item selector.
 */
package com.gmail.legamemc.enchantgui.gui;

import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.enchantment.Cost;
import com.gmail.legamemc.enchantgui.enchantment.EnchantmentData;
import com.gmail.legamemc.enchantgui.enchantment.level.LevelInformation;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;
import com.gmail.legamemc.enchantgui.manager.EnchantmentManager;
import com.gmail.legamemc.enchantgui.manager.UserManager;
import com.gmail.legamemc.enchantgui.user.User;
import com.gmail.legamemc.enchantgui.utils.ExpUtil;
import com.gmail.legamemc.enchantgui.utils.Logger;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantmentSelector implements EnchantGuiMenu {

    /**
     * The two default page items are read from their slots after the fill and extra items are
     * placed, and are put back when there is no next or previous page.
     */
    private static ItemStack nextPage, previousPage, defaultPreviousPageItem, defaultNextPageItem, fillItem, back;
    private static boolean fillItemEnabled;
    private static List<Integer> enchantmentBookSlots;
    private static List<String> normalLore, maxLevelLore;
    private static int nextPageSlot, previousPageSlot, playerItemSlot, invSize, backSlot;
    private static String invName;
    private static HashMap<Integer, ItemStack> extraItems = new HashMap<>();
    /**
     * Built during construction from the static invSize and invName; Bukkit requires a chest size
     * that is a multiple of 9, from 9 to 54.
     */
    private final Inventory inventory = Bukkit.createInventory(this, invSize, invName);
    private final User user;
    private boolean hasNextPage;
    private boolean backToMenu;
    private boolean updating;
    /**
     * Maps each slot to the cost shown on that slot's book, after extra costs and stack
     * multiplying, so a click charges exactly what the lore displayed.
     */
    private final HashMap<Integer, Cost> cachedCost;

    public static void load(FileConfiguration configuration) {
        // Cleared first so a reload drops extra items whose keys were removed from the config.
        extraItems.clear();
        invName = Utils.color(configuration.getString("Gui-Settings.name"));
        invSize = configuration.getInt("Gui-Settings.size");
        previousPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.previous-page-item"));
        nextPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.next-page-item"));
        fillItem = Utils.buildItem(configuration.getConfigurationSection("FillItem"));
        back = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.back-item"));
        enchantmentBookSlots = configuration.getIntegerList("Gui-Settings.enchantments-slot");
        previousPageSlot = configuration.getInt("Gui-Settings.previous-page-item.slot");
        nextPageSlot = configuration.getInt("Gui-Settings.next-page-item.slot");
        playerItemSlot = configuration.getInt("Gui-Settings.player-item");
        backSlot = configuration.getInt("Gui-Settings.back-item.slot");
        maxLevelLore = configuration.getStringList("Gui-Settings.enchantment-reached-max-level");
        normalLore = configuration.getStringList("Gui-Settings.enchantments-lore");
        fillItemEnabled = configuration.getBoolean("FillItem.enable");
        ConfigurationSection extraItemSection = configuration.getConfigurationSection("Gui");
        if (extraItemSection != null) {
            for (String key : extraItemSection.getKeys(false)) {
                int slot = extraItemSection.getInt(key + ".slot");
                // invSize must be read before this loop. A missing slot key reads as 0. With size
                // 54, slot 54 is logged and skipped while 53 is kept, and negative slots are
                // skipped without a message.
                if (slot >= invSize) {
                    Logger.error("Invalid slot number: " + slot + ". The number cannot greater than inventory size!");
                    continue;
                }
                if(slot < 0)
                    continue;
                extraItems.put(slot, Utils.buildItem(extraItemSection.getConfigurationSection(key)));
            }
        }
    }

    /**
     * Items are layered in order: the fill item on every slot, then extra items, then the back
     * item. update finally overwrites the book slots, page buttons and item slot, so later layers
     * win on shared slots.
     */
    public EnchantmentSelector(User user) {
        this.user = user;
        cachedCost = new HashMap<>();
        // Every new selector opens on page 1, whatever page the User held before.
        user.setCurrentPage(1);
        if (fillItemEnabled) {
            for (int x = 0; x < invSize; x++)
                inventory.setItem(x, fillItem);
        }
        extraItems.forEach(inventory::setItem);
        defaultPreviousPageItem = inventory.getItem(previousPageSlot);
        defaultNextPageItem = inventory.getItem(nextPageSlot);
        inventory.setItem(backSlot, back);
        update();
    }

    @Override
    public void onClick(Player player, int slot, InventoryType inventoryType) {
        // Clicks in the player's own inventory are ignored, as are empty slots and any click while
        // update is rebuilding.
        if (inventoryType.equals(InventoryType.PLAYER))
            return;
        ItemStack clickedItem = inventory.getItem(slot);
        if (clickedItem == null)
            return;
        if (updating)
            return;
        if (enchantmentBookSlots.contains(slot)) {
            // update puts either a book or nothing in every book slot, and empty slots have
            // already returned, so the cast sees a book; only its first stored enchantment is used
            // to look up the EnchantmentData.
            EnchantmentStorageMeta enchantmentStorageMeta = (EnchantmentStorageMeta) clickedItem.getItemMeta();
            EnchantmentData enchantmentData = null;
            for (Enchantment enchantment : enchantmentStorageMeta.getStoredEnchants().keySet()) {
                enchantmentData = EnchantmentManager.getEnchantment(enchantment.getName());
                break;
            }
            if (enchantmentData == null)
                return;
            // A successful enchant rebuilds the page so levels and costs follow the changed item;
            // a failure plays the configured sound and closes the menu if the settings ask for it.
            if (user.attemptEnchant(enchantmentData, cachedCost.get(slot)))
                update();
            else {
                Utils.playSound(player, Settings.getFailedEnchantSound());
                if (Settings.isCloseInventory())
                    player.closeInventory();
            }
        } else if (slot == nextPageSlot && hasNextPage) {
            user.setCurrentPage(user.getCurrentPage() + 1);
            update();
        } else if (slot == previousPageSlot && user.getCurrentPage() != 1) {
            user.setCurrentPage(user.getCurrentPage() - 1);
            update();
        } else if (slot == backSlot) {
            // Set before the item is returned and the inventory closed, so that onClose, if it
            // runs during closeInventory, does not return the item or remove the player a second
            // time.
            backToMenu = true;
            returnItem();
            UserManager.removePlayer(player);
            player.closeInventory();
            Utils.openItemSelectorGui(player);
        }
    }

    @Override
    public void onClose(Player player) {
        if (backToMenu) {
            return;
        }
        returnItem();
        UserManager.removePlayer(player);
        player.updateInventory();
    }

    public Inventory getInventory() {
        return inventory;
    }

    private void returnItem() {
        Player player = user.getPlayer();
        Inventory inv = player.getInventory();
        ItemStack item = user.getItem();
        // firstEmpty returns -1 when no slot is free; the item is then dropped at the player's
        // location instead of being added.
        if (inv.firstEmpty() == -1)
            player.getWorld().dropItem(player.getLocation(), item);
        else
            player.getInventory().addItem(item);
    }

    /**
     * The updating flag is raised for the whole rebuild so onClick ignores clicks meanwhile, and
     * cachedCost is emptied so slots left blank carry no cost.
     */
    private void update() {
        updating = true;
        cachedCost.clear();
        // Pages are counted over the enchantments the item can take now.
        List<EnchantmentData> enchantments = new ArrayList<>();
        for (EnchantmentData enchantmentData : user.getAvailableEnchantments())
            if (enchantmentData.canEnchant(user.getItem()))
                enchantments.add(enchantmentData);
        // With 10 book slots and 23 enchantments, page 2 leaves 23 - 10 = 13 > 10, so there is a
        // next page; page 3 leaves 3, shows list indices 20 to 22 and clears the other 7 slots.
        hasNextPage = enchantments.size() - ((user.getCurrentPage() - 1) * enchantmentBookSlots.size()) > enchantmentBookSlots.size();
        int enchantmentListIndex = (user.getCurrentPage() - 1) * enchantmentBookSlots.size();
        int availableEnchantmentAmount = enchantments.size();
        int index = 0;
        while (index < enchantmentBookSlots.size()) {
            int slot = enchantmentBookSlots.get(index);
            // Book slots past the end of the list are emptied, which also clears books left from a
            // previous page.
            if (enchantmentListIndex >= availableEnchantmentAmount) {
                inventory.setItem(slot, null);
                index++;
                continue;
            }
            EnchantmentData enchantmentData = enchantments.get(enchantmentListIndex++);
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            int currentLevel = enchantmentData.getEnchantmentLevel(user.getItem());
            int nextLevel = enchantmentData.getNextLevel(currentLevel);
            List<String> configLore;
            // At the maximum level, when getNextLevel returns the current level or the item's cap
            // is reached, the book shows the current level with the max-level lore and that
            // level's cost.
            if (currentLevel == nextLevel || currentLevel >= enchantmentData.getMaxLevel(user.getItem())) {
                configLore = new ArrayList<>(maxLevelLore);
                nextLevel = currentLevel;
            } else
                configLore = new ArrayList<>(normalLore);
            // The book is enchanted first, so its meta may already carry lore, to which the config
            // lines are appended; a null lore starts a new list.
            enchantmentData.enchant(book, nextLevel);
            ItemMeta meta = book.getItemMeta();
            List<String> lore = meta.getLore();
            if (lore == null)
                lore = new ArrayList<>();
            LevelInformation levelInformation = enchantmentData.getLevel(nextLevel);
            Cost cost = levelInformation.getCost();
            // Each cost is the level's base plus the user's extra cost; custom economies get one
            // entry per registered economy, keyed by its identity.
            int levelCost = cost.getLevel() + user.getExtraLevelCost();
            int lapisCost = cost.getLapis() + user.getExtraLapisCost();
            int expCost = cost.getExp() + user.getExtraExpCost();
            HashMap<String, Double> customCost = new HashMap<>();
            for (IEconomy economy : EconomyHandler.getEconomyList()) {
                String identity = economy.getIdentity();
                customCost.put(identity, cost.getCustomEconomy(identity) + user.getExtraCustomCost(identity));
            }

            int itemAmount = user.getItem().getAmount();
            // When that setting is on, stacks multiply every cost by the stack size: 3 items at 5
            // levels and 2 lapis charge 15 levels and 6 lapis.
            if (itemAmount > 1 && Settings.isStackedItemPriceMultiply()) {
                levelCost *= itemAmount;
                lapisCost *= itemAmount;
                expCost *= itemAmount;
                for (String key : customCost.keySet())
                    customCost.put(key, customCost.get(key) * itemAmount);
            }

            double moneyCost = 0;
            // The money figure comes from an economy whose identity is exactly "money"; without
            // one it stays 0.
            if (customCost.containsKey("money"))
                moneyCost = customCost.get("money");
            for (String s : configLore) {
                // {MONEY} shows the money cost rounded to two decimals, e.g. 1234.567 gives
                // 1234.57. "{MONEY}" is not part of "{MONEY_FORMATTED}", so replacing it first
                // leaves the formatted placeholder intact.
                String temp = s.replace("{MONEY}", (Math.round(moneyCost * 100.0) / 100.0) + "")
                        .replace("{LEVEL}", levelCost + "")
                        .replace("{LAPIS}", lapisCost + "")
                        .replace("{EXP}", expCost + "")
                        .replace("{MINIMUM_LEVEL}", levelInformation.getMinimumLevel() + "")
                        .replace("{PLAYER_LEVEL}", user.getPlayer().getLevel() + "")
                        .replace("{PLAYER_EXP}", ExpUtil.getTotalExperience(user.getPlayer()) + "")
                        .replace("{MONEY_FORMATTED}", Utils.format(moneyCost));
                for (IEconomy economy : EconomyHandler.getEconomyList()) {
                    // Placeholder names use the identity in upper case, while the cost is looked
                    // up with the identity as registered; for an economy named "money", {MONEY}
                    // was already replaced above with the rounded value.
                    String identity = economy.getIdentity().toUpperCase();
                    double playerBalance = Math.round(economy.getBalance(user.getPlayer()) * 100.0) / 100.0;
                    // The per-economy placeholder shows the cost that a click charges.
                    temp = temp.replace("{" + identity + "}", customCost.get(economy.getIdentity()) + "")
                            .replace("{PLAYER_" + identity + "}", playerBalance + "")
                            .replace("{PLAYER_" + identity + "_FORMATTED}", Utils.format(playerBalance) + "");
                }
                lore.add(Utils.color(temp));
            }
            meta.setDisplayName(ChatColor.YELLOW + enchantmentData.getClientSideName());
            meta.setLore(lore);
            book.setItemMeta(meta);
            inventory.setItem(slot, book);
            // The cached cost holds the unrounded money figure and the multiplied custom map, the
            // same values the lore was built from.
            cachedCost.put(slot, new Cost(moneyCost, levelCost, lapisCost, expCost, customCost));
            index++;
        }

        // Without a next or previous page, the slot gets back whatever was there when the menu was
        // built: a fill item, an extra item or nothing.
        if (hasNextPage) {
            inventory.setItem(nextPageSlot, nextPage);
        } else {
            inventory.setItem(nextPageSlot, defaultNextPageItem);
        }
        if (user.getCurrentPage() != 1) {
            inventory.setItem(previousPageSlot, previousPage);
        } else {
            inventory.setItem(previousPageSlot, defaultPreviousPageItem);
        }
        // The handed-in item is placed in its slot on every rebuild, so the player sees its
        // current enchantments.
        inventory.setItem(playerItemSlot, user.getItem());
        updating = false;
    }

}
