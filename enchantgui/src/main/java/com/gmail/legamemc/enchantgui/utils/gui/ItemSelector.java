/*
 * Lists the items a user may enchant across pages and moves the clicked one out of the player's
 * inventory into an EnchantmentSelector. The static layout from load must be set first, because
 * the inventory field is created from it when an instance is built. The constructor fills every
 * slot, lays the extra items over them and draws the page, and arrow clicks change the User's page
 * and redraw. Closing removes the user from UserManager unless the close came from opening the
 * enchantment menu.
 */
package com.gmail.legamemc.enchantgui.utils.gui;

import com.gmail.legamemc.enchantgui.utils.User;
import com.gmail.legamemc.enchantgui.utils.UserManager;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemSelector implements EnchantGuiMenu {

    private static ItemStack previousPage,nextPage,fillItem;
    private static String invName;
    private static int invSize,previousPageSlot,nextPageSlot;
    /**
     * Decorative items keyed by slot, cleared on each load.
     */
    private final static HashMap<Integer, ItemStack> extraItems = new HashMap<>();
    /**
     * Created during field initialization, before the constructor body runs, from the static size
     * and name.
     */
    private final Inventory inventory = Bukkit.createInventory(this, invSize, invName);
    private final User user;
    private static List<Integer> itemSlots;
    private boolean hasNextPage;
    private ItemStack previousPageFiller, nextPageFiller;
    /**
     * Set just before the enchantment menu opens, so onClose keeps the user registered for it.
     */
    private boolean closedBySystem;

    public static void load (FileConfiguration configuration) {
        extraItems.clear();
        invName = Utils.color(configuration.getString("Gui-Settings.name"));

        invSize = configuration.getInt("Gui-Settings.size");

        previousPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.previous-page-item"));
        nextPage = Utils.buildItem(configuration.getConfigurationSection("Gui-Settings.next-page-item"));

        fillItem = Utils.buildItem(configuration.getConfigurationSection("FillItem"));

        itemSlots = configuration.getIntegerList("Gui-Settings.player-items");

        previousPageSlot = configuration.getInt("Gui-Settings.previous-page-item.slot");
        nextPageSlot = configuration.getInt("Gui-Settings.next-page-item.slot");

        for (String key : configuration.getConfigurationSection("Gui").getKeys(false))extraItems.put(configuration.getInt("Gui."+key+".slot"), Utils.buildItem(configuration.getConfigurationSection("Gui."+key)));
    }

    public ItemSelector (User user) {
        this.user = user;
        for (int x = 0;x< invSize;x++) {
            inventory.setItem(x, fillItem);
        }
        extraItems.forEach(inventory::setItem);
        previousPageFiller = inventory.getItem(previousPageSlot);
        nextPageFiller = inventory.getItem(nextPageSlot);
        update();
    }

    public void onClick(Player p, int slot,InventoryType inventoryType) {
        if (inventoryType.equals(InventoryType.PLAYER))return;

        // Only an item that is shown and still in the user's available list can be picked.
        if (itemSlots.contains(slot)) {
            ItemStack item = inventory.getItem(slot);
            if (item == null)return;
            if (!user.getAvailableItemStack().contains(item)) return;
            int k = -1;
            boolean itemFound = false;
            // k follows the slot index of the iteration, so the first stack equal to the shown one
            // (amount included, per ItemStack.equals) is cleared from that slot.
            for (ItemStack pItem : p.getInventory()) {
                k++;
                if (pItem == null)continue;
               if (pItem.equals(item)) {
                   itemFound = true;
                   p.getInventory().setItem(k, null);
                   break;
               }
            }
            // If the player no longer holds an equal stack, nothing happens.
            if (!itemFound)return;
            // The same User, now holding the item, is handed to the enchantment menu.
            user.setItem(item);
            closedBySystem = true;
            EnchantmentSelector enchantmentSelector = new EnchantmentSelector(user);

            p.openInventory(enchantmentSelector.getInventory());
        }else if (slot == previousPageSlot && user.getCurrentPage() != 1) {
            user.setCurrentPage(user.getCurrentPage()-1);
            update();
        }else if (slot == nextPageSlot && hasNextPage) {
            user.setCurrentPage(user.getCurrentPage()+1);
            update();
        }
    }

    public void onClose(Player p) {
        if (!closedBySystem)UserManager.removePlayer(p);
        p.updateInventory();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    private void update() {
        // True while items remain beyond the current page. With 10 items and 9 slots, page 1 gives
        // 10 - 9 = 1 > 0 and page 2 gives -8.
        hasNextPage = user.getAvailableItemStack().size()-user.getCurrentPage()*itemSlots.size() > 0;
        if (hasNextPage)inventory.setItem(nextPageSlot, nextPage);
        else inventory.setItem(nextPageSlot, nextPageFiller);

        if (user.getCurrentPage() != 1)inventory.setItem(previousPageSlot, previousPage);
        else inventory.setItem(previousPageSlot, previousPageFiller);

        for (int x = 0;x< itemSlots.size();x++) {
            // Slot position x on page n shows item x + (n-1) * slot count, and positions past the
            // end of the list are emptied.
            int k = x+(user.getCurrentPage()-1)* itemSlots.size();
            if (k>= user.getAvailableItemStack().size())inventory.setItem(itemSlots.get(x), null);
            else inventory.setItem(itemSlots.get(x), user.getAvailableItemStack().get(k));
        }
        // Resends the player's inventory view to the client.
        user.getPlayer().updateInventory();
    }
}
