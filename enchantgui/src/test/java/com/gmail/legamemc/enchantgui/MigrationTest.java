/*
 * Writes an older config.yml and an older enchantment file into a temporary plugin folder, starts
 * the plugin through Host and checks that both files are rewritten. Renamed keys carry their old
 * values, unknown or dropped keys vanish, a new default appears and each version string rises. It
 * ends by reading a menu lore line, to show that the migrated levels still price the enchantment.
 */
package com.gmail.legamemc.enchantgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationTest {

    @Test
    void olderConfigAndEnchantmentFilesMoveTheirValuesToTheNewPaths(@TempDir File root) throws Exception {
        // The enchantments folder is made first, so config.yml can be written beside it as
        // ../config.yml, inside plugins/EnchantGui.
        File folder = new File(root, "plugins/EnchantGui/enchantments");
        folder.mkdirs();
        // Version 2.6 uses the old keys multi-price and enchant-sound; old-key is not a known key
        // and must be removed.
        Files.writeString(new File(folder, "../config.yml").toPath(), String.join("\n", "config-version: '2.6'",
                "OpenAction: LEFT", "old-key: 1", "stacked-item:", "  multi-price: false", "enchant-sound:",
                "  enable: false", "  sound: BLOCK_ANVIL_USE", "  volume: 0.5", "  pitch: 2.0"));
        // multiple and unsafe-item are the old names of multiply and ignore-item-conflict; levels
        // is kept as it is.
        Files.writeString(new File(folder, "DAMAGE_ALL.yml").toPath(), String.join("\n", "Enchantment: DAMAGE_ALL",
                "name: Sharp", "enable: true", "multiple:", "  enable: true", "  level: 2.0", "unsafe-item:", "- BOW",
                "levels:", "  1:", "    money: 10.0", "    level: 1", "  2:", "    money: 20.0", "    level: 2"));
        // Host.start returns the lines printed while starting, and each rewritten file is named in
        // one of them.
        List<String> output = Host.start(root, false, false);
        assertTrue(output.contains("[EnchantGui] Info - config.yml has been updated"), output::toString);
        assertTrue(output.contains("[EnchantGui] Info - DAMAGE_ALL.yml has been updated"), output::toString);

        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(folder, "../config.yml"));
        // The version goes from 2.6 to 2.7, while OpenAction keeps its name and its value LEFT.
        assertEquals("2.7", config.getString("config-version"));
        assertEquals("LEFT", config.getString("OpenAction"));
        assertFalse(config.getBoolean("stacked-item.price-multiply"));
        assertFalse(config.getBoolean("sounds.success_enchant.enable"));
        assertEquals("BLOCK_ANVIL_USE", config.getString("sounds.success_enchant.sound"));
        assertEquals(0.5, config.getDouble("sounds.success_enchant.volume"));
        assertEquals(2.0, config.getDouble("sounds.success_enchant.pitch"));
        // check-update was not in the written file, and getBoolean gives false for a missing path,
        // so true means migration wrote it.
        assertTrue(config.getBoolean("check-update"));
        assertFalse(config.contains("old-key") || config.contains("enchant-sound") || config.contains("stacked-item.multi-price"));

        YamlConfiguration sharp = YamlConfiguration.loadConfiguration(new File(folder, "DAMAGE_ALL.yml"));
        assertEquals("2.3", sharp.getString("config-version"));
        assertTrue(sharp.getBoolean("multiply.enable"));
        assertEquals(2.0, sharp.getDouble("multiply.level"));
        assertEquals(List.of("BOW"), sharp.getStringList("ignore-item-conflict"));
        assertEquals(Set.of("1", "2"), sharp.getConfigurationSection("levels").getKeys(false));
        assertFalse(sharp.contains("multiple") || sharp.contains("unsafe-item"));

        // The first " | "-separated part of the Sharp lore for a BOW selection shows the level 1
        // price, 10.0, and a balance of 0.0.
        assertEquals("Money: 10.0 (you have 0.0)", Host.lore(Host.select("Bob", "BOW"), "Sharp").split(" \\| ")[0]);
    }
}
