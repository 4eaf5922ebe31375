/*
 * Starts a server in legacy mode and checks two things: the legacy GUI files are written, and
 * lapis is paid from ink sacks with the lapis damage value.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyStartTest {

    @Test
    void aLegacyServerGetsTheLegacyGuiFilesAndPaysLapisAsInkSacks(@TempDir File root) {
        // This test gets its own server in a per-method temp folder.
        Host.start(root, true, false);
        for (String gui : new String[] {"gui/ItemSelectorGui.yml", "gui/EnchantmentSelectorGui.yml"}) {
            YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(Host.folder, gui));
            assertEquals("STAINED_GLASS_PANE", file.getString("FillItem.item.material"), gui);
            assertEquals(7, file.getInt("FillItem.item.damage"), gui);
        }
        StandInPlayer bob = Host.select("Bob", "IRON_SWORD");
        assertEquals(Material.STAINED_GLASS_PANE, bob.getOpenInventory().getTopInventory().getItem(0).getType());
        // Ink sacks with damage 1 are not lapis, but the three with damage 4 are. The enchant
        // takes one, leaving 5 and 2.
        run("money Bob 1000", "level Bob 1", "give Bob INK_SACK 5 1", "give Bob INK_SACK 3 4");
        assertTrue(Host.click(bob, "Sharpness").contains("[Bob] You enchanted Sharpness on your iron sword!"));
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        assertEquals(2, bob.getInventory().getItem(1).getAmount());
    }
}
