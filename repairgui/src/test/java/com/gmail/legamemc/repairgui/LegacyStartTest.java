/*
 * Starts a legacy server with a config.yml at version 1.4 and checks two things. The legacy GUI
 * layouts are written under the plain menu names. The old cost section is split under
 * single-repair and multi-repair, with the version raised to 2.3 and missing messages added.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A 1.12 server whose RepairGui config.yml is from before version 2. */
class LegacyStartTest extends Host {

    @BeforeAll
    static void startLegacyWithAnOldConfig(@TempDir File root) throws Exception {
        File config = new File(root, "plugins/RepairGui/config.yml");
        config.getParentFile().mkdirs();
        // Money and level costs sit directly under repair-cost, the layout before version 2.
        Files.writeString(config.toPath(), "config-version: '1.4'\nrepair-cost:\n  money:\n    enable: true\n"
                + "    cost: '{DURABILITY} * 5'\n  level:\n    enable: false\n    cost: '{DURABILITY}'\n");
        // The true argument starts the server in legacy mode.
        start(root, true);
        server.tick(2);
    }

    @Test
    void legacyServerGetsTheLegacyMenus() throws Exception {
        for (String name : new String[] {"repair", "multirepair"}) {
            // Each written gui file must equal its _LEGACY source exactly, and no _LEGACY file is
            // copied into the plugin folder.
            assertEquals(Files.readString(new File("target/classes/gui/" + name + "_LEGACY.yml").toPath()),
                    Files.readString(new File(folder, "gui/" + name + ".yml").toPath()));
            assertFalse(new File(folder, "gui/" + name + "_LEGACY.yml").exists());
        }
        StandInPlayer rex = join("Rex", "repairgui.command.repair");
        // Six ticks pass after the click before the menu slots are read.
        run("give Rex IRON_SWORD 1 40", "say Rex /repair", "click Rex inv 0", "wait 6");
        assertEquals("STAINED_GLASS_PANE", slot(rex, 0).getType().name());
        // Legacy panes share one material and differ by durability: slot 0 holds 7 and slot 11
        // holds 5.
        assertEquals(7, slot(rex, 0).getDurability());
        assertEquals(5, slot(rex, 11).getDurability());
    }

    @Test
    void configBelow2MovesTheCostsUnderBothRepairKinds() {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml"));
        assertEquals("2.3", config.getString("config-version"));
        for (String kind : new String[] {"single-repair", "multi-repair"}) {
            // The old money cost moves unchanged under both kinds, and the disabled level cost
            // stays disabled in each.
            assertEquals("{DURABILITY} * 5", config.getString("repair-cost." + kind + ".money.cost"));
            assertFalse(config.getBoolean("repair-cost." + kind + ".level.enable"));
        }
        // The old top-level path is gone after the split.
        assertNull(config.get("repair-cost.money"));
        // Message.Repair-Item was not in the old file, so this value is a default added during
        // migration.
        assertEquals("&aYour item has been repaired!", config.getString("Message.Repair-Item"));
    }
}
