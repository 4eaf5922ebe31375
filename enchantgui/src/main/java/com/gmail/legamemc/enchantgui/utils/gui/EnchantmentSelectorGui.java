/*
 * A chest menu that lists enchanted books for the enchantments a user can apply to their chosen
 * item, each carrying the cost of the next level. openGui marks the user as choosing an
 * enchantment, builds the inventory through the inherited basisSetup, keeps its page buttons in
 * static fields and opens it. update then builds one book per allowed enchantment, records its
 * cost in the user's updated costs, and hands the books and the configured slots to the inherited
 * update.
 */
package com.gmail.legamemc.enchantgui.utils.gui;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.utils.Cost;
import com.gmail.legamemc.enchantgui.utils.FileUtils;
import com.gmail.legamemc.enchantgui.utils.User;
import com.gmail.legamemc.enchantgui.utils.Utils;
import com.gmail.legamemc.enchantgui.enchantment.VanillaEnchantment;
import com.gmail.legamemc.enchantgui.utils.enchantment.EnchantmentSettings;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantmentSelectorGui extends GuiSetup {
    private final FileConfiguration configuration;
    private static ItemStack nextPageButton;
    private static ItemStack previousPageButton;

    public EnchantmentSelectorGui() {
        super(FileUtils.getEnchantmentSelectorData());
        configuration = FileUtils.getEnchantmentSelectorData();
    }

    public void openGui(User user) {
        user.setSelectingItem(false);
        user.setSelectingEnchantment(true);
        user.setCurrentPage(1);
        Inventory inv = basisSetup(user);
        // The buttons are taken from the freshly built inventory so that every later update can
        // put them back in their slots.
        nextPageButton = inv.getItem(getNextPageButtonSlot());
        previousPageButton = inv.getItem(getPreviousPageButtonSlot());
        user.getPlayer().openInventory(inv);
        update(user);
        user.setInventoryChangedBySystem(false);
    }

    public void update(User user) {
        InventoryView view = user.getPlayer().getOpenInventory();
        List<ItemStack> books = new ArrayList<>();
        for (Enchantment enc : user.getAvailableEnchantment()) {
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            EnchantmentSettings es = EnchantGui.getInstance().getEnchantmentsSettings().get(enc);

            // An enchantment is skipped when the item's material name, such as DIAMOND_SWORD, is
            // on its blacklist.
            if (es.getBlacklistedItems().contains(user.getItem().getType().toString())) continue;
            boolean isContain = false;
            // If any enchantment already on the item is on this enchantment's blacklist, no book
            // is made for it.
            for (Enchantment itemEnchantment : user.getItem().getEnchantments().keySet()) {
                if (es.getBlacklistedEnchantments().contains(itemEnchantment.getName())) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) continue;

            int nextLevel = getNextLevel(user.getItem(), es);
            Cost cost = es.getCost(nextLevel);
            // When no cost is set for the next level, the cost of the maximum level is used
            // instead.
            if (cost == null) cost = es.getCost(es.getMaxLevel());

            double money = cost.getMoney();
            int level = cost.getLevel();
            int lapis = cost.getLapis();
            // Enchantments already on the item that are marked as multiple add their scaled cost
            for (Enchantment playerItemEnchantment : user.getItem().getEnchantments().keySet()) {
                EnchantmentSettings itemEnchantmentSettings = EnchantGui.getInstance().getEnchantmentsSettings()
                        .get(playerItemEnchantment);
                if (!itemEnchantmentSettings.isMultiple()) continue;
                Cost itemCost = itemEnchantmentSettings.getCost(
                        user.getItem().getEnchantmentLevel(playerItemEnchantment));
                if (itemCost == null) itemCost = itemEnchantmentSettings.getCost(itemEnchantmentSettings.getMaxLevel());
                money += itemCost.getMoney() * itemEnchantmentSettings.getMoneyMultiple();
                level += itemCost.getLevel() * itemEnchantmentSettings.getLevelMultiple();
                lapis += itemCost.getLapis() * itemEnchantmentSettings.getLapisMultiple();
            }
            // The total is stored by enchantment, so each update overwrites the cost from the
            // previous one.
            user.getUpdatedCosts().put(enc, new Cost(money, level, lapis));
            EnchantmentStorageMeta enchantmentStorageMeta = (EnchantmentStorageMeta) book.getItemMeta();
            enchantmentStorageMeta.addStoredEnchant(enc, nextLevel, true);
            enchantmentStorageMeta.setDisplayName(ChatColor.YELLOW +
                    EnchantGui.getInstance().getEnchantmentsSettings().get(enc).getClientName());

            List<String> configLore;
            // getNextLevel returns the current level when the item is already at the maximum, so
            // an equal level means the max-level lore is shown.
            if (user.getItem().getEnchantmentLevel(enc) >= nextLevel) {
                configLore = configuration.getStringList("Gui-Settings.enchantment-reached-max-level");
            } else {
                configLore = configuration.getStringList("Gui-Settings.enchantments-lore");
            }
            List<String> lore = new ArrayList<>();

            // Only non-vanilla enchantments get a name-and-level line written into the lore by
            // this code.
            if (!VanillaEnchantment.isVanillaEnchantment(enc.getName()))
                lore.add(ChatColor.GRAY + es.getClientName() + " " + Utils.numberFormat(nextLevel));
            for (String n : configLore) {
                // Amounts are rounded to two decimals: 12.345 becomes 1234.5, rounds to 1235, and
                // shows as 12.35.
                lore.add(Utils.color(n.replace("{MONEY}", Math.round(money * 100.0) / 100.0 + "")
                        .replace("{LEVEL}", level + "").replace("{LAPIS}", lapis + "")
                        .replace("{PLAYER_MONEY}", (Math.round(EnchantGui.getInstance().getPlayerMoney(user.getPlayer())
                                * 100.0) / 100.0) + "").replace("{PLAYER_LEVEL}", user.getPlayer().getLevel() + "")));
            }
            book.setItemMeta(enchantmentStorageMeta);

            books.add(book);
            // The lore is set through another get and set on the same book object that is already
            // in the list, so the listed book carries it.
            ItemMeta meta = book.getItemMeta();
            meta.setLore(lore);
            book.setItemMeta(meta);
        }

        user.getPlayer().getOpenInventory().setItem(getNextPageButtonSlot(), nextPageButton);
        user.getPlayer().getOpenInventory().setItem(getPreviousPageButtonSlot(), previousPageButton);
        // The player's item is shown in the configured slot on every update.
        view.setItem(configuration.getInt("Gui-Settings.player-item"), user.getItem());
        super.update(user, configuration.getIntegerList("Gui-Settings.enchantments-slot"), books);
    }

    // Level the enchantment would get next, capped at the configured maximum
    private int getNextLevel(ItemStack item, EnchantmentSettings es) {
        Enchantment enchantment = es.getEnchantment();
        if (item.getItemMeta().hasEnchant(enchantment)) {
            int i = item.getEnchantmentLevel(enchantment) + 1;
            // With a maximum of 3 and the item at level 3, i is 4, so 3 is returned. An item
            // without the enchantment gets 1.
            if (i > es.getMaxLevel()) {
                return i - 1;
            } else {
                return i;
            }
        } else return 1;
    }
}
