/*
 * Writes a config.yml at version 2.2 with one custom cost under single-repair, starts the plugin
 * and checks that the entry is rewritten to the 2.3 layout under the same key.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationTest extends Host {

    @Test
    void customCostsBelow23GetTheNewLayout(@TempDir File root) throws Exception {
        File file = new File(root, "plugins/RepairGui/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "config-version: '2.2'\nrepair-cost:\n  single-repair:\n    custom:\n"
                + "      enable: true\n      cost:\n        gems:\n          name: Gems\n          type: '%gems_balance%'\n"
                + "          cost: '{DURABILITY} / 10'\n          command: 'gems take %player_name% %cost%'\n");
        // Nothing is ticked, so the file is already rewritten when start returns.
        start(root, false);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection gems = config.getConfigurationSection("repair-cost.single-repair.custom.cost.gems");
        // After migration id and name both hold the old name Gems, type becomes
        // balance_placeholder, and cost and command stay as written.
        Map.of("id", "Gems", "name", "Gems", "balance_placeholder", "%gems_balance%", "cost", "{DURABILITY} / 10",
                "command", "gems take %player_name% %cost%").forEach((key, value) -> assertEquals(value, gems.getString(key)));
        assertNull(gems.get("type"));
        // type is gone and gems is still the only key, so the entry is rewritten in place rather
        // than copied under a new key.
        assertEquals(Set.of("gems"), config.getConfigurationSection("repair-cost.single-repair.custom.cost").getKeys(false));
        assertEquals("2.3", config.getString("config-version"));
    }
}
