package com.gmail.legamemc.enchantgui.user;

import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.api.event.PlayerEnchantItemEvent;
import com.gmail.legamemc.enchantgui.config.Messages;
import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.enchantment.Cost;
import com.gmail.legamemc.enchantgui.enchantment.EnchantmentData;
import com.gmail.legamemc.enchantgui.enchantment.level.LevelInformation;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;
import com.gmail.legamemc.enchantgui.manager.EnchantmentManager;
import com.gmail.legamemc.enchantgui.utils.ExpUtil;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Per-player enchanting state: the selected item, the enchantments offered for it and the extra
 * costs added by multiply.
 */
public class User {

    private final Player player;
    private int currentPage = 1;
    private List<ItemStack> enchantableItems;
    private List<EnchantmentData> availableEnchantments;
    private int extraLevelCost;
    private int extraLapisCost;
    private int extraExpCost;
    /**
     * Keyed by economy identity; identities with no entry count as 0.
     */
    private HashMap<String, Double> extraCustomCost = new HashMap<>();
    private boolean processing;
    private ItemStack item;

    // Enchantments already found unavailable for the current item, so the checks are not repeated
    private List<String> cachedUnavailableEnchantment;

    public User(Player player) {
        this.player = player;
        enchantableItems = new ArrayList<>();
        availableEnchantments = new ArrayList<>();
        cachedUnavailableEnchantment = new ArrayList<>();
    }

    /**
     * Appends every non-null item that at least one loaded enchantment can enchant; the break adds
     * each item once per call, and stacks above 1 only when stacked items are allowed.
     */
    public void readInventory() {
        for (ItemStack invItem : player.getInventory()) {
            if (invItem == null) {
                continue;
            }

            if (invItem.getAmount() > 1 && !Settings.isAllowStackedItem()) {
                continue;
            }

            for (EnchantmentData enchantmentData : EnchantmentManager.getEnchantments()) {
                if (enchantmentData.canEnchant(invItem)) {
                    enchantableItems.add(invItem);
                    break;
                }
            }

        }
    }

    /**
     * Recomputes everything for the given item; all per-item state is reset first so nothing from
     * the previous item carries over.
     */
    public void setItem(ItemStack item) {
        processing = true;

        this.item = item;

        availableEnchantments.clear();
        cachedUnavailableEnchantment.clear();
        extraCustomCost.clear();
        extraLevelCost = 0;
        extraLapisCost = 0;
        extraExpCost = 0;

        int enchantmentLimit = Settings.getItemEnchantmentLimit(item.getType());
        // A limit of -1 means unlimited. With a limit of 3 and 3 enchantments on the item, only
        // enchantments the item already has are offered.
        boolean reachLimit = item.getEnchantments().size() >= enchantmentLimit && enchantmentLimit != -1;

        for (EnchantmentData enchantmentData : EnchantmentManager.getEnchantments()) {
            // Once the limit is reached, only enchantments already on the item are available
            if (reachLimit) {
                if (item.getItemMeta().hasEnchant(enchantmentData.getEnchantment())) {
                    availableEnchantments.add(enchantmentData);
                }
                continue;
            }

            if (enchantmentData.canEnchant(item)) {
                availableEnchantments.add(enchantmentData);
            }
        }

        // Extra cost sums, over the item's enchantments with multiply enabled, the current level's
        // cost times the multiplier; a level cost of 5 with multiplier 2 adds 10.
        for (Enchantment enchantment : item.getEnchantments().keySet()) {
            EnchantmentData enchantmentData = EnchantmentManager.getEnchantment(enchantment.getName());
            if (enchantmentData == null) {
                continue;
            }

            // Did not enable multiply this enchantment
            if (!enchantmentData.isMultiply()) {
                continue;
            }

            // Extra cost is based on the cost of the item's current level of this enchantment
            int currentLevel = enchantmentData.getEnchantmentLevel(item);

            LevelInformation levelInformation = enchantmentData.attemptToGetCurrentLevel(currentLevel);

            Cost cost = levelInformation.getCost();
            extraLevelCost += cost.getLevel() * enchantmentData.getLevelMultiply();
            extraLapisCost += cost.getLapis() * enchantmentData.getLapisMultiply();
            extraExpCost += cost.getExp() * enchantmentData.getExpMultiply();

            for (IEconomy economy : EconomyHandler.getEconomyList()) {
                String identity = economy.getIdentity();
                double old = getExtraCustomCost(identity);
                old += cost.getCustomEconomy(identity) * enchantmentData.getCustomEconomyMultiply(identity);
                extraCustomCost.put(identity, old);
            }
        }

        processing = false;
    }

    public List<ItemStack> getEnchantableItems() {
        return enchantableItems;
    }

    public List<EnchantmentData> getAvailableEnchantments() {
        return availableEnchantments;
    }

    public boolean isProcessing() {
        return processing;
    }

    public int getExtraLevelCost() {
        return extraLevelCost;
    }

    public int getExtraLapisCost() {
        return extraLapisCost;
    }

    public int getExtraExpCost() {
        return extraExpCost;
    }

    public double getExtraCustomCost(String identity) {
        if (!extraCustomCost.containsKey(identity)) {
            return 0;
        }
        return extraCustomCost.get(identity);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * Runs every check before charging anything, so a failed check never takes partial payment;
     * each failure except max level also caches the name and messages the player.
     */
    public boolean attemptEnchant(EnchantmentData enchantmentData, Cost updatedCost) {
        String enchantmentServerSideName = enchantmentData.getServerSideName();

        // Once cached, further attempts fail silently until setItem clears the list.
        if (cachedUnavailableEnchantment.contains(enchantmentServerSideName)) {
            return false;
        }

        int currentLevel = enchantmentData.getEnchantmentLevel(item);

        // Already reach the max level of this enchantment
        if (currentLevel >= enchantmentData.getMaxLevel(item)) {
            return false;
        }

        int nextLevel = enchantmentData.getNextLevel(currentLevel);

        if (Settings.isPermissionForEachEnchantment()) {
            // Player doesn't have permission to enchant this enchantment
            if (!player.hasPermission("enchantgui.enchantment." + enchantmentServerSideName)) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                player.sendMessage(Messages.getMessage("No-Enchantment-Permission"));
                return false;
            }
        }

        if (Settings.isPermissionForEachEnchantmentLevel()) {
            int highestLevel = 0;
            // Uses the highest level the player has permission for; with permissions for levels 1
            // and 3, next level 2 passes because 3 is at least 2.
            for (int level : enchantmentData.getLevels()) {
                if (player.hasPermission("enchantgui.enchantment." + enchantmentServerSideName + "." + level)) {
                    if (level > highestLevel) {
                        highestLevel = level;
                    }
                }
            }

            if (highestLevel < nextLevel) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                player.sendMessage(Messages.getMessage("No-Enchantment-Level-Permission"));
                return false;
            }
        }

        Collection<IEconomy> economyCollection = EconomyHandler.getEconomyList();
        int playerLevel = player.getLevel();
        int playerLapis = 0;
        for (ItemStack lapisStack : player.getInventory().all(Utils.getLapisMaterial()).values()) {
            playerLapis += lapisStack.getAmount();
        }

        int minimumLevel = enchantmentData.getLevel(nextLevel).getMinimumLevel();

        for (IEconomy economy : economyCollection) {
            double playerBalance = economy.getBalance(player);
            if (economy.getIdentity().equalsIgnoreCase("money")) {
                if (playerBalance < updatedCost.getMoney()) {
                    cachedUnavailableEnchantment.add(enchantmentServerSideName);
                    player.sendMessage(Messages.getMessage("Not-Enough-Money"));
                    return false;
                }
                continue;
            }

            if (playerBalance < updatedCost.getCustomEconomy(economy.getIdentity())) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                player.sendMessage(Messages.getMessage("Not-Enough-Custom-Economy").replace("{NAME}", economy.getName()));
                return false;
            }
        }

        if (playerLevel < minimumLevel) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            player.sendMessage(Messages.getMessage("Does-Not-Reach-Minimum-Level", "{MINIMUM_LEVEL}", minimumLevel + ""));
            return false;
        }

        if (playerLevel < updatedCost.getLevel()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            player.sendMessage(Messages.getMessage("Not-Enough-Level"));
            return false;
        }

        // The level cost is taken temporarily to test the exp cost against what would remain; the
        // level is restored on both paths.
        player.setLevel(playerLevel - updatedCost.getLevel());
        if (ExpUtil.getTotalExperience(player) < updatedCost.getExp()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            player.setLevel(playerLevel);
            player.sendMessage(Messages.getMessage("Not-Enough-Level"));
            return false;
        }
        player.setLevel(playerLevel);

        if (playerLapis < updatedCost.getLapis()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            player.sendMessage(Messages.getMessage("Not-Enough-Lapis"));
            return false;
        }

        // Charge every economy
        for (IEconomy economy : economyCollection) {
            String identity = economy.getIdentity();
            if (identity.equals("money")) {
                economy.withdraw(player, updatedCost.getMoney());
                continue;
            }

            economy.withdraw(player, updatedCost.getCustomEconomy(identity));
        }

        // Levels are taken first, then the exp cost from the total that remains.
        player.setLevel(playerLevel - updatedCost.getLevel());
        int totalExp = ExpUtil.getTotalExperience(player);
        ExpUtil.setTotalExperience(player, totalExp - updatedCost.getExp());

        // Remove lapis from player
        int collectedLapis = 0;
        for (ItemStack item : player.getInventory()) {
            if (collectedLapis >= updatedCost.getLapis()) {
                break;
            }
            if (item == null || !item.getType().equals(Utils.getLapisMaterial())) {
                continue;
            }
            int cacheAmount = collectedLapis;
            collectedLapis += item.getAmount();
            // Cannot be equals to 0
            if (collectedLapis == 0) {
                continue;
            }
            if (collectedLapis > updatedCost.getLapis()) {
                item.setAmount(item.getAmount() - (updatedCost.getLapis() - cacheAmount));
                continue;
            }

            HashMap<Integer, ? extends ItemStack> items = player.getInventory().all(item);
            for (int slot : items.keySet()) {
                // Remove this item if it amount less or equal to required amount
                player.getInventory().setItem(slot, null); // AIR
                break;
            }
        }

        // The loop variable shadowed the field only inside the loop, so this enchants the selected
        // item.
        enchantmentData.enchant(item, nextLevel);

        PlayerEnchantItemEvent playerEnchantItemEvent = new PlayerEnchantItemEvent(player, item, enchantmentData.getEnchantment(), nextLevel, updatedCost);

        // Fired after the enchantment is applied and all costs are taken.
        Bukkit.getPluginManager().callEvent(playerEnchantItemEvent);

        String itemName;

        if (this.item.getItemMeta().hasDisplayName()) {
            itemName = this.item.getItemMeta().getDisplayName();
        } else {
            // DIAMOND_SWORD becomes "diamond sword".
            itemName = this.item.getType().toString().replace("_", " ").toLowerCase();
        }

        Utils.playSound(player, Settings.getSuccessEnchantSound());
        player.sendMessage(Messages.getMessage("Successful-Enchant-Item", "{ENCHANTMENT}", enchantmentData.getClientSideName()).replace("{ITEM}", itemName));

        // Refreshes available enchantments and extra costs for the new level and clears the
        // unavailable cache.
        setItem(item);
        return true;
    }
}
