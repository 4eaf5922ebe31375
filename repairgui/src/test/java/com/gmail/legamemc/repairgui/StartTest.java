/*
 * Starts the server directly and checks that enabling RepairGui writes its four config and data
 * files, hooks the economy, and answers repairgui version from the console.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void enablingCreatesTheFilesAndHooksTheEconomy(@TempDir File root) {
        StandInServer server = StandInServer.start(root, false, false, new File("target/classes"));
        server.tick(1);

        File folder = new File(root, "plugins/RepairGui");
        for (String name : new String[] {"config.yml", "gui/repair.yml", "gui/multirepair.yml", "data.yml"}) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        // The version reply is read after one more tick, together with the economy line logged
        // during enable.
        server.console("repairgui version");
        server.tick(1);
        List<String> output = server.takeOutput();
        assertTrue(output.contains("[RepairGui] Info - Economy plugin: StandInEconomy"), output::toString);
        assertTrue(output.contains("[RepairGui] Current Version: 1.0"), output::toString);
        assertTrue(server.getPluginManager().isPluginEnabled("RepairGui"));
    }
}
