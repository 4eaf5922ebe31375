/*
 * Drives one shared server through Host to find out when a click on an enchanting table opens the
 * plugin's item selector instead of the vanilla table. The cases are the click side set by
 * OpenAction, sneaking, the enchant permission, Only-Admin-EnchantTable with the table list stored
 * in data.yml, and blocking with a sword. Players, blocks and config are shared between tests, so
 * a test that changes OpenAction or a permission sets it back before it ends.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.player;
import static com.gmail.legamemc.enchantgui.Host.run;
import static com.gmail.legamemc.enchantgui.Host.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableTest {
    @TempDir
    static File root;

    @BeforeAll
    static void start() {
        Host.start(root, false, true);
        // This table is set, not placed by a player, so like the one at 5 64 5 later it is not in
        // data.yml.
        run("join Tom", "perm Tom enchantgui.enchant", "give Tom IRON_PICKAXE", "setblock 1 64 1 ENCHANTING_TABLE");
    }

    /** Clicks the table at x 64 x; true when the item selector opened (it is closed again). */
    private static boolean opens(String player, String side, int x) {
        List<String> out = run("interact " + player + " " + side + " " + x + " 64 " + x);
        boolean open = player(player).hasMenuOpen();
        // Each click must have exactly one outcome: an open menu or the vanilla table line, never
        // both and never neither.
        assertTrue(open != out.contains("[" + player + "] uses the vanilla ENCHANTING_TABLE"), out::toString);
        // The menu is closed so the next click starts with no menu open.
        run("close " + player);
        return open;
    }

    private static List<String> tables() {
        // One tick passes before data.yml is read, so changes written on the next tick are seen.
        Host.server.tick(1);
        return YamlConfiguration.loadConfiguration(new File(Host.folder, "data.yml")).getStringList("EnchantTable");
    }

    @Test
    void theClickSideFollowsOpenActionAndSneakingLeftClicksPassThrough() throws Exception {
        assertTrue(opens("Tom", "right", 1));
        assertFalse(opens("Tom", "left", 1));
        set("config.yml", "OpenAction", "LEFT");
        assertTrue(opens("Tom", "left", 1));
        assertFalse(opens("Tom", "right", 1));
        set("config.yml", "OpenAction", "BOTH");
        assertTrue(opens("Tom", "left", 1));
        // While sneaking, a left click goes to the vanilla table even with BOTH, but a right click
        // still opens the menu.
        run("sneak Tom on");
        assertFalse(opens("Tom", "left", 1));
        assertTrue(opens("Tom", "right", 1));
        // Without enchantgui.enchant no click opens the menu, whatever the side.
        run("sneak Tom off", "perm Tom enchantgui.enchant false");
        assertFalse(opens("Tom", "right", 1));
        run("perm Tom enchantgui.enchant");
        set("config.yml", "OpenAction", "RIGHT");
    }

    @Test
    void onlyAdminEnchantTableOpensOnlyRegisteredTables() throws Exception {
        // The op player's placed table at 6 64 6 is stored, while the one at 5 64 5 is only set,
        // so only 6 opens while the setting is true.
        run("join Ida op", "give Ida IRON_AXE", "setblock 5 64 5 ENCHANTING_TABLE", "place Ida 6 64 6 ENCHANTING_TABLE");
        set("config.yml", "Only-Admin-EnchantTable", true);
        assertFalse(opens("Ida", "right", 5));
        assertTrue(opens("Ida", "right", 6));
        set("config.yml", "Only-Admin-EnchantTable", false);
        assertTrue(opens("Ida", "right", 5));
    }

    @Test
    void placedTablesAreStoredAndASneakingBreakRemovesThem() {
        // The table at 10 64 10 is placed before the enchanttable permission is granted, so it
        // must not be stored.
        run("join Uma", "place Uma 10 64 10 ENCHANTING_TABLE", "perm Uma enchantgui.enchanttable",
                "place Uma 11 64 11 ENCHANTING_TABLE", "wait 1", "place Uma 12 64 12 ENCHANTING_TABLE");
        // Stored tables are written as world-x-y-z.
        assertTrue(tables().containsAll(List.of("world-11-64-11", "world-12-64-12")));
        assertFalse(tables().contains("world-10-64-10"));
        // A break without sneaking keeps the entry in data.yml; only the sneaking break at 12 64
        // 12 removes it.
        run("break Uma 11 64 11", "sneak Uma on", "break Uma 12 64 12");
        assertTrue(tables().contains("world-11-64-11"));
        assertFalse(tables().contains("world-12-64-12"));
    }

    @Test
    void aPlayerBlockingWithASwordGetsNoMenuFromATable() {
        run("join Kim op", "give Kim IRON_SWORD", "block Kim on", "use Kim");
        Host.server.tick(20);
        // An empty output means neither the menu nor the vanilla table took the click while the
        // sword is raised.
        assertEquals(List.of(), run("interact Kim right 1 64 1"));
        assertFalse(player("Kim").hasMenuOpen());
        run("block Kim off");
        // Ten ticks pass after blocking stops before the same click is expected to open the menu
        // again.
        Host.server.tick(10);
        assertTrue(opens("Kim", "right", 1));
    }
}
