/*
 * Builds and refreshes two chest menus from YAML data: one lists the player's enchantable items,
 * the other lists enchanted books for the chosen item. Each open method sizes and titles an
 * inventory from "Gui-Settings". It paints optional fill items on slots not reserved for content
 * and lays the configured "GUI" entries over them. It then calls its update method to place the
 * current page and the page buttons before the inventory opens. Per-player state lives in
 * Settings: the item and enchantment lists, currentPage, and block1/block2 with blocksSaved, which
 * remember what sat in the button slots so it can be put back. buildItem turns each configured
 * material, amount, data value, name and lore into an ItemStack.
 */
package com.gmail.legamemc.enchantgui.gui;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.player.Settings;
import com.gmail.legamemc.enchantgui.utils.FileUtils;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantInventory {

    protected final EnchantGui plugin;

    public EnchantInventory(EnchantGui plugin) {
        this.plugin= plugin;
    }

	public void openItemSelector(Settings settings) {
        Inventory inv = Bukkit.createInventory(settings.getPlayer(), FileUtils.getItemSelectorData().getInt("Gui-Settings.size"), Utils.color(FileUtils.getItemSelectorData().getString("Gui-Settings.name")));
        // Slots listed in player-items are skipped by the fill, so updateItem can place the
        // player's items there.
        for(int x =0; x<FileUtils.getItemSelectorData().getInt("Gui-Settings.size");x++){
            if(FileUtils.getItemSelectorData().getBoolean("FillItem.enable")) {
                if (!FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").contains(x)) {
                    inv.setItem(x, buildItem(FileUtils.getItemSelectorData().getString("FillItem.item.material"), FileUtils.getItemSelectorData().getInt("FillItem.item.quantity"), FileUtils.getItemSelectorData().getInt("FillItem.item.data"), FileUtils.getItemSelectorData().getString("FillItem.item.display_name"), FileUtils.getItemSelectorData().getStringList("FillItem.item.lore"),false));
                }
            }
        }
        // The GUI entries are set after the fill, so they overwrite it wherever the two share a
        // slot.
        ConfigurationSection cs = FileUtils.getItemSelectorData().getConfigurationSection("GUI");
        for(String key : cs.getKeys(false)){
            inv.setItem(cs.getInt(key+".slot"),buildItem(cs.getString(key+".item.material"),cs.getInt(key +".item.quantity"),cs.getInt(key+".item.data"),cs.getString(key+".item.display_name"),cs.getStringList(key+".item.lore"),true));
        }
        updateItem(inv,settings);
        settings.getPlayer().openInventory(inv);
    }

    /**
     * Clears the item-selection flag and the saved button-slot contents, so updateEnchantment
     * captures this menu's own fill rather than the item menu's.
     */
    public void openEnchantmentSelector(Settings settings) {
        settings.setSelectingItem(false);
        settings.block1=null;
        settings.block2=null;
        settings.blocksSaved=false;
        settings.findItemSlot();
        settings.resetPage();
        String itemName="";
        // Without a custom name, the material name is split on underscores and rejoined with
        // spaces. DIAMOND_SWORD becomes "DIAMOND SWORD " with a trailing space, and that is later
        // lowercased into {ITEM_NAME}.
        if(!settings.getSelectedItem().getItemMeta().hasDisplayName()) {
            for(String splitName : settings.getSelectedItem().getType().toString().split("_")) {
                itemName+=splitName+" ";
            }
        } else {
            itemName=settings.getSelectedItem().getItemMeta().getDisplayName();
        }
        // A name of 35 characters or more becomes empty, so the title then shows nothing where
        // {ITEM_NAME} was.
        if(itemName.length()>=35) itemName="";

        Inventory inv = Bukkit.createInventory(settings.getPlayer(), FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.size"), Utils.color(FileUtils.getEnchantmentSelectorData().getString("Gui-Settings.name").replace("{ITEM_NAME}",itemName.toLowerCase())));
        for(int x =0; x<FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.size");x++){
            // The fill toggle is read from the item selector data, not the enchantment selector
            // data, so this one flag decides fill in both menus.
            if(FileUtils.getItemSelectorData().getBoolean("FillItem.enable")) {
                if (!FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").contains(x)) {
                    inv.setItem(x, buildItem(FileUtils.getEnchantmentSelectorData().getString("FillItem.item.material"), FileUtils.getEnchantmentSelectorData().getInt("FillItem.item.quantity"), FileUtils.getEnchantmentSelectorData().getInt("FillItem.item.data"), FileUtils.getEnchantmentSelectorData().getString("FillItem.item.display_name"), FileUtils.getEnchantmentSelectorData().getStringList("FillItem.item.lore"),false));
                }
            }
        }

        ConfigurationSection cs = FileUtils.getEnchantmentSelectorData().getConfigurationSection("GUI");
        for(String key : cs.getKeys(false)){
            inv.setItem(cs.getInt(key+".slot"),buildItem(cs.getString(key+".item.material"),cs.getInt(key +".item.quantity"),cs.getInt(key+".item.data"),cs.getString(key+".item.display_name"),cs.getStringList(key+".item.lore"),true));
        }

        // The selected item is set after the fill and GUI entries, so it takes its slot even if
        // one of those used it.
        inv.setItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.player-item"),settings.getSelectedItem());

        // This runs after every fixed item is placed, so the first capture of block1 and block2
        // sees the fill or GUI item at each button slot.
        updateEnchantment(inv,settings);
        settings.getPlayer().openInventory(inv);
        // The enchantment-selecting flag is set only after the inventory has been opened.
        settings.setSelectingEnchantment(true);
    }

    /**
     * Builds the item menu's next-page button from its next-page-button entry. The getters below
     * do the same for the previous-page button and for the enchantment menu's file.
     */
    public ItemStack getNextPageButtonItemGui() {
        return buildItem(FileUtils.getItemSelectorData().getString("Gui-Settings.next-page-button.item.material"),FileUtils.getItemSelectorData().getInt("Gui-Settings.next-page-button.item.quantity"),FileUtils.getItemSelectorData().getInt("Gui-Settings.next-page-button.item.data"),FileUtils.getItemSelectorData().getString("Gui-Settings.next-page-button.item.display_name"),FileUtils.getItemSelectorData().getStringList("Gui-Settings.next-page-button.item.lore"),false);
    }

    public ItemStack getPreviousButtonItemGui() {
        return buildItem(FileUtils.getItemSelectorData().getString("Gui-Settings.previous-page-button.item.material"),FileUtils.getItemSelectorData().getInt("Gui-Settings.previous-page-button.item.quantity"),FileUtils.getItemSelectorData().getInt("Gui-Settings.previous-page-button.item.data"),FileUtils.getItemSelectorData().getString("Gui-Settings.previous-page-button.item.display_name"),FileUtils.getItemSelectorData().getStringList("Gui-Settings.previous-page-button.item.lore"),false);
    }

    public ItemStack getNextPageButtonEnchantmentGui() {
        return buildItem(FileUtils.getEnchantmentSelectorData().getString("Gui-Settings.next-page-button.item.material"),FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.next-page-button.item.quantity"),FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.next-page-button.item.data"),FileUtils.getEnchantmentSelectorData().getString("Gui-Settings.next-page-button.item.display_name"),FileUtils.getEnchantmentSelectorData().getStringList("Gui-Settings.next-page-button.item.lore"),false);
    }

    public ItemStack getPreviousButtonEnchantmentGui() {
        return buildItem(FileUtils.getEnchantmentSelectorData().getString("Gui-Settings.previous-page-button.item.material"),FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.previous-page-button.item.quantity"),FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.previous-page-button.item.data"),FileUtils.getEnchantmentSelectorData().getString("Gui-Settings.previous-page-button.item.display_name"),FileUtils.getEnchantmentSelectorData().getStringList("Gui-Settings.previous-page-button.item.lore"),false);
    }

    /**
     * Fills the player-items slots with one page of enchantableItemList. When the list is empty it
     * shows only the no-item-found item, and the item slots and button slots are left untouched.
     */
    public void updateItem(Inventory inv, Settings settings) {
        if(settings.enchantableItemList.size() ==0) {
            inv.setItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.no-item-found.slot"),buildItem(FileUtils.getItemSelectorData().getString("Gui-Settings.no-item-found.material"),FileUtils.getItemSelectorData().getInt("Gui-Settings.no-item-found.quantity"),FileUtils.getItemSelectorData().getInt("Gui-Settings.no-item-found.data"),FileUtils.getItemSelectorData().getString("Gui-Settings.no-item-found.display_name"),FileUtils.getItemSelectorData().getStringList("Gui-Settings.no-item-found.lore"),false));
        } else {
            for (int num = 0; num < FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").size(); num++) {
                try {
                    // Slot position num on page p reads list index num + p * slotCount; with 9
                    // slots on page 2, num 3 reads item 21. An index past the end throws, and the
                    // catch empties that slot, which clears the unused tail of the last page.
                    inv.setItem(FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").get(num), settings.enchantableItemList.get(num + settings.currentPage * FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").size()));
                } catch (IndexOutOfBoundsException ec) {
                    inv.setItem(FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").get(num), null);
                }
            }
            // Keeps whatever the button slots held before any button was placed, even when empty.
            // That item goes back into the slot when there is no next or previous page.
            if (!settings.blocksSaved) {
                settings.block1 = inv.getItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.next-page-button.slot"));
                settings.block2 = inv.getItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.previous-page-button.slot"));
                settings.blocksSaved = true;
            }
            // Buttons are managed only when the list is longer than one page. Otherwise the button
            // slots keep whatever the fill or GUI entries put there.
            if (settings.enchantableItemList.size() > FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").size()) {
                // The next button shows while later items exist. With 9 slots and 20 items, page 1
                // gives 18 < 20 so it shows, while page 2 gives 27 < 20, which is false, so block1
                // is put back.
                if ((settings.currentPage + 1) * FileUtils.getItemSelectorData().getIntegerList("Gui-Settings.player-items").size() < settings.enchantableItemList.size()) {
                    inv.setItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.next-page-button.slot"), getNextPageButtonItemGui());
                } else {
                    inv.setItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.next-page-button.slot"), settings.block1);
                }
                // The previous button shows on any page after the first; on page 0 the saved
                // block2 goes back.
                if (settings.currentPage > 0) {
                    inv.setItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.previous-page-button.slot"), getPreviousButtonItemGui());
                } else {
                    inv.setItem(FileUtils.getItemSelectorData().getInt("Gui-Settings.previous-page-button.slot"), settings.block2);
                }
            }
        }
    }

    /**
     * Builds one enchanted book per enchantments-slot entry for the current page of
     * availableEnchantments, using the same page formula and out-of-range clearing as updateItem.
     */
    public void updateEnchantment(Inventory inv, Settings settings) {
        for (int num = 0; num < FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size(); num++) {
            try {
                ItemStack enchantedBook= new ItemStack(Material.ENCHANTED_BOOK, 1);
                EnchantmentStorageMeta em = (EnchantmentStorageMeta)enchantedBook.getItemMeta();
                // The enchantment is looked up before any lore is built, so an index past the end
                // throws at once and the catch empties that slot.
                Enchantment enchantment = settings.availableEnchantments.get(num + settings.currentPage * FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size());
                // An enchantment that has reached its max level gets the reached-max-level lore.
                // Any other enchantment gets the enchantments-lore lines with their placeholders
                // filled.
                if(FileUtils.getEnchantmentSelectorData().getStringList("Gui-Settings.enchantments-lore"  )==null || settings.isReachedMaxLevel(settings.availableEnchantments.get(num + settings.currentPage * FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size()))) {
                    if(settings.isReachedMaxLevel(settings.availableEnchantments.get(num + settings.currentPage * FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size()))) {
                        List<String> lore = new ArrayList<>();
                        for (String arg : FileUtils.getEnchantmentSelectorData().getStringList("Gui-Settings.enchantment-reached-max-level")) {
                            lore.add(Utils.color(arg));
                        }
                        em.setLore(lore);
                    }
                } else {
                    List<String> lore = new ArrayList<>();
                    for (String arg : FileUtils.getEnchantmentSelectorData().getStringList("Gui-Settings.enchantments-lore")) {
                        // The cost entry at Enchantments.Cost.<name>.<next level> is split on the
                        // comma, with whitespace stripped: "100, 5" gives {MONEY} 100 and {LEVEL}
                        // 5. An entry with no comma throws an ArrayIndexOutOfBoundsException,
                        // which the IndexOutOfBoundsException catch handles by emptying the slot.
                        // {PLAYER_MONEY} is the economy balance and {PLAYER_LEVEL} the player's
                        // experience level.
                        lore.add(Utils.color(arg
                                .replace("{PLAYER_MONEY}",plugin.getEconomy().getBalance(settings.getPlayer())+"")
                                .replace("{PLAYER_LEVEL}",settings.getPlayer().getLevel()+"")
                                .replace("{MONEY}",plugin.enchantmentData.getString("Enchantments.Cost."+enchantment.getName().toString()+"."+settings.getNextLevel(enchantment)).split(",")[0].replaceAll("\\s",""))
                                .replace("{LEVEL}",plugin.enchantmentData.getString("Enchantments.Cost."+enchantment.getName().toString()+"."+settings.getNextLevel(enchantment)).split(",")[1].replaceAll("\\s",""))));
                    }
                    em.setLore(lore);
                }
                // The book stores the level from getNextLevel, and the true flag lets that level
                // go past the enchantment's normal maximum.
                em.addStoredEnchant(enchantment,settings.getNextLevel(enchantment),true);
                enchantedBook.setItemMeta(em);
                inv.setItem(FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").get(num),enchantedBook);
            } catch (IndexOutOfBoundsException ec) {
                inv.setItem(FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").get(num), null);
            }
        }
        // Capture happens once per opening, because openEnchantmentSelector clears blocksSaved.
        // Later page changes reuse these saved items.
        if(!settings.blocksSaved) {
            settings.block1 = inv.getItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.next-page-button.slot"));
            settings.block2 = inv.getItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.previous-page-button.slot"));
            settings.blocksSaved = true;
        }
        // The button rules match updateItem: next shows while (page + 1) * slotCount < list size,
        // and previous shows after page 0.
        if(settings.availableEnchantments.size()>FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size()) {
            if((settings.currentPage+1)*FileUtils.getEnchantmentSelectorData().getIntegerList("Gui-Settings.enchantments-slot").size()<settings.availableEnchantments.size()) {
                inv.setItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.next-page-button.slot"),getNextPageButtonEnchantmentGui());
            } else {
                inv.setItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.next-page-button.slot"),settings.block1);
            }
            if(settings.currentPage>0) {
                inv.setItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.previous-page-button.slot"),getPreviousButtonEnchantmentGui());
            } else {
                inv.setItem(FileUtils.getEnchantmentSelectorData().getInt("Gui-Settings.previous-page-button.slot"),settings.block2);
            }
        }
    }

    /**
     * Resolves the material by name. On legacy servers the config value data is passed as the
     * durability and as the byte data value. The replacePlaceholder flag has no effect on the
     * result. Lore is left unset when configlore is null.
     */
    private ItemStack buildItem(String material, int quantity, int data, String displayname, List<String> configlore, boolean replacePlaceholder){
        System.out.println(material);
        ItemStack item;
        // On legacy servers the four-argument constructor is used, so the data value can pick the
        // item variant.
        if(!EnchantGui.isLegacy()) {
            item = new ItemStack(Material.matchMaterial(material),quantity);
        } else {
            item = new ItemStack(Material.matchMaterial(material),quantity,(short)data, (byte)data);
        }
        ItemMeta meta=item.getItemMeta();
        List<String> lore = new ArrayList<>();
        // The display name is always set, passed through Utils.color; only the lore depends on
        // configlore.
        meta.setDisplayName(Utils.color(displayname));
        if(configlore !=null) {
            for (String n : configlore) {
                lore.add(Utils.color(n));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }
}
