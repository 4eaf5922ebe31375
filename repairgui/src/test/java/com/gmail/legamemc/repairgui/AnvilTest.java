/*
 * Checks anvil handling on one shared server started from a data.yml written beforehand. Stored
 * anvils that no longer exist are dropped at start, and a right click opens the multi or single
 * repair menu by permission. specific-anvil and blacklist-world send clicks to the vanilla anvil,
 * and placed anvils join or leave the Anvil list. Cancelled placing or breaking by another
 * listener, the toggle command and falling anvils are covered too. Config changes go through set
 * and are put back within the same test.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmail.legamemc.repairgui.gui.MultiRepairGui;
import com.gmail.legamemc.repairgui.gui.SingleRepairGui;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnvilTest extends Host {
    /**
     * The output taken right after start, kept for the cleanup check because later tests take
     * their own output.
     */
    static List<String> startOutput;

    @BeforeAll
    static void startWithStoredAnvils(@TempDir File root) throws Exception {
        File data = new File(root, "plugins/RepairGui/data.yml");
        data.getParentFile().mkdirs();
        // Three stored entries, of which only world,1,64,1 gets an anvil block below.
        Files.writeString(data.toPath(), "Anvil:\n- nether,1,2,3\n- world,4,5,6\n- world,1,64,1\n");
        start(root, false);
        // The anvil at 0 64 0 is not stored, so it serves the clicks that must not depend on the
        // stored list.
        run("setblock 1 64 1 ANVIL", "setblock 0 64 0 ANVIL");
        server.tick(2);
        startOutput = server.takeOutput();
    }

    @Test
    void storedAnvilsThatAreGoneAreDroppedAtStart() {
        // The 2 counts the entries with no anvil behind them: nether,1,2,3 and world,4,5,6.
        assertTrue(startOutput.contains("[RepairGui] Cleaned 2 junk data."), startOutput::toString);
        List<String> anvils = anvils();
        assertTrue(anvils.contains("world,1,64,1"));
        assertFalse(anvils.contains("nether,1,2,3") || anvils.contains("world,4,5,6"), anvils::toString);
    }

    @Test
    void anvilOpensTheMultiOrSingleMenuOrRefuses() {
        StandInPlayer kim = join("Kim");
        // With no repairgui permission the click is refused with a message and no menu opens.
        run("interact Kim right 0 64 0");
        printed("[Kim] [RepairGui] You do not have permission to do that!");
        assertFalse(kim.hasMenuOpen());
        run("perm Kim repairgui.repair", "interact Kim right 0 64 0");
        assertInstanceOf(SingleRepairGui.class, menu(kim));
        // Holding both repair and multirepair opens the multi menu, so multirepair wins.
        run("close Kim", "perm Kim repairgui.multirepair", "interact Kim right 0 64 0");
        assertInstanceOf(MultiRepairGui.class, menu(kim));
    }

    @Test
    void specificAnvilOpensOnlyStoredAnvils() throws Exception {
        StandInPlayer lou = join("Lou", "repairgui.repair");
        set("specific-anvil", true);
        // With specific-anvil on, the unstored anvil at 0 64 0 acts as vanilla, while the stored
        // one at 1 64 1 opens the single menu.
        run("interact Lou right 0 64 0");
        printed("[Lou] uses the vanilla ANVIL");
        run("interact Lou right 1 64 1");
        set("specific-anvil", false);
        // The menu is checked after the reload that turns specific-anvil off again, so a reload
        // leaves an open menu in place.
        assertInstanceOf(SingleRepairGui.class, menu(lou));
    }

    @Test
    void blacklistedWorldLeavesTheVanillaAnvil() throws Exception {
        StandInPlayer mo = join("Mo", "repairgui.repair");
        set("blacklist-world", List.of("world"));
        run("interact Mo right 0 64 0");
        set("blacklist-world", List.of());
        printed("[Mo] uses the vanilla ANVIL");
        assertFalse(mo.hasMenuOpen());
    }

    @Test
    void placedAnvilsAreStoredUntilBroken() {
        join("Ned", "repairgui.anvil");
        // The stone below keeps the anvil from falling, so it is stored where it was placed.
        run("setblock 10 63 10 STONE", "place Ned 10 64 10 ANVIL", "wait 1");
        assertTrue(anvils().contains("world,10,64,10"));
        run("break Ned 10 64 10", "wait 1");
        assertFalse(anvils().contains("world,10,64,10"));
    }

    @Test
    void placeAndBreakThatAnotherPlugInCancelsLeaveTheStoreAlone() {
        // A protection plug-in: nothing may be built at x 30, nothing broken at x 31.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(BlockPlaceEvent event) {
                // Placing at x 30 is cancelled, and breaking at x 31 is cancelled in the handler
                // below.
                if (event.getBlock().getX() == 30) {
                    event.setCancelled(true);
                }
            }

            @EventHandler
            public void on(BlockBreakEvent event) {
                if (event.getBlock().getX() == 31) {
                    event.setCancelled(true);
                }
            }
        }, server.getPluginManager().getPlugin("RepairGui"));
        join("Qi", "repairgui.anvil");
        run("setblock 30 63 30 STONE", "setblock 31 63 31 STONE", "place Qi 30 64 30 ANVIL", "place Qi 31 64 31 ANVIL",
                "break Qi 31 64 31", "wait 1");
        printed("[Qi] could not place ANVIL at 30 64 30", "[Qi] could not break ANVIL at 31 64 31");
        // A cancelled place is never stored, and a cancelled break keeps the stored entry.
        assertFalse(anvils().contains("world,30,64,30"));
        assertTrue(anvils().contains("world,31,64,31"));
    }

    @Test
    void toggledPlayerPlacesPlainAnvils() {
        join("Oz", "repairgui.anvil", "repairgui.admin");
        // The first toggle makes the next placed anvil a plain one; the second toggle turns
        // storing back on for the anvil at 13 64 13.
        run("setblock 12 63 12 STONE", "setblock 13 63 13 STONE", "say Oz /repairgui toggle",
                "place Oz 12 64 12 ANVIL", "say Oz /repairgui toggle", "place Oz 13 64 13 ANVIL", "wait 1");
        assertFalse(anvils().contains("world,12,64,12"));
        assertTrue(anvils().contains("world,13,64,13"));
    }

    @Test
    void fallingAnvilIsStoredWhereItLands() {
        join("Pia", "repairgui.anvil");
        // Placed at y 70 with nothing below, the anvil falls, and it is stored at y 0 where it
        // lands, not at 70.
        run("place Pia 20 70 20 ANVIL", "wait 1");
        assertTrue(anvils().contains("world,20,0,20"));
        assertFalse(anvils().contains("world,20,70,20"));
    }
}
