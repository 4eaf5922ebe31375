/*
 * Shows an enchanting menu for one player's chosen item, where each page lists enchanted books for
 * the enchantments the user can add, priced and labelled from config. The static layout read by
 * load is shared by every instance and must be set before one is built. The constructor lays out
 * the fill, extra and back items, then update draws the current page. A click either applies a
 * book's enchantment through the User, turns the page, or returns the item and reopens the item
 * menu. Closing the menu any other way gives the item back.
 */
package com.gmail.legamemc.enchantgui.utils.gui;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.utils.Cost;
import com.gmail.legamemc.enchantgui.utils.User;
import com.gmail.legamemc.enchantgui.utils.UserManager;
import com.gmail.legamemc.enchantgui.utils.Utils;
import com.gmail.legamemc.enchantgui.enchantment.VanillaEnchantment;
import com.gmail.legamemc.enchantgui.utils.enchantment.EnchantmentSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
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
     * Layout read by load and shared by every menu, except the two filler fields, which hold
     * whatever a constructor found under the arrow slots.
     */
    private static ItemStack nextPage, previousPage, previousPageFiller,
            nextPageFiller, fillItem, back;
    private static List<Integer> enchantmentBookSlots;
    private static List<String> normalLore, maxLevelLore;
    private static int nextPageSlot, previousPageSlot, playerItemSlot,
            invSize, backSlot;
    private static String invName;
    /**
     * Decorative items keyed by slot, so a later config key with the same slot replaces an earlier
     * one.
     */
    private static HashMap<Integer, ItemStack> extraItems = new HashMap<>();
    private final Inventory inventory;
    private final User user;
    private boolean hasNextPage;
    /**
     * Set by the back button so that onClose skips handing back the item, which the back branch
     * has already returned.
     */
    private boolean backToMenu;
    /**
     * Enchantment of the last book click, paired with cacheLevel; a repeat click on the same
     * enchantment skips the permission scan and reuses that level.
     */
    private Enchantment cacheEnchantment;

    /**
     * Reads the menu layout from config; extraItems is cleared first so slots from an earlier load
     * do not linger.
     */
    public static void load (FileConfiguration configuration) {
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


        // Each key under Gui becomes an item placed at the slot given by its own slot value.
        for (String key : configuration.getConfigurationSection("Gui").getKeys(false))extraItems.put(configuration.getInt("Gui."+key+".slot"), Utils.buildItem(configuration.getConfigurationSection("Gui."+key)));
    }


    public EnchantmentSelector (User user) {
        this.inventory = Bukkit.createInventory(this, invSize, invName);
        this.user = user;

        // Every slot starts as the fill item, then the extras overwrite their slots and the back
        // item is placed last, so it wins any shared slot.
        for (int x = 0;x< invSize;x++)inventory.setItem(x, fillItem);
        extraItems.forEach(inventory::setItem);
        // The arrow slots' contents at this point are kept so that update can restore them
        // whenever an arrow is hidden.
        previousPageFiller = inventory.getItem(previousPageSlot);
        nextPageFiller = inventory.getItem(nextPageSlot);

        inventory.setItem(backSlot, back);
        update();
    }

    private int cacheLevel = 0;

    public void onClick(Player p,int slot,InventoryType inventoryType) {
        // Clicks in the player's own inventory are ignored, because slot numbers here refer to
        // this menu.
        if (inventoryType.equals(InventoryType.PLAYER)) return;
        ItemStack clickedItem = inventory.getItem(slot);
        if (clickedItem == null) return;
        // Books are checked before the arrow and back slots.
        if (clickedItem.getType().equals(Material.ENCHANTED_BOOK)) {
            EnchantmentStorageMeta enchantmentStorageMeta = (EnchantmentStorageMeta) clickedItem.getItemMeta();
            for (Enchantment enchantment : enchantmentStorageMeta.getStoredEnchants().keySet()) {
                if (cacheEnchantment != null && cacheEnchantment.equals(enchantment)) continue;
                cacheEnchantment = enchantment;
                // highest level the player is permitted to apply, 0 if none
                for (int x = EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment).getMaxLevel(); x > 0; x--) {
                    // For a max level of 3, the nodes ending in .3, then .2, then .1 are tried,
                    // and the first one the player holds sets the level.
                    if (p.hasPermission("enchantgui.enchantment." + enchantment.getName() + "." + x)) {
                        cacheLevel = x;
                        break;
                    }
                    cacheLevel = 0;
                }

            }
            // The page is redrawn only when processEnchant returns true.
            if (user.processEnchant(enchantmentStorageMeta,cacheLevel))update();
        } else if (slot == nextPageSlot && hasNextPage) {
            user.setCurrentPage(user.getCurrentPage() + 1);
            update();
        } else if (slot == previousPageSlot && user.getCurrentPage() != 1) {
            user.setCurrentPage(user.getCurrentPage()-1);
            update();
        }else if (slot == backSlot) {
            backToMenu = true;
            // A full inventory (firstEmpty gives -1) makes the item drop at the player's location
            // instead.
            if (p.getInventory().firstEmpty() == -1) {
                p.getWorld().dropItem(p.getLocation(), user.getItem());
            }else p.getInventory().addItem(user.getItem());
            // The user is removed from the manager, and the item menu gets a new User rather than
            // this one.
            UserManager.removePlayer(p);
            ItemSelector itemSelector = new ItemSelector(new User(p));
            p.openInventory(itemSelector.getInventory());
        }
    }

    public void onClose(Player p) {
        // After the back button the item has already been returned.
        if (backToMenu)return;
        Inventory inv = p.getInventory();
        // The item is read from the UserManager entry for the player, so that entry must still
        // exist when the menu closes.
        ItemStack item = UserManager.getPlayer(p).getItem();
        if (inv.firstEmpty() == -1) {
            p.getWorld().dropItem(p.getLocation(), item);
        }else p.getInventory().addItem(item);
        UserManager.removePlayer(p);
        p.updateInventory();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    private void update() {
        // True when more enchantments remain than this page's slots hold. With 30 available and 28
        // slots, page 1 gives 30 > 28 and shows next, while page 2 gives 2 > 28 and hides it.
        hasNextPage = user.getAvailableEnchantment().size()-(user.getCurrentPage()-1)*enchantmentBookSlots.size() > enchantmentBookSlots.size();
        for (int x = 0;x<enchantmentBookSlots.size();x++) {
            // Index into the available list; on page 2 with 28 slots, slot position 0 maps to
            // element 28.
            int element = x+(user.getCurrentPage()-1)*enchantmentBookSlots.size();
            // Slots past the end of the list are emptied.
            if (element>=user.getAvailableEnchantment().size())inventory.setItem(enchantmentBookSlots.get(x), null);
            else {

                Enchantment currentEnchantment = user.getAvailableEnchantment().get(element);
                ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
                EnchantGui plugin = EnchantGui.getInstance();
                EnchantmentSettings es = plugin.getEnchantmentsSettings().get(currentEnchantment);


                // A skipped slot is cleared, so no book of an earlier update stays in it.
                if (es.getBlacklistedItems().contains(user.getItem().getType().toString())) {
                    inventory.setItem(enchantmentBookSlots.get(x), null);
                    continue;
                }
                boolean containBlackListedEnchantment = false;
                for (Enchantment itemEnchantment : user.getItem().getEnchantments().keySet()) {
                    // Enchantments are compared by name against this enchantment's blacklist, and
                    // one match hides the book.
                    if (es.getBlacklistedEnchantments().contains(itemEnchantment.getName())) {
                        containBlackListedEnchantment = true;
                        break;
                    }
                }
                if (containBlackListedEnchantment) {
                    inventory.setItem(enchantmentBookSlots.get(x), null);
                    continue;
                }

                // The next level is the item's current level plus one, held at the max.
                int nextLevel = getNextLevel(user.getItem(), es);
                Cost cost = es.getCost(nextLevel);
                // A level with no cost of its own falls back to the cost of the max level.
                if (cost == null) {
                    cost = es.getCost(es.getMaxLevel());
                }
                double money = cost.getMoney();
                int level = cost.getLevel();
                int lapis = cost.getLapis();
                // With multi-price on, every part scales by stack size, so a cost of 10 money on a
                // stack of 3 shows 30.
                if (plugin.getConfig().getBoolean("stacked-item.multi-price")) {
                    int amount = user.getItem().getAmount();
                    money *= amount;
                    level *= amount;
                    lapis *= amount;
                }

                // Each existing enchantment flagged as multiple adds its own cost at its current
                // level times its per-resource multiplier; for example, an existing enchantment
                // costing 20 money with a money multiplier of 0.5 adds 10.
                for (Enchantment itemEnchantment : user.getItem().getEnchantments().keySet()) {
                    EnchantmentSettings itemEnchantmentSettings = plugin.getEnchantmentsSettings().get(itemEnchantment);
                    if (!itemEnchantmentSettings.isMultiple())continue;
                    Cost itemCost = itemEnchantmentSettings.getCost(user.getItem().getEnchantmentLevel(itemEnchantment));
                    if (itemCost == null) itemCost = itemEnchantmentSettings.getCost(itemEnchantmentSettings.getMaxLevel());
                    money+=itemCost.getMoney()*itemEnchantmentSettings.getMoneyMultiple();
                    level+=itemCost.getLevel()*itemEnchantmentSettings.getLevelMultiple();
                    lapis+=itemCost.getLapis()*itemEnchantmentSettings.getLapisMultiple();
                }

                // Stores the total shown on this book in the user's cost map, keyed by the
                // enchantment.
                user.getUpdatedCosts().put(user.getAvailableEnchantment().get(element), new Cost(money,level,lapis));
                EnchantmentStorageMeta enchantmentStorageMeta = (EnchantmentStorageMeta)book.getItemMeta();
                // The true argument lets the stored level ignore the enchantment's usual level
                // limit.
                enchantmentStorageMeta.addStoredEnchant(currentEnchantment, nextLevel, true);
                enchantmentStorageMeta.setDisplayName(ChatColor.YELLOW + es.getClientName());
                List<String> configLore;

                // Max-level lore is used when the item already has the enchantment at or above
                // nextLevel, which happens only after getNextLevel has held the level at the max.
                if (user.getItem().getItemMeta().hasEnchant(currentEnchantment)&&user.getItem().getEnchantments().get(currentEnchantment) >= nextLevel) {
                    configLore = new ArrayList<>(maxLevelLore);
                }else configLore = new ArrayList<>(normalLore);

                List<String> lore = new ArrayList<>();
                // Enchantments outside the vanilla set get a gray name and level line at the top
                // of the lore.
                if (!VanillaEnchantment.isVanillaEnchantment(currentEnchantment.getName()))lore.add(ChatColor.GRAY+es.getClientName()+" "+Utils.numberFormat(nextLevel));

                // Placeholders are filled line by line; {MONEY} and {PLAYER_MONEY} round to two
                // decimals, so 12.3456 becomes 1234.56, rounds to 1235, and shows 12.35.
                for (String n : configLore)lore.add(Utils.color(n.replace("{MONEY}", (Math.round(money * 100.0) / 100.0)+"").replace("{LEVEL}", level+"").replace("{LAPIS}", lapis+"").replace("{PLAYER_MONEY}", (Math.round(plugin.getPlayerMoney(user.getPlayer()) * 100.0) / 100.0)+"").replace("{PLAYER_LEVEL}", user.getPlayer().getLevel()+"").replace("{MONEY_FORMATTED}",Utils.format(money)).replace("{PLAYER_MONEY_FORMATTED}",Utils.format(plugin.getPlayerMoney(user.getPlayer())))));

                book.setItemMeta(enchantmentStorageMeta);
                // The lore goes onto the meta read back after the stored enchantment was applied,
                // so the book keeps both.
                ItemMeta meta = book.getItemMeta();
                meta.setLore(lore);
                book.setItemMeta(meta);
                inventory.setItem(enchantmentBookSlots.get(x), book);

            }
        }

        // A hidden arrow is replaced with the item that sat in its slot when the menu was built.
        if (hasNextPage)inventory.setItem(nextPageSlot, nextPage);
        else inventory.setItem(nextPageSlot, nextPageFiller);

        if (user.getCurrentPage() != 1)inventory.setItem(previousPageSlot, previousPage);
        else inventory.setItem(previousPageSlot, previousPageFiller);

        // The chosen item is drawn last, in its own slot.
        inventory.setItem(playerItemSlot, user.getItem());
    }

    /**
     * Returns the level to offer: 1 when the item lacks the enchantment, otherwise the current
     * level plus one, held at the max. With a max of 5, a level 2 item gives 3 and a level 5 item
     * gives 5.
     */
    private int getNextLevel(ItemStack item,EnchantmentSettings es) {
        Enchantment enchantment = es.getEnchantment();
        if (item.getItemMeta().hasEnchant(enchantment)) {
            int i = item.getEnchantments().get(enchantment)+1;
            if (i > es.getMaxLevel())return i-1;
            return i;
        }
         else return 1;
    }
}
