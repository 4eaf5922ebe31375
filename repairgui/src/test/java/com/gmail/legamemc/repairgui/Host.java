/*
 * Holds the StandInServer and plugin folder in static fields that start sets; each test class
 * calls start in its @BeforeAll, replacing the previous server. The other helpers need start to
 * have run: console lines, output checks, joining with permissions, config edits with or without a
 * reload, and reads of the open menu and of the Anvil list.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInServer;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** The stand-in server of one test class and the few lines its tests drive it with. */
abstract class Host {
    static StandInServer server;
    static File folder;

    static void start(File root, boolean legacy, File... others) {
        // The plugin from target/classes always comes first, followed by any extra files passed
        // in.
        File[] plugins = Stream.concat(Stream.of(new File("target/classes")), Stream.of(others)).toArray(File[]::new);
        server = StandInServer.start(root, legacy, false, plugins);
        folder = new File(root, "plugins/RepairGui");
    }

    static void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    static void printed(String... lines) {
        // Output is taken once, and each listed line must be somewhere in it; order is not
        // checked.
        List<String> output = server.takeOutput();
        for (String line : lines) {
            assertTrue(output.contains(line), () -> line + " not in " + output);
        }
    }

    static StandInPlayer join(String name, String... permissions) {
        // Each permission is granted with its own console line after the join.
        run("join " + name);
        for (String permission : permissions) {
            run("perm " + name + " " + permission);
        }
        return server.getPlayer(name);
    }

    /** Edits config.yml as an admin would. */
    static void edit(String path, Object value) throws IOException {
        // Loads, sets one path and saves; the plugin sees the change only after a reload, as set
        // does.
        File file = new File(folder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    /** Edits config.yml and runs repairgui reload at the console. */
    static void set(String path, Object value) throws IOException {
        edit(path, value);
        run("repairgui reload");
    }

    static InventoryHolder menu(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory().getHolder();
    }

    static ItemStack slot(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    static List<String> lore(StandInPlayer player, int slot) {
        // Colour codes are stripped so that lore lines compare as plain text.
        return slot(player, slot).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    static List<String> anvils() {
        // A missing file or a missing Anvil key gives an empty list.
        return YamlConfiguration.loadConfiguration(new File(folder, "data.yml")).getStringList("Anvil");
    }
}
