package com.gmail.legamemc.enchantgui.utils;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Merges an enchantment file into the bundled example template, keeping the user's values for keys
 * the template also has.
 */
public class EnchantmentConfigUpdater {

    public static String CONFIG_VERSION = "1.2";

    public static void update(File file) throws IOException {
        FileConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        String version = configuration.getString("config-version");

        if(version == null || !version.equalsIgnoreCase(CONFIG_VERSION)) {
            // Temporary copy of the bundled example enchantment used as the new template
            File cacheFile = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "enchantments", "cache.yml");
            // The cache file is overwritten with the bundled example, then deleted once the merged
            // result has been written to the original file.
            cacheFile.createNewFile();

            FileUtils.convertInputStreamToFile(EnchantGui.getInstance().getResource("ExampleEnchantment.yml"), cacheFile);
            FileConfiguration cacheConfiguration = YamlConfiguration.loadConfiguration(cacheFile);
            for(String path : cacheConfiguration.getConfigurationSection("").getKeys(true)) {
                // Skipped so the old version value is not copied back before the new one is
                // stamped.
                if(path.equalsIgnoreCase("config-version")) continue;
                // A section other than levels is left to its keys, so the template's new keys in it
                // stay; levels is copied whole, as the user set them.
                if (configuration.get(path) instanceof MemorySection && !path.equals("levels")) continue;

                if (configuration.contains(path)) {
                    cacheConfiguration.set(path, configuration.get(path));
                }
            }
            cacheConfiguration.set("config-version", CONFIG_VERSION);
            cacheConfiguration.save(file);
            cacheFile.delete();
        }
    }
}
