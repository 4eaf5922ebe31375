/*
 * Brings the user's config.yml up to the bundled layout when its config-version differs: bundled
 * defaults load, user leaf values overwrite them, and the result is saved and reloaded. Keys only
 * the user has are dropped.
 */
package com.gmail.legamemc.enchantgui.utils;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.ChatColor;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpdater {

    public static String CONFIG_VERSION = "2.1";

    public void update(EnchantGui plugin) throws IOException {
        File userConfigFile = new File(plugin.getDataFolder(), "config.yml");
        FileConfiguration userConfig = YamlConfiguration.loadConfiguration(userConfigFile);

        String version = userConfig.getString("config-version");

        // A missing version counts as outdated, so unversioned files are merged too.
        if (version != null && version.equalsIgnoreCase(CONFIG_VERSION)) return;

        InputStreamReader reader = new InputStreamReader(this.getClass().getResourceAsStream("/config.yml"));
        FileConfiguration newConfig = YamlConfiguration.loadConfiguration(reader);
        // Carry the user's existing values over into the bundled default config
        for (String path : newConfig.getConfigurationSection("").getKeys(true)) {
            // Only leaf values are copied; copying a whole user section would drop keys the
            // defaults newly added in it.
            if (userConfig.get(path) instanceof MemorySection) continue;

            if (userConfig.contains(path)) {
                newConfig.set(path, userConfig.get(path));
            }
        }
        // Set after the loop, which copied the user's old version in.
        newConfig.set("config-version", CONFIG_VERSION);
        newConfig.options().header("Do not change the config version");
        newConfig.save(userConfigFile);
        plugin.reloadConfig();
        plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "config.yml has been successfully updated.");
    }
}
