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

	private final static String CONFIG_VERSION = "2.6";
	private final static HashMap<String, String> movedPath = new HashMap<>();
	static {
		movedPath.put("stacked-item.multi-price", "stacked-item.price-multiply");
		movedPath.put("enchant-sound.enable", "sounds.success_enchant.enable");
		movedPath.put("enchant-sound.sound", "sounds.success_enchant.sound");
		movedPath.put("enchant-sound.volume", "sounds.success_enchant.volume");
		movedPath.put("enchant-sound.pitch", "sounds.success_enchant.pitch");
	}

	/**
	 * Returns true only when config.yml was rewritten; a missing config-version counts as
	 * outdated.
	 */
	public static boolean updateNew(EnchantGui plugin) {
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		String fileVersion = config.getString("config-version");
		// Already latest, do nothing.
		if (fileVersion != null && fileVersion.equalsIgnoreCase(CONFIG_VERSION)) {
			return false;
		}

		InputStream inputStream = plugin.getResource("config.yml");

		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

		// The bundled default is the base, so keys it no longer has are dropped unless movedPath
		// renames them, e.g. enchant-sound.volume moves to sounds.success_enchant.volume.
		FileConfiguration latestConfiguration = YamlConfiguration.loadConfiguration(inputStreamReader);

		for (String path : config.getConfigurationSection("").getKeys(true)) {
			Object value = config.get(path);
			// Sections are skipped because getKeys(true) also lists their leaves, which are copied
			// one by one.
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

		// Set after the loop, which copied the old config-version over.
		latestConfiguration.set("config-version", CONFIG_VERSION);

		try {
			latestConfiguration.save(configFile);
		} catch (IOException e) {
			Logger.error("Failed to update config.yml");
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
