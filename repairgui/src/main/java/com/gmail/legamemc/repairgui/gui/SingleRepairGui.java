/*
 * Single-item repair menu: the player picks one damaged item from their own inventory, it appears
 * in one display slot with its price on the buttons, and accepting pays for the repair. load fills
 * the static layout fields from the menu file and must run before a menu is built. Each instance
 * owns one inventory, one User registered in UserManager, and the currently selected item. Picking
 * an item calls update, which passes the item to the User and waits for the cost calculation
 * before drawing the item and the buttons. Closing gives the User's item back and unregisters the
 * User.
 */
package com.gmail.legamemc.repairgui.gui;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.event.SingleRepairEvent;
import com.gmail.legamemc.repairgui.user.User;
import com.gmail.legamemc.repairgui.user.UserManager;
import com.gmail.legamemc.repairgui.utils.CostCalculator;
import com.gmail.legamemc.repairgui.utils.ItemBuilder;
import com.gmail.legamemc.repairgui.utils.Logger;
import com.gmail.legamemc.repairgui.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Repairable;

public class SingleRepairGui implements RepairMenu {

    private final RepairGui plugin = RepairGui.getInstance();

    /**
     * Layout shared by every single-item menu and set only by load. Open menus read these slot
     * numbers when a click happens.
     */
    private static FileConfiguration configuration;
    private static ItemStack fillItem;
    private static ItemStack acceptButton;
    private static ItemStack cancelButton;
    private static String invName;
    private static int invSize;
    private static int selectedItemSlot;
    private static int acceptButtonSlot;
    private static int cancelButtonSlot;

    /**
     * Decorative items keyed by slot and cleared on each load. When two keys share a slot, the
     * later one wins.
     */
    private static HashMap<Integer, ItemStack> extraItems = new HashMap<>();

    private final Inventory inventory;
    private final User user;
    /**
     * The item taken from the player's inventory, null until the first pick. The User only
     * receives it when update runs.
     */
    private ItemStack selectedItem;

    /**
     * Set by closeIgnoreEvent so that the close callback arriving after it does nothing.
     */
    private boolean ignoreEvent;

    /**
     * Runs the same slot checks as the basket loader, but reads one display slot instead of a list
     * of slots.
     */
    public static void load (FileConfiguration configuration) {
        Logger.info("Loading single repair gui file...");

        extraItems.clear();

        SingleRepairGui.configuration = configuration;

        invSize = configuration.getInt("Gui-Settings.size");
        invName = Utils.color(configuration.getString("Gui-Settings.name"));

        fillItem = ItemBuilder.createItem(configuration.getConfigurationSection("FillItem.item"));
        acceptButton = ItemBuilder.createItem(configuration.getConfigurationSection("Gui-Settings.accept-button.item"));
        cancelButton = ItemBuilder.createItem(configuration.getConfigurationSection("Gui-Settings.cancel-button.item"));

        acceptButtonSlot = configuration.getInt("Gui-Settings.accept-button.slot");
        if (acceptButtonSlot >= invSize) {
            Logger.error("Invalid slot number: " + acceptButtonSlot + "! The slot number can't not greater than the inventory size! [accept button]");
            acceptButtonSlot = 0;
        }

        cancelButtonSlot = configuration.getInt("Gui-Settings.cancel-button.slot");
        if (cancelButtonSlot >= invSize) {
            Logger.error("Invalid slot number: " + cancelButtonSlot + "! The slot number can't not greater than the inventory size! [cancel button]");
            cancelButtonSlot = 0;
        }

        selectedItemSlot = configuration.getInt("Gui-Settings.player-item-slot");
        // An out-of-range display slot falls back to 0. For example, with size 9 a slot of 12
        // becomes 0.
        if (selectedItemSlot >= invSize) {
            Logger.error("Invalid slot number: " + selectedItemSlot + "! The number can't not greater than the inventory size! [player item display slot]");
            selectedItemSlot = 0;
        }


        ConfigurationSection extraItemCs = configuration.getConfigurationSection("GUI");
        if (extraItemCs != null) {
            for (String key : extraItemCs.getKeys(false)) {
                int slot = extraItemCs.getInt(key + ".slot");
                if (slot >= invSize) {
                    Logger.error("Invalid slot number: " + slot + "! The number cannot greater than the inventory size!");
                    continue;
                }

                ConfigurationSection itemSection = extraItemCs.getConfigurationSection(key + ".item");
                if (itemSection == null) {
                    continue;
                }

                ItemStack item = ItemBuilder.createItem(itemSection);
                extraItems.put(slot, item);
            }
        }
    }


    /**
     * Registers the User, then lays down the fill, the extra items and an empty display slot. No
     * buttons are drawn until the first update.
     */
    public SingleRepairGui (UUID uuid) {
        this.user = new User(false);

        UserManager.addUser(uuid, user);
        this.inventory = Bukkit.createInventory(this, invSize, invName);

        if (configuration.getBoolean("FillItem.enable")) {
            for (int x = 0; x < invSize; x++) {
                inventory.setItem(x, fillItem);
            }
        }

        extraItems.forEach(inventory::setItem);

        // Cleared after the fill and the extras so that the display slot is empty before anything
        // is picked.
        inventory.setItem(selectedItemSlot, null);
    }

    /**
     * A PLAYER click indexes the player's own inventory and picks an item. Any other click can
     * only hit the buttons.
     */
    @Override
    public void onClick (Player p, int slot, InventoryType inventoryType) {
        if (inventoryType.equals(InventoryType.PLAYER)) {
            ItemStack clickedItem = p.getInventory().getItem(slot);
            if (clickedItem == null) {
                return;
            }

            FileConfiguration configuration = plugin.getConfig();

            // With the whitelist on, only the listed material names are accepted and the blacklist
            // is not consulted. With it off, anything that is not blacklisted passes.
            if (configuration.getBoolean("whitelist.enable")) {
                if (!configuration.getStringList("whitelist.items").contains(clickedItem.getType().name())) {
                    return;
                }
            } else {
                if (configuration.getStringList("blacklisted-items").contains(clickedItem.getType().name())) {
                    return;
                }
            }

            if (!(clickedItem.getItemMeta() instanceof Repairable)) {
                return;
            }

            // getDurability counts damage, so 0 means the item is undamaged and needs no repair.
            if (clickedItem.getDurability() == 0) {
                return;
            }

            // While a calculation task is pending, a new pick is dropped, not queued.
            if (this.user.getBukkitTask() != null) {
                return;
            }

            // Choosing a new item frees its slot first and then gives the previous choice back, so
            // only one item is ever held and the previous one fits even in a full inventory.
            p.getInventory().setItem(slot, null);
            if (selectedItem != null) {
                p.getInventory().addItem(selectedItem);
            }

            // Kept by reference; the User sees it only once update runs.
            selectedItem = clickedItem;

            update(p);

        } else {
            // Clicks in the menu act only on the two buttons. The display slot has no click
            // action, so a chosen item leaves only by closing the menu or by picking another.
            if (slot == acceptButtonSlot) {
                // Nothing is charged while the cost calculation of the selection still runs.
                if (selectedItem == null || this.user.getBukkitTask() != null) {
                    return;
                }

                // The repair event fires only when process returns true, and only after the menu
                // is closed.
                if (CostCalculator.process(p, user)) {
                    p.closeInventory();

                    if (plugin.getConfig().getBoolean("repair-sound.enable")) {
                        Utils.playSound(p);
                    }

                    SingleRepairEvent singleRepairEvent = new SingleRepairEvent(p, user);
                    Bukkit.getPluginManager().callEvent(singleRepairEvent);

                }

            } else if (slot == cancelButtonSlot) {
                p.closeInventory();
            }
        }

    }

    /**
     * The User's item is the one update last set, so an item picked before the calculation
     * finished still goes back.
     */
    @Override
    public void onClose (Player p) {
        if (ignoreEvent) {
            return;
        }

        if (user.getItem() != null) {
            p.getInventory().addItem(user.getItem());
        }

        UserManager.removeUser(p.getUniqueId());
    }

    /**
     * setItem runs before the timer starts, so the calculation works on the new pick. The timer
     * then polls every 5 ticks, starting immediately.
     */
    @Override
    public void update (Player p) {
        user.setItem(selectedItem);

        // Poll until the cost calculation is done, then refresh the display
        this.user.setTask(Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (user.isFinishedCalculate()) {
                // The display slot and the buttons change together, and only once the figures
                // exist.
                inventory.setItem(selectedItemSlot, selectedItem);

                ItemStack acceptButton = SingleRepairGui.acceptButton.clone();
                ItemStack cancelButton = SingleRepairGui.cancelButton.clone();

                // Unlike the basket menu, the counts come straight from the selected item: its
                // number of enchantments and its damage.
                ItemBuilder.replaceButtonPlaceholders(p, acceptButton, selectedItem.getEnchantments().keySet().size(), selectedItem.getDurability(), user.getMoneyCost(), user.getLevelCost());
                ItemBuilder.replaceButtonPlaceholders(p, cancelButton, selectedItem.getEnchantments().keySet().size(), selectedItem.getDurability(), user.getMoneyCost(), user.getLevelCost());

                inventory.setItem(acceptButtonSlot, acceptButton);
                inventory.setItem(cancelButtonSlot, cancelButton);

                p.updateInventory();

                // Called only after the display is refreshed. While the task is set, picks and the
                // accept button are ignored.
                user.stop();
            }
        },0, 5));

    }

    /**
     * Formats the User's cost for the given key with String.valueOf.
     */
    @Override
    public String getCustomCost (String customCostKey) {
        return String.valueOf(user.getCustomCost(customCostKey));
    }

    /**
     * Gives the item back and unregisters the User without closing the view. The flag makes the
     * close callback that follows skip the same work.
     */
    @Override
    public void closeIgnoreEvent (Player player) {
        this.ignoreEvent = true;

        if (user.getItem() != null) {
            player.getInventory().addItem(user.getItem());
        }
        UserManager.removeUser(player.getUniqueId());
    }

    /**
     * The inventory was created with this menu as its holder, so it leads back to this object.
     */
    @Override
    public Inventory getInventory () {
        return this.inventory;
    }
}
