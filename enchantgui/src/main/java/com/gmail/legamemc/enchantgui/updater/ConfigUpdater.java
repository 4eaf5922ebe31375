/*
 * Migrates config.yml when its config-version is missing or differs from CONFIG_VERSION. It loads
 * the bundled default config, copies each leaf value from the user's file over it, routes values
 * whose key the default no longer has through movedPath, stamps the new version and saves over the
 * file. Settings the user changed survive wherever their key still exists, and keys that are new
 * in the default are added.
 */
package com.gmail.legamemc.enchantgui.updater;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpdater {

    private static final String CONFIG_VERSION = "2.7";

    /**
     * Old key paths mapped to their new locations; consulted only for leaf paths the bundled
     * default no longer contains.
     */
    private static final HashMap<String, String> movedPath = new HashMap<>();

    static {
        movedPath.put("stacked-item.multi-price", "stacked-item.price-multiply");

        movedPath.put("enchant-sound.enable", "sounds.success_enchant.enable");
        movedPath.put("enchant-sound.sound", "sounds.success_enchant.sound");
        movedPath.put("enchant-sound.volume", "sounds.success_enchant.volume");
        movedPath.put("enchant-sound.pitch", "sounds.success_enchant.pitch");
    }

    /**
     * Returns true only when the file was rewritten; false means it was already current or the
     * save failed.
     */
    public static boolean updateNew(EnchantGui plugin) {

        File configFile = new File(plugin.getDataFolder(), "config.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        String fileVersion = config.getString("config-version");
        if (fileVersion != null && fileVersion.equalsIgnoreCase(CONFIG_VERSION)) {
            return false;
        }

        InputStream inputStream = plugin.getResource("config.yml");
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

        FileConfiguration latestConfiguration = YamlConfiguration.loadConfiguration(inputStreamReader);

        for (String path : config.getConfigurationSection("").getKeys(true)) {
            Object value = config.get(path);
            // Sections are skipped because getKeys(true) also lists their leaves, and setting a
            // whole section would replace the default's new keys inside it.
            if (value instanceof MemorySection) {
                continue;
            }
            // Keys absent from the default are dropped unless movedPath renames them, e.g.
            // enchant-sound.volume lands at sounds.success_enchant.volume.
            if (!latestConfiguration.contains(path)) {
                if (movedPath.containsKey(path)) {
                    String updatedPath = movedPath.get(path);
                    latestConfiguration.set(updatedPath, value);
                }
                continue;
            }
            latestConfiguration.set(path, value);
        }
        latestConfiguration.set("config-version", CONFIG_VERSION);
        try {
            latestConfiguration.save(configFile);
            return true;
        } catch (IOException e) {
            Logger.error("Failed to update config.yml");
            e.printStackTrace();
        }
        return false;
    }
}
