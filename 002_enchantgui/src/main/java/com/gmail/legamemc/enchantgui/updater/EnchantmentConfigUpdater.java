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

    private static final HashMap<String, String> movedPath = new HashMap<>();
    public static String CONFIG_VERSION = "2.2";

    static {
        movedPath.put("unsafe-item", "ignore-item-conflict");
        movedPath.put("multiple.enable", "multiply.enable");
        movedPath.put("multiple.money", "multiply.money");
        movedPath.put("multiple.level", "multiply.level");
        movedPath.put("multiple.lapis", "multiply.lapis");
    }

    /**
     * Overlays values from file onto the bundled example using a temporary cache.yml in the
     * enchantments folder, then writes the result back to file; paths missing from the example are
     * dropped and movedPath is not applied here.
     */
    public static void update(File file) throws IOException {
        FileConfiguration configuration = YamlConfiguration.loadConfiguration(file);

        String version = configuration.getString("config-version");
        if (version != null && version.equalsIgnoreCase(CONFIG_VERSION)) {
            return;
        }

        File cacheFile = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "enchantments", "cache.yml");
        cacheFile.createNewFile();
        FileUtils.convertInputStreamToFile(EnchantGui.getInstance().getResource("ExampleEnchantment.yml"), cacheFile);

        FileConfiguration cacheConfiguration = YamlConfiguration.loadConfiguration(cacheFile);

        for (String path : cacheConfiguration.getConfigurationSection("").getKeys(true)) {
            if (path.equalsIgnoreCase("config-version")) {
                continue;
            }
            if (!configuration.contains(path)) {
                continue;
            }
            cacheConfiguration.set(path, configuration.get(path));
        }
        cacheConfiguration.set("config-version",CONFIG_VERSION);

        cacheConfiguration.save(file);
        cacheFile.delete();
    }

    /**
     * Returns true only when a rebuilt configuration was handed to configFile; a missing
     * config-version counts as outdated.
     */
    public static boolean updateNew(ConfigFile configFile) {
        FileConfiguration enchantmentConfiguration = configFile.getConfiguration();
        String fileVersion = enchantmentConfiguration.getString("config-version");
        // Already latest, do nothing.
        if (fileVersion != null && fileVersion.equalsIgnoreCase(CONFIG_VERSION)) {
            return false;
        }

        InputStream inputStream = EnchantGui.getInstance().getResource("ExampleEnchantment.yml");

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

        FileConfiguration latestConfiguration = YamlConfiguration.loadConfiguration(inputStreamReader);

        for (String path : enchantmentConfiguration.getConfigurationSection("").getKeys(true)) {
            Object value = enchantmentConfiguration.get(path);
            if (value instanceof MemorySection) {
                continue;
            }

            // Keys absent from the example are dropped unless movedPath renames them, e.g.
            // multiple.money becomes multiply.money.
            if (!latestConfiguration.contains(path)) {
                if (movedPath.containsKey(path)) {
                    String updatedPath = movedPath.get(path);
                    latestConfiguration.set(updatedPath, value);
                }
                continue;
            }

            latestConfiguration.set(path, value);
        }

        // Copy levels
        latestConfiguration.set("levels", enchantmentConfiguration.getConfigurationSection("levels"));

        latestConfiguration.set("config-version", CONFIG_VERSION);

        configFile.replace(latestConfiguration);
        return true;
    }

}
