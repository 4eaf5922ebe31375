/*
 * Drives the /multirepair menu with console-style commands and checks the summed costs shown on
 * the accept button in menu slot 48, the joint payment, and the return of items. All tests share
 * one server started in @BeforeAll, so each test uses its own player name. A listener adds every
 * MultiRepairEvent to a static list, and a test reads only the last entry, which is the one its
 * own payment fired.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gmail.legamemc.repairgui.event.MultiRepairEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiRepairTest extends Host {
    static final List<MultiRepairEvent> events = new ArrayList<>();

    @BeforeAll
    static void startServer(@TempDir File root) {
        start(root, false);
        server.tick(2);
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(MultiRepairEvent event) {
                events.add(event);
            }
        }, server.getPluginManager().getPlugin("RepairGui"));
    }

    /** The player opens /multirepair and puts a damaged DIAMOND_SWORD (DAMAGE_ALL:1), IRON_PICKAXE and STONE_AXE in. */
    static StandInPlayer withBasket(String name) {
        StandInPlayer player = join(name, "repairgui.command.multirepair");
        run("give " + name + " DIAMOND_SWORD 1 100 DAMAGE_ALL:1", "give " + name + " IRON_PICKAXE 1 50",
                "give " + name + " STONE_AXE 1 20", "say " + name + " /multirepair");
        // Each click moves inventory slot 0, 1 and then 2 into the basket. The six-tick wait
        // follows every click because an accept sent before that wait takes nothing, as
        // acceptBeforeTheNewTotalIsShownTakesNothing shows.
        for (int slot = 0; slot < 3; slot++) {
            run("click " + name + " inv " + slot, "wait 6");
        }
        return player;
    }

    static List<Integer> damages(StandInPlayer player) {
        List<Integer> damages = new ArrayList<>();
        // Walks the inventory in slot order and skips empty slots, so the list also pins where
        // each item sits. Durability here is damage taken, which is 0 once an item is repaired.
        for (ItemStack item : player.getInventory()) {
            if (item != null) {
                damages.add((int) item.getDurability());
            }
        }
        return damages;
    }

    @Test
    void basketCostsAreSummedAndPaidTogether() {
        StandInPlayer ida = withBasket("Ida");
        assertEquals(List.of(), damages(ida));
        assertEquals(List.of("Money: 440.0 (you have 0.0)", "Levels: 4 (you have 0)", "Damage: 170 Enchantments: 1"),
                lore(ida, 48));
        // Menu slot 12 holds the stone axe. Clicking it hands the axe back and lowers the money
        // total from 440 to 410 and the damage from 170 to 150.
        run("click Ida 12", "wait 6");
        assertEquals(List.of(20), damages(ida));
        assertEquals(List.of("Money: 410.0 (you have 0.0)", "Levels: 4 (you have 0)", "Damage: 150 Enchantments: 1"),
                lore(ida, 48));
        run("money Ida 500", "level Ida 4", "click Ida 48");
        printed("[Ida] Your item has been repaired!", "[Ida] sound BLOCK_ANVIL_USE 1.0 1.0");
        // Paying 410 from 500 leaves 90, and the 4 levels asked take the player to 0. The axe came
        // back first, into slot 0, ahead of the two repaired tools.
        assertEquals(90, server.getEconomy().getBalance(ida));
        assertEquals(0, ida.getLevel());
        assertEquals(List.of(20, 0, 0), damages(ida));
        assertEquals(2, events.get(events.size() - 1).getItems().size());
        assertEquals(410, events.get(events.size() - 1).getMoneyCost());
    }

    @Test
    void acceptBeforeTheNewTotalIsShownTakesNothing() {
        StandInPlayer kai = withBasket("Kai");
        // Accept is clicked right after the removal, before the six-tick wait, so nothing is paid.
        // After the wait the same click pays 410.
        run("money Kai 500", "level Kai 4", "click Kai 12", "click Kai 48");
        assertEquals(500, server.getEconomy().getBalance(kai));
        assertEquals(List.of(20), damages(kai));
        run("wait 6", "click Kai 48");
        assertEquals(90, server.getEconomy().getBalance(kai));
        assertEquals(List.of(20, 0, 0), damages(kai));
    }

    @Test
    void closingOrQuittingGivesTheBasketBack() {
        StandInPlayer jo = withBasket("Jo");
        run("close Jo");
        assertEquals(List.of(100, 50, 20), damages(jo));
        run("say Jo /multirepair", "click Jo inv 0", "wait 6", "click Jo inv 1", "wait 6", "quit Jo");
        assertEquals(List.of(100, 50, 20), damages(jo));
    }
}
