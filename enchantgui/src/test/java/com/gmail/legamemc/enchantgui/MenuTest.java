/*
 * Checks both menus from the player's side: paging in the item selector, cost lore on books,
 * paging in the enchantment selector, and returning the item on back or close. It also checks that
 * pickups and drags are blocked, that the open event fires, and that books are hidden without
 * permission. start lets sticks take Sharpness, gives Fire Aspect multiply extras, allows stacks
 * and turns on per-enchantment permissions with hiding.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.lore;
import static com.gmail.legamemc.enchantgui.Host.names;
import static com.gmail.legamemc.enchantgui.Host.player;
import static com.gmail.legamemc.enchantgui.Host.run;
import static com.gmail.legamemc.enchantgui.Host.select;
import static com.gmail.legamemc.enchantgui.Host.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.gmail.legamemc.enchantgui.api.event.OpenEnchantGuiEvent;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    @TempDir
    static File root;
    /**
     * The listener registered in start fills this list. Other tests also open menus, so the
     * assertion filters for its own player.
     */
    static final List<String> opened = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Host.start(root, false, false);
        set("enchantments/DAMAGE_ALL.yml", "ignore-item-conflict", List.of("STICK"));
        set("enchantments/FIRE_ASPECT.yml", "multiply.enable", true, "multiply.money", 0.5, "multiply.level", 2.0,
                "multiply.lapis", 1.0);
        set("config.yml", "stacked-item.allow", true, "PermissionForEachEnchantment", true,
                "HideEnchantmentIfNoPermission", true);
        Host.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onOpen(OpenEnchantGuiEvent event) {
                opened.add(event.getPlayer().getName() + " " + event.getItems());
            }
        }, EnchantGui.getInstance());
    }

    @Test
    void theItemSelectorPagesThroughTheItemsAndAClickMovesTheItemOut() {
        run("join Bob op");
        // Twenty-two swords with damage 1 to 22, so each one can be told apart; the first page
        // holds 21 of them.
        for (int damage = 1; damage <= 22; damage++) {
            run("give Bob IRON_SWORD 1 " + damage);
        }
        run("say Bob /enchant");
        StandInPlayer bob = player("Bob");
        Inventory menu = bob.getOpenInventory().getTopInventory();
        assertEquals(21, menu.all(Material.IRON_SWORD).size());
        assertEquals("Next page", names(bob).get(53));
        run("click Bob 53");
        // The second page holds only the 22nd sword, in the first item slot.
        assertEquals(22, menu.getItem(10).getDurability());
        assertNull(menu.getItem(11));
        assertEquals("Previous page", names(bob).get(45));
        run("click Bob 45", "click Bob 10");
        // Picking slot 10 on the first page moves the damage 1 sword into slot 4 of the selector
        // and out of the player's inventory.
        assertEquals(1, bob.getOpenInventory().getTopInventory().getItem(4).getDurability());
        assertNull(bob.getInventory().getItem(0));
        assertEquals(21, bob.getInventory().all(Material.IRON_SWORD).size());
        run("close Bob");
    }

    @Test
    void booksShowTheCostWithMultiplyExtrasAndTheStackMultiplier() {
        StandInPlayer cy = select("Cy", "DIAMOND_SWORD 1 0 DAMAGE_ALL:2 FIRE_ASPECT:1");
        assertEquals("Money: 3500.0 (you have 0.0) | Levels: 5 (you have 0) | Lapis: 6 | Exp: 0 (you have 0) | Minimum level: 2",
                lore(cy, "Sharpness"));
        run("close Cy");
        StandInPlayer dee = select("Dee", "STICK 2");
        // STICK is in Sharpness's ignore-item-conflict, so a stick is offered Sharpness and
        // nothing else.
        assertEquals(List.of("Sharpness"), Host.books(dee));
        // Two sticks show twice the level 1 cost: 2000 money, 2 levels and 2 lapis.
        assertEquals("Money: 2000.0 (you have 0.0) | Levels: 2 (you have 0) | Lapis: 2 | Exp: 0 (you have 0) | Minimum level: 0",
                lore(dee, "Sharpness"));
        run("close Dee");
    }

    @Test
    void pagesCountOnlyTheBooksTheItemCanTakeNow() throws Exception {
        File gui = new File(Host.folder, "gui/EnchantmentSelectorGui.yml");
        // Kept so the slot list can be restored at the end, because all tests in the class share
        // the server.
        List<Integer> slots = YamlConfiguration.loadConfiguration(gui).getIntegerList("Gui-Settings.enchantments-slot");
        set("gui/EnchantmentSelectorGui.yml", "Gui-Settings.enchantments-slot", List.of(19, 20, 21));
        StandInPlayer ivy = select("Ivy", "DIAMOND_SWORD");
        EnchantmentStorageMeta third = (EnchantmentStorageMeta) ivy.getOpenInventory().getTopInventory().getItem(21).getItemMeta();
        // Disabling the book in the third slot, then paging forward and back, redraws the first
        // page without that book.
        run("enchantgui disable " + third.getStoredEnchants().keySet().iterator().next().getName(), "click Ivy 53", "click Ivy 45");
        List<String> first = Host.books(ivy);
        run("click Ivy 53");
        // The disabled book no longer counts, so the second page repeats nothing from the new
        // first page.
        assertTrue(Collections.disjoint(first, Host.books(ivy)), first + " " + Host.books(ivy));
        run("close Ivy");
        set("gui/EnchantmentSelectorGui.yml", "Gui-Settings.enchantments-slot", slots);
    }

    @Test
    void backAndCloseGiveTheItemBackAndAFullInventoryDropsIt() {
        StandInPlayer eli = select("Eli", "IRON_SWORD");
        // Slot 49 goes back to the item selector and returns the sword to the player.
        run("click Eli 49");
        assertTrue(eli.getOpenInventory().getTopInventory().getTitle().endsWith("Select an item"));
        assertEquals(Material.IRON_SWORD, eli.getOpenInventory().getTopInventory().getItem(10).getType());
        assertEquals(Material.IRON_SWORD, eli.getInventory().getItem(0).getType());
        run("click Eli 10", "close Eli");
        assertFalse(eli.hasMenuOpen());
        assertEquals(Material.IRON_SWORD, eli.getInventory().getItem(0).getType());
        // 2176 dirt fills 34 stacks of 64. With the sword in the menu, 128 stone fills the last
        // two slots, so on close the sword has no room and is dropped in the world.
        run("give Eli DIRT 2176", "say Eli /enchant", "click Eli 10", "give Eli STONE 128");
        assertTrue(run("close Eli").contains("[world] dropped IRON_SWORD x1 damage 0 at 0.5 64.0 0.5"));
        assertEquals(-1, eli.getInventory().firstEmpty());
    }

    @Test
    void whileAMenuIsOpenNothingIsPickedUpOrDragged() {
        run("join Fay op", "give Fay IRON_SWORD", "say Fay /enchant");
        // Checked first in the item selector and then, after clicking slot 10, in the enchantment
        // selector.
        for (int menu = 0; menu < 2; menu++) {
            assertEquals(List.of("[Fay] could not pick up STONE x1 damage 0"), run("pickup Fay STONE"));
            assertEquals(List.of(), run("drag Fay 3"));
            run("click Fay 10");
        }
        run("close Fay");
        assertEquals(List.of("[Fay] picked up STONE x1 damage 0"), run("pickup Fay STONE"));
    }

    @Test
    void openingTheItemSelectorFiresOpenEnchantGuiEvent() {
        // With no enchantable item, /enchant only sends this message and fires no event, as the
        // single recorded line below shows.
        assertTrue(run("join Gus op", "say Gus /enchant").contains("[Gus] You have no item that can be enchanted!"));
        run("give Gus IRON_HOE", "say Gus /enchant");
        assertEquals(List.of("Gus [IRON_HOE x 1]"), opened.stream().filter(line -> line.startsWith("Gus")).toList());
        run("close Gus");
    }

    @Test
    void hiddenEnchantmentsLeaveOnlyThePermittedBooks() {
        run("join Hal", "perm Hal enchantgui.command.enchant", "give Hal IRON_SWORD");
        // With per-enchantment permissions and hiding on, a sword for which Hal has no permitted
        // enchantment is not offered at all.
        assertTrue(run("say Hal /enchant").contains("[Hal] You have no item that can be enchanted!"));
        run("perm Hal enchantgui.enchantment.DAMAGE_ALL", "say Hal /enchant", "click Hal 10");
        assertEquals(List.of("Sharpness"), Host.books(player("Hal")));
        run("close Hal");
    }
}
