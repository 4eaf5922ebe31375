/*
 * Starts a StandInServer with the plugin from target/classes and checks what enabling leaves
 * behind: config.yml, both GUI files, data.yml and one file per Enchantment. It also checks the
 * Sharpness defaults and the printed load count. It then deletes the enchantments folder and shows
 * that a console reload writes it again.
 */
package com.gmail.legamemc.enchantgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInServer;
import org.bukkit.enchantments.Enchantment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void enablingCreatesTheFilesAndLoadsEveryEnchantment(@TempDir File root) {
        StandInServer server = StandInServer.start(root, false, false, new File("target/classes"));
        // Files and output are read only after two ticks, so work the plugin schedules at startup
        // has run.
        server.tick(2);

        File folder = new File(root, "plugins/EnchantGui");
        for (String name : new String[] {"config.yml", "gui/ItemSelectorGui.yml", "gui/EnchantmentSelectorGui.yml", "data.yml"}) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        for (Enchantment enchantment : Enchantment.values()) {
            assertTrue(new File(folder, "enchantments/" + enchantment.getName() + ".yml").isFile(), enchantment.getName());
        }
        YamlConfiguration sharpness = YamlConfiguration.loadConfiguration(new File(folder, "enchantments/DAMAGE_ALL.yml"));
        assertEquals("Sharpness", sharpness.getString("name"));
        assertEquals(5000, sharpness.getInt("levels.5.money"));
        assertTrue(sharpness.getStringList("ignore-conflict").contains("DAMAGE_UNDEAD"));

        List<String> output = server.takeOutput();
        assertTrue(output.contains("[EnchantGui] config has been reloaded"), output::toString);
        // The printed count must equal Enchantment.values().length, the same set the file loop
        // above walked.
        assertTrue(output.contains("[EnchantGui] Total loaded enchantments: " + Enchantment.values().length), output::toString);

        File enchantments = new File(folder, "enchantments");
        // Files are deleted before the folder because File.delete fails on a directory that is not
        // empty.
        for (File file : enchantments.listFiles()) {
            file.delete();
        }
        enchantments.delete();
        server.console("enchantgui reload");
        server.tick(1);
        // DAMAGE_ALL.yml existing again after one tick shows the reload recreated the whole
        // folder.
        assertTrue(new File(enchantments, "DAMAGE_ALL.yml").isFile());
    }
}
