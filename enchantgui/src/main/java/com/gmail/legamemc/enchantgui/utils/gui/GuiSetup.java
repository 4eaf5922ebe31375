package com.gmail.legamemc.enchantgui.utils.gui;

import com.gmail.legamemc.enchantgui.utils.User;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

class GuiSetup {

    private final FileConfiguration config;

    GuiSetup(FileConfiguration configuration) {
        this.config = configuration;
    }

    /**
     * Creates the inventory and adds the fill item and the configured decoration items in their specific slot
     *
     * @param user The user which is accessing the inventory
     *
     * @return the inventory
     */
    public Inventory basisSetup(User user) {

        final int size = config.getInt("Gui-Settings.size");
        final Inventory inv = Bukkit.createInventory(user.getPlayer(), size, Utils.color(config.getString("Gui-Settings.name")));

        // Filling every slot with the fill item
        if (config.getBoolean("FillItem.enable")) {
            // The fill item is built again for every slot, giving each slot its own ItemStack.
            for (int k = 0; k < size; k++) {
                inv.setItem(k, Utils.buildItem(config.getConfigurationSection("FillItem")));
            }
        }

        // Adding decoration items to the inventory
        for (String key : config.getConfigurationSection("Gui").getKeys(false)) {
            // Slots are read as configured; only a slot at or above size is skipped, so a negative
            // slot is passed to setItem unchecked.
            ConfigurationSection item = config.getConfigurationSection("Gui." + key);

            // Skipping items whose slot lies outside the inventory
            if (item.getInt("slot") >= size)
                continue;

            inv.setItem(item.getInt("slot"), Utils.buildItem(item));
        }
        return inv;
    }

    /**
     * Same as basisSetup, but fills an inventory given by the caller; size must not exceed that
     * inventory's size.
     */
    public Inventory basisSetupNew(final Inventory inv, final int size) {

        // Filling every slot with the fill item
        if (config.getBoolean("FillItem.enable")) {
            for (int k = 0; k < size; k++) {
                inv.setItem(k, Utils.buildItem(config.getConfigurationSection("FillItem")));
            }
        }

        // Adding decoration items to the inventory
        for (String key : config.getConfigurationSection("Gui").getKeys(false)) {
            ConfigurationSection item = config.getConfigurationSection("Gui." + key);

            // Skipping items whose slot lies outside the inventory
            if (item.getInt("slot") >= size)
                continue;

            inv.setItem(item.getInt("slot"), Utils.buildItem(item));
        }
        return inv;
    }

    /**
     * Fills the given slots of the user's open inventory with the items of the current page
     *
     * @param user   Which inventory from this user should be updated
     * @param slots  The slots of one page; its size is the number of items per page
     * @param obj    All items, of which the current page is put into the slots ("slots.get(#)")
     */
    public void update(User user, List<Integer> slots, List<ItemStack> obj) {
        final Player player = user.getPlayer();
        final InventoryView view = player.getOpenInventory();

        // Index in obj of the first item on the current page; pages start at 1, so with 7 slots
        // per page, page 3 starts at (3 - 1) * 7 = 14.
        int x = (user.getCurrentPage() - 1) * slots.size();

        for (int i = 0; i< slots.size(); i++) {
            // Once obj runs out on the last page, obj.get throws and the slot is cleared, so items
            // left over from a fuller page are not shown again.
            try {
                view.setItem(slots.get(i), obj.get(x++));
            } catch (IndexOutOfBoundsException exception) {
                view.setItem(slots.get(i), null);
            }
        }

        // After the loop x is one past the last index tried, so any item beyond this page means a
        // next page exists.
        if (x < obj.size()) {
            view.setItem(getNextPageButtonSlot(), getNextPageButton());
        }
        // The page buttons are only ever set here, never removed, so a button placed on an earlier
        // page stays unless something else overwrites its slot.
        if (user.getCurrentPage() != 1) {
            view.setItem(getPreviousPageButtonSlot(), getPreviousPageButton());
        }

        // Sends the changed contents of the open view to the client.
        player.updateInventory();
    }

    /**
     * Returns the next page button
     *
     * @return The next page button
     */
    public ItemStack getNextPageButton() {
        return Utils.buildItem(config.getConfigurationSection("Gui-Settings.next-page-item"));
    }

    /**
     * Returns the previous page button
     *
     * @return The previous page button
     */
    public ItemStack getPreviousPageButton() {
        return Utils.buildItem(config.getConfigurationSection("Gui-Settings.previous-page-item"));
    }

    /**
     * Returns the slot of the next page button
     *
     * @return The next page button slot
     */
    int getNextPageButtonSlot() {
        return config.getInt("Gui-Settings.next-page-item.slot");
    }

    /**
     * Returns the slot of the previous page button
     *
     * @return The previous page button slot
     */
    int getPreviousPageButtonSlot() {
        return config.getInt("Gui-Settings.previous-page-item.slot");
    }

}
