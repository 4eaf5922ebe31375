package com.gmail.legamemc.enchantgui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInServer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The one server of a test class and the few console steps the tests repeat. */
final class Host {
    /**
     * Shared by every test in a class; each call to start replaces it, so one class runs against
     * one server and one data folder.
     */
    static StandInServer server;
    static File folder;

    /**
     * Advances two ticks before taking output, so the returned lines cover enabling and those
     * ticks.
     */
    static List<String> start(File root, boolean legacy, boolean combat) {
        folder = new File(root, "plugins/EnchantGui");
        server = StandInServer.start(root, legacy, combat, new File("target/classes"));
        server.tick(2);
        return server.takeOutput();
    }

    static List<String> run(String... lines) {
        // Drops whatever earlier steps printed, so only the lines caused by these commands are
        // returned.
        server.takeOutput();
        for (String line : lines) {
            server.console(line);
        }
        return server.takeOutput();
    }

    static StandInPlayer player(String name) {
        return server.getPlayer(name);
    }

    /** Sets path/value pairs in a file of the data folder, then runs enchantgui reload. */
    static void set(String file, Object... pairs) throws Exception {
        File f = new File(folder, file);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        // Pairs must alternate a String path and a value. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String path throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            yaml.set((String) pairs[i], pairs[i + 1]);
        }
        yaml.save(f);
        run("enchantgui reload");
        server.tick(1);
    }

    /** A new op with the item opens /enchant and picks the item: the enchantment selector is open. */
    static StandInPlayer select(String name, String item) {
        // Slot 10 is the first item slot of the item selector, so the given item is the one
        // picked.
        run("join " + name + " op", "give " + name + " " + item, "say " + name + " /enchant", "click " + name + " 10");
        return player(name);
    }

    /** Display names of the open menu's slots, colours stripped ("" for an empty slot). */
    static List<String> names(StandInPlayer player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        List<String> names = new ArrayList<>();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            names.add(meta == null || !meta.hasDisplayName() ? "" : ChatColor.stripColor(meta.getDisplayName()));
        }
        return names;
    }

    /** Names of the enchanted books in the open menu, in slot order. */
    static List<String> books(StandInPlayer player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        List<String> books = new ArrayList<>();
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null && top.getItem(slot).getType() == Material.ENCHANTED_BOOK) {
                // names has one entry per slot, so the same index picks this book's name.
                books.add(names(player).get(slot));
            }
        }
        return books;
    }

    static int slot(StandInPlayer player, String name) {
        // The first slot with that name, or -1 when no slot has it.
        return names(player).indexOf(name);
    }

    static String lore(StandInPlayer player, String name) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot(player, name));
        // Lore lines are joined with " | ", the form the tests compare against.
        return ChatColor.stripColor(String.join(" | ", item.getItemMeta().getLore()));
    }

    /** Clicks the book of the named enchantment in the open menu. */
    static List<String> click(StandInPlayer player, String name) {
        return run("click " + player.getName() + " " + slot(player, name));
    }
}
