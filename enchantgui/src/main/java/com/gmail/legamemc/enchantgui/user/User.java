/*
 * Holds one player's state for the enchanting GUI. It tracks the inventory items that some
 * registered enchantment can apply to, the selected item, the enchantments offered for it,
 * surcharges from multiply enchantments already on it, and the enchantments already refused.
 * setItem selects an item, optionally lifting it out of the inventory, and rebuilds the offered
 * list and surcharges. attemptEnchant checks permission and every cost for that item, charges the
 * player, applies the next level, fires PlayerEnchantItemEvent and calls setItem again to refresh.
 */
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class User {

    private final Player player;
    private int currentPage = 1;
    private List<ItemStack> enchantableItems;
    private List<EnchantmentData> availableEnchantments;

    /**
     * Surcharges summed in setItem from the current levels of multiply enchantments on the
     * selected item; reset to zero on each setItem.
     */
    private int extraLevelCost;
    private int extraLapisCost;
    private int extraExpCost;
    /**
     * Keyed by economy identity; an identity absent from the map reads as 0.0 through
     * getExtraCustomCost.
     */
    private HashMap<String, Double> extraCustomCost = new HashMap<>();
    /**
     * True while setItem is rebuilding the offered enchantments and surcharges.
     */
    private boolean processing;

    private ItemStack item;
    /**
     * Server-side names of enchantments refused since the last setItem; attemptEnchant rejects
     * these at once, without rechecking or sending a message.
     */
    private List<String> cachedUnavailableEnchantment;

    /**
     * -1 until a setItem search finds the item; it keeps its last value across later calls.
     */
    private int itemPreviousSlot = -1;

    public User(Player player) {
        this.player = player;
        this.enchantableItems = new ArrayList<>();
        this.availableEnchantments = new ArrayList<>();
        this.cachedUnavailableEnchantment = new ArrayList<>();
    }

    /**
     * Adds each inventory stack that at least one registered enchantment can apply to, once per
     * stack because of the break. Stacks of more than one are skipped unless stacked items are
     * allowed. When enchantments without permission are hidden, an enchantment counts only if the
     * player may take its next level on that stack.
     */
    public void readInventory() {
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack invItem = player.getInventory().getItem(slot);
            if (invItem == null) {
                continue;
            }
            if (invItem.getAmount() > 1 && !Settings.isAllowStackedItem()) {
                continue;
            }

            for (EnchantmentData enchantmentData : EnchantmentManager.getEnchantments()) {
                if (enchantmentData.canEnchant(invItem)) {
                    int currentLevel = enchantmentData.getEnchantmentLevel(invItem);
                    int nextLevel = enchantmentData.getNextLevel(currentLevel);
                    if (Settings.isHideEnchantmentIfNoPermission()) { // SHOW ONLY AVAILABLE ENCHANTMENT.
                        // With sendMessage false this stays silent, but a refusal is still
                        // recorded in cachedUnavailableEnchantment.
                        if (!checkPermission(enchantmentData, nextLevel, false)) {
                            continue;
                        }
                    }
                    this.enchantableItems.add(invItem);
                    break;
                }
            }
        }
    }

    /**
     * With findAndRemoveItem, the first slot holding an equal stack is emptied and stored in
     * itemPreviousSlot, and the method returns false before any rebuild when that field is still
     * -1 afterwards.
     */
    public boolean setItem(ItemStack item, boolean findAndRemoveItem) {
        this.processing = true;
        this.item = item;

        if (findAndRemoveItem) {
            Inventory inventory = player.getInventory();
            for (int x = 0; x < inventory.getSize(); x++) {
                ItemStack invItem = inventory.getItem(x);
                if (invItem != null) {
                    // ItemStack equality compares contents, not identity, so the first equal stack
                    // in slot order is the one taken.
                    if (invItem.equals(item)) {
                        itemPreviousSlot = x;
                        inventory.setItem(x, null);
                        break;
                    }
                }
            }
            if (itemPreviousSlot == -1) {
                return false;
            }
        }

        // Everything derived from the previous item is reset first, so the sums below start from
        // zero.
        this.availableEnchantments.clear();
        this.cachedUnavailableEnchantment.clear();
        this.extraCustomCost.clear();
        this.extraLevelCost = 0;
        this.extraLapisCost = 0;
        this.extraExpCost = 0;
        int enchantmentLimit = Settings.getItemEnchantmentLimit(item.getType());
        // A limit of -1 means unlimited. With limit 3 and an item carrying 3 enchantments, the
        // limit is reached, so only enchantments already on the item stay offered: their levels
        // can rise, but no new one can be added.
        final boolean reachLimit = item.getEnchantments().size() >= enchantmentLimit && enchantmentLimit != -1;

        for (EnchantmentData enchantmentData : EnchantmentManager.getEnchantments()) {

            if (reachLimit) {
                if (item.getItemMeta().hasEnchant(enchantmentData.getEnchantment())) {
                    availableEnchantments.add(enchantmentData);
                }
                continue;
            }

            int currentLevel = enchantmentData.getEnchantmentLevel(item);
            int nextLevel = enchantmentData.getNextLevel(currentLevel);
            // Drops enchantments whose next level the player may not take; checkPermission also
            // caches them as unavailable.
            if (Settings.isHideEnchantmentIfNoPermission() && !checkPermission(enchantmentData, nextLevel, false)) {
                continue;
            }
            if (enchantmentData.canEnchant(item)) {
                availableEnchantments.add(enchantmentData);
            }
        }

        // Calculate for multiply enchantment
        for (Enchantment enchantment : item.getEnchantments().keySet()) {
            // Matched against the registry keys, exactly or ignoring case; enchantments missing
            // from the registry add nothing.
            EnchantmentData enchantmentData = EnchantmentManager.getEnchantment(enchantment.getName());
            if (enchantmentData == null) {
                continue;
            }
            if (!enchantmentData.isMultiply()) {
                continue;
            }
            int currentLevel = enchantmentData.getEnchantmentLevel(item);
            LevelInformation levelInformation = enchantmentData.attemptToGetCurrentLevel(currentLevel);
            Cost cost = levelInformation.getCost();

            // Each multiply enchantment adds its current level's cost times its multiplier, e.g. a
            // level cost of 5 with multiplier 2 adds 10; the sums run over every such enchantment
            // on the item.
            extraLevelCost += (cost.getLevel() * enchantmentData.getLevelMultiply());
            extraLapisCost += (cost.getLapis() * enchantmentData.getLapisMultiply());
            extraExpCost += (cost.getExp() * enchantmentData.getExpMultiply());

            // Custom surcharges are accumulated per economy identity, starting from 0.0 for an
            // identity not yet in the map.
            for (IEconomy economy : EconomyHandler.getEconomyList()) {
                String identity = economy.getIdentity();
                double old = getExtraCustomCost(identity);
                old += (cost.getCustomEconomy(identity) * enchantmentData.getCustomEconomyMultiply(identity));
                extraCustomCost.put(identity, old);
            }
        }

        this.processing = false;
        return true;
    }

    public List<ItemStack> getEnchantableItems(){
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
            return 0.0;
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
     * Tries to add the next level of enchantmentData to the selected item at updatedCost. Checks
     * run in this order: cached refusal, max level, permission, each economy balance, minimum
     * level, level cost, exp cost, lapis. The first failure returns false, and every failure after
     * the max-level check caches the enchantment as unavailable. Costs are taken only once all
     * checks pass: economies first, then levels, exp and lapis.
     */
    public boolean attemptEnchant(EnchantmentData enchantmentData, Cost updatedCost) {
        String enchantmentServerSideName = enchantmentData.getServerSideName();
        if (cachedUnavailableEnchantment.contains(enchantmentServerSideName)) {
            return false;
        }
        int currentLevel = enchantmentData.getEnchantmentLevel(item);
        int maxLevel = enchantmentData.getMaxLevel(item);
        if (currentLevel >= maxLevel) { // Can't enchant more than the max level.
            return false;
        }
        int nextLevel = enchantmentData.getNextLevel(currentLevel);
        // With hiding on, setItem has already left out enchantments without permission, so the
        // check runs only when hiding is off; sendMessage true tells the player why.
        if (!Settings.isHideEnchantmentIfNoPermission() && !checkPermission(enchantmentData, nextLevel, true)) {
            return false;
        }
        Collection<IEconomy> economyCollection = EconomyHandler.getEconomyList();
        int playerLevel = this.player.getLevel();
        int playerLapis = 0;
        
        // all() matches by material only, so Utils.isLapis decides which of those stacks count
        // toward the lapis total.
        for (ItemStack lapisStack : this.player.getInventory().all(Utils.getLapisMaterial()).values()) {
            if (Utils.isLapis(lapisStack)) {
                playerLapis += lapisStack.getAmount();
            }
        }
        // The player's level must reach this minimum for nextLevel, checked apart from the level
        // cost itself.
        int minimumLevel = enchantmentData.getLevel(nextLevel).getMinimumLevel();

        for (IEconomy economy : economyCollection) {
            double playerBalance = economy.getBalance(this.player);
            // The economy identified as money is compared against getMoney(); every other economy
            // is compared against its custom amount under its identity.
            if (economy.getIdentity().equalsIgnoreCase("money")) {
                if (playerBalance < updatedCost.getMoney()) {
                    cachedUnavailableEnchantment.add(enchantmentServerSideName);
                    this.player.sendMessage(Messages.getMessage("Not-Enough-Money"));
                    return false;
                }
                continue;
            }
            if (playerBalance < updatedCost.getCustomEconomy(economy.getIdentity())) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                this.player.sendMessage(Messages
                        .getMessage("Not-Enough-Custom-Economy")
                        .replace("{NAME}", economy.getName())
                );
                return false;
            }
        }
        if (playerLevel < minimumLevel) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            this.player.sendMessage(Messages
                    .getMessage("Does-Not-Reach-Minimum-Level",
                            "{MINIMUM_LEVEL}", minimumLevel + "")
            );
            return false;
        }
        if (playerLevel < updatedCost.getLevel()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            this.player.sendMessage(Messages.getMessage("Not-Enough-Level"));
            return false;
        }

        // Levels are deducted first so the exp check sees the player as they would be after paying
        // levels, e.g. level 30 with a level cost of 5 is checked as level 25. The level is
        // restored on both outcomes, because the real deduction waits until every check has
        // passed.
        this.player.setLevel(playerLevel - updatedCost.getLevel());

        if (ExpUtil.getTotalExperience(player) < updatedCost.getExp()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            this.player.setLevel(playerLevel);
            this.player.sendMessage(Messages.getMessage("Not-Enough-Level"));
            return false;
        }
        this.player.setLevel(playerLevel);
        if (playerLapis < updatedCost.getLapis()) {
            cachedUnavailableEnchantment.add(enchantmentServerSideName);
            this.player.sendMessage(Messages.getMessage("Not-Enough-Lapis"));
            return false;
        }

        // Charging starts only after every check has passed, so a refusal above leaves balances,
        // level and items as they were.
        for (IEconomy economy : economyCollection) {
            String identity = economy.getIdentity();
            if (identity.equalsIgnoreCase("money")) {
                economy.withdraw(this.player, updatedCost.getMoney());
            } else {
                economy.withdraw(player, updatedCost.getCustomEconomy(identity));
            }
        }

        this.player.setLevel(playerLevel - updatedCost.getLevel());
        int totalExp = ExpUtil.getTotalExperience(this.player);
        // Exp is taken from the total after the level deduction, matching how it was checked.
        ExpUtil.setTotalExperience(this.player, (totalExp - updatedCost.getExp()));

        int removedLapis = 0;
        // Walks the inventory removing lapis until the cost is met. With cost 5 and stacks of 3
        // then 4, the first stack brings the count to 3 and is cleared. The second brings it to 7,
        // which is above 5, so that stack is cut by 5 - 3 = 2, leaving 2.
        for (ItemStack item : this.player.getInventory()) {
            if (removedLapis >= updatedCost.getLapis()) {
                break;
            }
            if (item == null) {
                continue;
            }
            if (Utils.isLapis(item)) {
                int cacheAmount = removedLapis;
                removedLapis += item.getAmount();
                if (removedLapis == 0) {
                    continue;
                }
                if (removedLapis > updatedCost.getLapis()) {
                    item.setAmount(item.getAmount() - (updatedCost.getLapis() - cacheAmount));
                    break;
                }
                // all(ItemStack) matches type and amount, so the cleared slot holds a stack equal
                // to this one, though not necessarily this exact slot.
                HashMap<Integer, ? extends ItemStack> items = this.player.getInventory().all(item);
                for (int slot : items.keySet()) {
                    this.player.getInventory().setItem(slot, null);
                    break;
                }
            }
        }
        // Applied only after payment, so a failed check never changes the item.
        enchantmentData.enchant(this.item, nextLevel); // Enchant the item

        // Call the API custom event
        final PlayerEnchantItemEvent playerEnchantItemEvent = new PlayerEnchantItemEvent(player, this.item, enchantmentData.getEnchantment(), nextLevel, updatedCost);
        // Fired after the item has changed; nothing here reads the event's state afterwards.
        Bukkit.getPluginManager().callEvent(playerEnchantItemEvent);

        // Final process like sending message and sound to player.
        String itemName;
        if (this.item.getItemMeta().hasDisplayName()) {
            itemName = this.item.getItemMeta().getDisplayName();
        } else {
            // Falls back to the material name, e.g. DIAMOND_SWORD becomes "diamond sword".
            itemName = this.item.getType().toString().replace("_", " ").toLowerCase();
        }

        Utils.playSound(player, Settings.getSuccessEnchantSound());

        this.player.sendMessage(Messages
                .getMessage("Successful-Enchant-Item", "{ENCHANTMENT}", enchantmentData.getClientSideName())
                .replace("{ITEM}", itemName)
        );

        // Refresh the available enchantments without searching the inventory for the item again.
        return this.setItem(this.item, false);
    }

    /**
     * Returns whether the player may take nextLevel of enchantmentData. Any refusal is recorded in
     * cachedUnavailableEnchantment, and a message is sent only when sendMessage is set.
     * Per-enchantment mode requires enchantgui.enchantment.<name>. Per-level mode takes the
     * highest level among getLevels for which the player holds
     * enchantgui.enchantment.<name>.<level>: holding .1 and .3 gives 3, so nextLevel 3 is allowed
     * and 4 is refused.
     */
    private boolean checkPermission(EnchantmentData enchantmentData, int nextLevel, boolean sendMessage) {
        String enchantmentServerSideName = enchantmentData.getServerSideName();
        if (Settings.isPermissionForEachEnchantment()) {
            if (!player.hasPermission("enchantgui.enchantment." + enchantmentServerSideName)) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                if (sendMessage) {
                    player.sendMessage(Messages.getMessage("No-Enchantment-Permission"));
                }
                return false;
            }
        }

        if (Settings.isPermissionForEachEnchantmentLevel()) {
            int highestLevel = 0;
            for (int level : enchantmentData.getLevels()) {
                if (player.hasPermission("enchantgui.enchantment." + enchantmentServerSideName + "." + level)) {
                    if (level > highestLevel) {
                        highestLevel = level;
                    }
                }
            }
            if (highestLevel < nextLevel) {
                cachedUnavailableEnchantment.add(enchantmentServerSideName);
                if (sendMessage) {
                    player.sendMessage(Messages.getMessage("No-Enchantment-Level-Permission"));
                }
                return false;
            }
        }
        return true;
    }

    public int getItemPreviousSlot() {
        return itemPreviousSlot;
    }

}
