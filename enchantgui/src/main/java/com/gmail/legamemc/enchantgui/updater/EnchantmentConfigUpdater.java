/*
 * Brings a per-enchantment YAML file up to CONFIG_VERSION by merging its values into the bundled
 * ExampleEnchantment.yml template. update works from a file path. It writes the template to a
 * temporary cache.yml in the enchantments folder, renames old keys in place, copies matching
 * values over the template, saves to the original file and deletes the cache. updateNew merges an
 * already loaded ConfigFile in memory and hands the result to its replace method. Both leave the
 * file alone when config-version already equals CONFIG_VERSION, ignoring case.
 */
package com.gmail.legamemc.enchantgui.updater;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.config.ConfigFile;
import com.gmail.legamemc.enchantgui.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class EnchantmentConfigUpdater {

    /**
     * Old-to-new key renames, e.g. multiple.money becomes multiply.money and unsafe-item becomes
     * ignore-item-conflict.
     */
    private static final HashMap<String, String> movedPath = new HashMap<>();

    static {
        movedPath.put("unsafe-item", "ignore-item-conflict");
        movedPath.put("multiple.enable", "multiply.enable");
        movedPath.put("multiple.money", "multiply.money");
        movedPath.put("multiple.level", "multiply.level");
        movedPath.put("multiple.lapis", "multiply.lapis");
    }


    public static String CONFIG_VERSION = "2.3";

    /**
     * Throws IOException when creating the cache file or saving the merged result fails.
     */
    public static void update(File file) throws IOException {

        FileConfiguration configuration = YamlConfiguration.loadConfiguration(file);

        String version = configuration.getString("config-version");

        if (version == null || !version.equalsIgnoreCase(CONFIG_VERSION)) {

            File cacheFile = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "enchantments", "cache.yml");
            cacheFile.createNewFile();
            InputStream inputStream = EnchantGui.getInstance().getResource("ExampleEnchantment.yml");
            FileUtils.convertInputStreamToFile(inputStream, cacheFile);

            FileConfiguration cacheConfiguration = YamlConfiguration.loadConfiguration(cacheFile);

            // Values under an old key name go to their new path first.
            for (String oldPath : movedPath.keySet()) {
                // A value already at the new path wins, so a rename never overwrites a setting the
                // user made under the new name.
                if (configuration.contains(oldPath) && !configuration.contains(movedPath.get(oldPath))) {
                    configuration.set(movedPath.get(oldPath), configuration.get(oldPath));
                }
            }

            // Only the template's paths are walked, so keys found only in the user's file are not
            // carried over; config-version is skipped because it is stamped afterwards.
            for (String path : cacheConfiguration.getConfigurationSection("").getKeys(true)) {
                if (path.equalsIgnoreCase("config-version")) {
                    continue;
                }
                if (!configuration.contains(path)) {
                    continue;
                }
                // A section other than levels is left to its keys, so the template's new keys in it
                // stay.
                if (configuration.get(path) instanceof MemorySection && !path.equals("levels")) {
                    continue;
                }
                // The levels section is copied whole, so the user's level entries replace the
                // template's examples rather than merging with them.
                cacheConfiguration.set(path, configuration.get(path));
            }
            cacheConfiguration.set("config-version", CONFIG_VERSION);
            cacheConfiguration.save(file);
            cacheFile.delete();
        }

    }

    public static boolean updateNew(ConfigFile configFile) {

        FileConfiguration enchantmentConfiguration = configFile.getConfiguration();

        String fileVersion = enchantmentConfiguration.getString("config-version");
        if (fileVersion != null && fileVersion.equalsIgnoreCase(CONFIG_VERSION)) {
            return false;
        }

        InputStream inputStream = EnchantGui.getInstance().getResource("ExampleEnchantment.yml");
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

        FileConfiguration latestConfiguration = YamlConfiguration.loadConfiguration(inputStreamReader);

        // Same leaf-only merge as the config.yml updater: sections are skipped, and keys missing
        // from the template survive only through movedPath.
        for (String path : enchantmentConfiguration.getConfigurationSection("").getKeys(true)) {
            Object value = enchantmentConfiguration.get(path);
            if (value instanceof MemorySection) {
                continue;
            }
            if (!latestConfiguration.contains(path)) {
                if (movedPath.containsKey(path)) {
                    String updatedPath = movedPath.get(path);
                    latestConfiguration.set(updatedPath, value);
                }
                continue;
            }
            latestConfiguration.set(path, value);
        }

        // Set after the loop so the user's whole levels section replaces the template's example
        // levels; a file without levels passes null, which removes the key.
        latestConfiguration.set("levels", enchantmentConfiguration.getConfigurationSection("levels"));

        latestConfiguration.set("config-version", CONFIG_VERSION);
        configFile.replace(latestConfiguration);
        return true;
    }
}
