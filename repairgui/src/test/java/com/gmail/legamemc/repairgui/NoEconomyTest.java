/*
 * Starts with Vault disabled and checks that RepairGui, one tick later, reports the missing
 * economy, disables itself and closes a /repair menu opened before that tick.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoEconomyTest extends Host {

    @Test
    void withoutAnEconomyThePluginDisablesItselfAndClosesItsMenus(@TempDir File root) {
        start(root, false);
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("Vault"));
        StandInPlayer quinn = join("Quinn", "repairgui.command.repair");
        run("say Quinn /repair");
        assertTrue(quinn.hasMenuOpen());
        // The menu is still open before this tick, so the final check shows that disabling closes
        // menus already open.
        server.tick(1);
        printed("[RepairGui] Error - No Economy or Vault API plugin are found! Disabling plugin...",
                "[RepairGui] Disabling RepairGui v1.0");
        assertFalse(server.getPluginManager().isPluginEnabled("RepairGui"));
        assertFalse(quinn.hasMenuOpen());
    }
}
