/*
 * Keeps one player's enchanting-menu session: which selection phase is active, the inventory items
 * that can take an enchantment, the enchantments that fit the chosen item, a page number and the
 * chosen item's slot. The constructor fills the item list and opens the item selector at once.
 * Later calls depend on setSelectedItem having been called first, since the enchantment search,
 * slot search, level and cost methods all read selectedItem. Costs come from the config key
 * "Enchantments.Cost.<name>.<level>", whose value holds money and XP levels separated by a comma.
 */
package com.gmail.legamemc.enchantgui.player;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.gui.EnchantInventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Settings {

    protected final EnchantGui plugin;
    private final Player player;

    /**
     * The two phase flags are set separately; the constructor starts in item selection with
     * enchantment selection off.
     */
    private boolean isSelectingItem;
    private boolean isSelectingEnchantment;

    public List<ItemStack> enchantableItemList;
    public List<Enchantment> availableEnchantments;

    private ItemStack selectedItem;
    /**
     * One counter serves both item pages and enchantment pages, so it is shared between the two
     * views.
     */
    public int currentPage;
    /**
     * Stays 0 until findItemSlot finds a matching stack.
     */
    private int slot;

    public ItemStack block1, block2;
    public boolean blocksSaved;

    public Settings(EnchantGui plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        enchantableItemList = new ArrayList<>();
        availableEnchantments = new ArrayList<>();
        setSelectingItem(true);
        setSelectingEnchantment(false);
        currentPage = 0;
        // The list must be filled before the selector opens on the next lines, because the
        // selector is given this object.
        findEnchantableItem();
        EnchantInventory ei = new EnchantInventory(plugin);
        ei.openItemSelector(this);
    }

    public void resetPage() {
        currentPage = 0;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ItemStack selectedItem) {
        this.selectedItem = selectedItem;
    }

    public boolean isSelectingItem() {
        return isSelectingItem;
    }

    public void setSelectingItem(boolean selectingItem) {
        isSelectingItem = selectingItem;
    }

    public boolean isSelectingEnchantment() {
        return isSelectingEnchantment;
    }

    public void setSelectingEnchantment(boolean selectingEnchantment) {
        isSelectingEnchantment = selectingEnchantment;
    }

    public void findEnchantableItem() {
        List<ItemStack> itemList = new ArrayList<>();

        for (ItemStack invItem : player.getInventory()) {

            //skip if invItem is either null or more than 1 in amount
            if (invItem == null || invItem.getAmount() > 1) continue;

            //skip if Magic is being used and invItem is a wand
            if (plugin.magicAPI && plugin.magic.isWand(invItem)) continue;

            // Check if invItem is enchantable
            for (Enchantment enc : plugin.enchantments) {
                // Breaking after the first fitting enchantment adds each item at most once, even
                // when several enchantments apply.
                if (enc.canEnchantItem(invItem)) {
                    itemList.add(invItem);
                    break;
                }
            }
        }
        this.enchantableItemList = itemList;
    }

    /**
     * Appends to the existing list without clearing it, so repeat calls add duplicates. A book
     * makes the list a copy of the plugin's own enchantment list.
     */
    public void findAvailableEnchantments() {
        for (Enchantment enc : plugin.enchantments) {
            // Because the book check sits inside the loop, an empty plugin enchantment list leaves
            // the result unchanged even for a book.
            if (selectedItem.getType().equals(Material.BOOK)) {
                availableEnchantments = new ArrayList<>(plugin.enchantments);
                break;
            }
            if (enc.canEnchantItem(selectedItem))
                availableEnchantments.add(enc);
        }
    }

    public void findItemSlot() {
        // Indices 0 to 40 cover the player inventory's storage, armour and off-hand slots. The
        // first stack equal to selectedItem wins; if none matches, slot keeps its previous value.
        for (int x = 0; x <= 40; x++) {
            if(player.getInventory().getItem(x) == null) continue;
            if(player.getInventory().getItem(x).equals(selectedItem)) {
                slot = x;
                break;
            }
        }
    }

    public int getItemSlot() {
        return slot;
    }

    public void nextPageItem(EnchantInventory enchantInventory, Inventory inv) {
        currentPage++;
        enchantInventory.updateItem(inv, this);
    }

    public void previousPageItem(EnchantInventory enchantInventory, Inventory inv) {
        currentPage--;
        enchantInventory.updateItem(inv, this);
    }

    public void nextPageEnchantment(EnchantInventory enchantInventory, Inventory inv) {
        currentPage++;
        enchantInventory.updateEnchantment(inv, this);
    }

    public void previousPageEnchantment(EnchantInventory enchantInventory, Inventory inv) {
        currentPage--;
        enchantInventory.updateEnchantment(inv, this);
    }

    public boolean isReachedMaxLevel(Enchantment enchantment) {

        // With no enchantment of this type on the item, it is never at max.
        if (!selectedItem.getItemMeta().hasEnchant(enchantment))
            return false;

        int currentEnchantLevel = selectedItem.getEnchantments().get(enchantment);
        // getInt gives 0 for a missing key, so any existing level then counts as maxed.
        int maxLevel = plugin.enchantmentData.getInt("Enchantments.MaxLevel." + enchantment.getName());

        return currentEnchantLevel >= maxLevel;
    }

    /**
     * Example with a max of 5: level 2 gives 3, and level 5 gives 5, so the cost lookup then uses
     * the current level again.
     */
    public int getNextLevel(Enchantment enchantment) {

        if (!selectedItem.getItemMeta().hasEnchant(enchantment))
            return 1;

        if (isReachedMaxLevel(enchantment))
            return selectedItem.getEnchantments().get(enchantment);

        return selectedItem.getEnchantments().get(enchantment) + 1;
    }

    public boolean hasEnoughMoney(Enchantment enchantment) {
        // For a stored value of "100, 5", splitting on the comma and stripping whitespace gives
        // 100, which is compared with the economy balance.
        if (plugin.getEconomy().getBalance(player) >= Integer.parseInt(plugin.enchantmentData.getString("Enchantments.Cost." + enchantment.getName() + "." + getNextLevel(enchantment)).split(",")[0].replaceAll("\\s", ""))) {
            return true;
        }
        return false;
    }

    public boolean hasEnoughLevel(Enchantment enchantment) {
        // The second part of the same value, 5 in that example, is compared with the player's XP
        // level.
        if (player.getLevel() >= Integer.parseInt(plugin.enchantmentData.getString("Enchantments.Cost." + enchantment.getName() + "." + getNextLevel(enchantment)).split(",")[1].replaceAll("\\s", ""))) {
            return true;
        }
        return false;
    }

    public int getMoneyCost(Enchantment enchantment) {
        // The same key as the two checks above.
        return Integer.parseInt(plugin.enchantmentData.getString("Enchantments.Cost." + enchantment.getName() + "." + getNextLevel(enchantment)).split(",")[0].replaceAll("\\s", ""));
    }

    public int getLevelCost(Enchantment enchantment) {
        // Reads the same key as hasEnoughLevel, so both always agree on the level cost.
        return Integer.parseInt(plugin.enchantmentData.getString("Enchantments.Cost." + enchantment.getName() + "." + getNextLevel(enchantment)).split(",")[1].replaceAll("\\s", ""));
    }
}
