/*
 * Basket-style repair menu: a player moves several damaged items from their own inventory into the
 * menu, sees a combined price and pays for all of them at once. load fills the static layout
 * fields from the menu file and must run before any menu is built. Each instance owns one
 * inventory and one User, registered in UserManager under the player's UUID. Every change to the
 * basket goes through update, which redraws the item slots and then waits for the User's cost
 * calculation before redrawing the buttons. Closing hands any basket items back and unregisters
 * the User.
 */
package com.gmail.legamemc.repairgui.gui;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.event.MultiRepairEvent;
import com.gmail.legamemc.repairgui.user.User;
import com.gmail.legamemc.repairgui.user.UserManager;
import com.gmail.legamemc.repairgui.utils.CostCalculator;
import com.gmail.legamemc.repairgui.utils.ItemBuilder;
import com.gmail.legamemc.repairgui.utils.Logger;
import com.gmail.legamemc.repairgui.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Repairable;

public class MultiRepairGui implements RepairMenu {

    /**
     * Used to read the main config (whitelist, blacklist, sound) and as the owner of scheduled
     * tasks.
     */
    private final RepairGui plugin = RepairGui.getInstance();

    /**
     * Layout shared by every basket menu and set only by load. Open menus read these slot numbers
     * when a click happens, not when they were built.
     */
    private static FileConfiguration configuration;
    private static ItemStack fillItem;
    private static ItemStack acceptButton;
    private static ItemStack cancelButton;
    private static String invName;
    private static int invSize;
    private static int acceptButtonSlot;
    private static int cancelButtonSlot;
    private static List<Integer> itemSlots;

    /**
     * Decorative items keyed by slot, cleared at the start of each load so that removed entries do
     * not linger. A later key with the same slot overwrites an earlier one.
     */
    private static HashMap<Integer, ItemStack> extraItems = new HashMap<>();

    private final Inventory inventory;
    private final User user;
    /**
     * Whatever sat in the button slots after building (fill item, extra item or null). It is put
     * back whenever the basket becomes empty.
     */
    private final ItemStack initialAcceptButton;
    private final ItemStack initialCancelButton;

    /**
     * Set by closeIgnoreEvent so that the close callback arriving after it does nothing.
     */
    private boolean ignoreEvent;

    /**
     * Reads the layout from the menu file. A slot at or above the configured size is logged and
     * then replaced or skipped, so loading does not stop.
     */
    public static void load (FileConfiguration configuration) {
        Logger.info("Loading multi-repair gui file...");

        extraItems.clear();

        MultiRepairGui.configuration = configuration;

        invSize = configuration.getInt("Gui-Settings.size");
        invName = Utils.color(configuration.getString("Gui-Settings.name"));

        fillItem = ItemBuilder.createItem(configuration.getConfigurationSection("FillItem.item"));
        acceptButton = ItemBuilder.createItem(configuration.getConfigurationSection("Gui-Settings.accept-button.item"));
        cancelButton = ItemBuilder.createItem(configuration.getConfigurationSection("Gui-Settings.cancel-button.item"));

        acceptButtonSlot = configuration.getInt("Gui-Settings.accept-button.slot");
        // Only slots that are too large are caught. For example, with size 27 a slot of 30 falls
        // back to slot 0.
        if (acceptButtonSlot >= invSize) {
            Logger.error("Invalid slot number: " + acceptButtonSlot + "! The slot number can't not greater than the inventory size! [accept button]");
            acceptButtonSlot = 0;
        }

        cancelButtonSlot = configuration.getInt("Gui-Settings.cancel-button.slot");
        if (cancelButtonSlot >= invSize) {
            Logger.error("Invalid slot number: " + cancelButtonSlot + "! The slot number can't not greater than the inventory size! [cancel button]");
            cancelButtonSlot = 0;
        }

        itemSlots = configuration.getIntegerList("Gui-Settings.player-item-slots");
        // A slot past the end of the menu is logged and dropped, so the menu still opens.
        for (int x = 0; x < itemSlots.size(); x++) {
            int slot = itemSlots.get(x);
            if (slot >= invSize) {
                Logger.error("Invalid slot number: " + slot + "! The slot number can't not greater than the inventory size! [Player's items display slot]");
                // x is an int, so remove(int) drops by index, and x-- makes the loop re-check the
                // same index after the shift. With size 54 and slots [10, 60, 61], 60 is removed
                // at x=1, x comes back to 1, and 61 is checked next.
                itemSlots.remove(x--);
            }
        }

        // Optional section. Each child needs a slot and an item subsection, and a child without
        // the item subsection is skipped without a message.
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
     * Registers the User first, so the session exists as soon as the menu does. The button
     * templates are not drawn until the first update finishes.
     */
    public MultiRepairGui (UUID uuid) {
        this.user = new User(true);

        UserManager.addUser(uuid, user);

        this.inventory = Bukkit.createInventory(this, invSize, invName);

        // Fill covers every slot first so that later steps can overwrite it.
        if (configuration.getBoolean("FillItem.enable")) {
            for (int x = 0; x < invSize; x++) {
                inventory.setItem(x, fillItem);
            }
        }

        extraItems.forEach(inventory::setItem);

        // Runs last so the basket slots stay empty even when the fill or an extra item landed on
        // them.
        itemSlots.forEach(i -> inventory.setItem(i, null));

        // Captured after the layering above, so it holds the fill or extra item rather than a
        // button.
        this.initialAcceptButton = inventory.getItem(acceptButtonSlot);
        this.initialCancelButton = inventory.getItem(cancelButtonSlot);
    }

    /**
     * A PLAYER click means the slot indexes the player's own inventory, so that branch adds an
     * item to the basket. Any other click indexes this menu.
     */
    @Override
    public void onClick (Player p, int slot, InventoryType inventoryType) {
        if (inventoryType.equals(InventoryType.PLAYER)) {
            ItemStack clickedItem = p.getInventory().getItem(slot);
            if (clickedItem == null) {
                return;
            }

            FileConfiguration configuration = plugin.getConfig();

            // With the whitelist on, only the listed material names, such as DIAMOND_SWORD, are
            // accepted and the blacklist is not consulted. With it off, any material that is not
            // blacklisted passes.
            if (configuration.getBoolean("whitelist.enable")) {
                if (!configuration.getStringList("whitelist.items").contains(clickedItem.getType().name())) {
                    return;
                }
            } else {
                if (configuration.getStringList("blacklisted-items").contains(clickedItem.getType().name())) {
                    return;
                }
            }

            // getDurability counts damage, so together with the check below only Repairable items
            // that carry some damage get in.
            if (!(clickedItem.getItemMeta() instanceof Repairable)) {
                return;
            }

            if (clickedItem.getDurability() == 0) {
                return;
            }

            // While a calculation task is pending the basket is locked, and the click is dropped,
            // not queued.
            if (this.user.getBukkitTask() != null) {
                return;
            }

            // The item joins the basket before its slot in the player's inventory is cleared.
            // update then redraws and recalculates.
            this.user.addItem(clickedItem);
            p.getInventory().setItem(slot, null);

            update(p);

        } else {
            ItemStack clickedItem = inventory.getItem(slot);

            // A click on a basket item hands it back. Clicks on fill, extra or empty slots fall
            // through to the button checks.
            if (this.user.hasItem(clickedItem)) {
                if (this.user.getBukkitTask() != null) {
                    return;
                }

                p.getInventory().addItem(clickedItem);
                this.user.removeItem(clickedItem);

                update(p);

            } else {
                if (slot == acceptButtonSlot) {
                    // Nothing is charged while the cost calculation of the basket still runs.
                    if (this.user.getItems().size() == 0 || this.user.getBukkitTask() != null) {
                        return;
                    }

                    // The repair event fires only when process returns true, and only after the
                    // menu is closed.
                    if (CostCalculator.process(p, this.user)) {
                        p.closeInventory();

                        if (plugin.getConfig().getBoolean("repair-sound.enable")) {
                            Utils.playSound(p);
                        }

                        MultiRepairEvent multiRepairEvent = new MultiRepairEvent(p, this.user);
                        Bukkit.getPluginManager().callEvent(multiRepairEvent);

                    }

                } else if (slot == cancelButtonSlot) {
                    // Cancel only closes the view; nothing is charged on this path.
                    p.closeInventory();
                }
            }
        }

    }

    /**
     * The items go back before the User is unregistered, because the basket lives in the User.
     */
    @Override
    public void onClose (Player p) {
        if (ignoreEvent) {
            return;
        }

        if (user.getItems().size() > 0) {
            user.getItems().forEach(item -> p.getInventory().addItem(item));
        }

        UserManager.removeUser(p.getUniqueId());
    }

    /**
     * Redraws the basket slots at once, then polls every 5 ticks (a quarter second at 20 ticks per
     * second), starting immediately, until the User reports that its calculation has finished.
     */
    @Override
    public void update (Player p) {
        int itemIndex = 0;
        for (int i : itemSlots) {
            // Slots are filled in list order, and any slot without an item is cleared. With slots
            // [10, 11, 12] and two items, slot 10 gets item 0, slot 11 gets item 1 and slot 12 is
            // emptied. Items beyond the number of slots are not shown.
            inventory.setItem(i, itemIndex >= user.getItems().size() ? null : user.getItems().get(itemIndex++));
        }


        // Poll until the cost calculation is done, then refresh the buttons
        this.user.setTask(Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (user.isFinishedCalculate()) {
                ItemStack acceptButton;
                ItemStack cancelButton;
                // The templates are cloned so that placeholder replacement edits a copy and not
                // the static items shared by every menu.
                if (this.user.getItems().size() != 0) {
                    acceptButton = MultiRepairGui.acceptButton.clone();
                    cancelButton = MultiRepairGui.cancelButton.clone();

                    ItemBuilder.replaceButtonPlaceholders(p, acceptButton, this.user.getTotalEnchantmentsAmount(), this.user.getTotalDamageDurability(), this.user.getMoneyCost(), this.user.getLevelCost());
                    ItemBuilder.replaceButtonPlaceholders(p, cancelButton, this.user.getTotalEnchantmentsAmount(), this.user.getTotalDamageDurability(), this.user.getMoneyCost(), this.user.getLevelCost());
                } else {
                    // An empty basket restores the original slot contents instead of showing a
                    // zero price.
                    acceptButton = initialAcceptButton;
                    cancelButton = initialCancelButton;
                }

                inventory.setItem(acceptButtonSlot, acceptButton);
                inventory.setItem(cancelButtonSlot, cancelButton);

                p.updateInventory();

                // Called only after the buttons show the new figures. While the task is set,
                // onClick ignores basket changes and the accept button.
                this.user.stop();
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
     * Hands the basket back and unregisters the User without closing the view. The flag makes the
     * close callback that follows skip the same work.
     */
    @Override
    public void closeIgnoreEvent (Player player) {
        this.ignoreEvent = true;

        if (user.getItems().size() != 0) {
            this.user.getItems().forEach(item -> player.getInventory().addItem(item));
        }

        UserManager.removeUser(player.getUniqueId());
    }

    /**
     * Bukkit.createInventory was given this menu as the holder, so the inventory leads back to
     * this object.
     */
    @Override
    public Inventory getInventory () {
        return this.inventory;
    }
}
