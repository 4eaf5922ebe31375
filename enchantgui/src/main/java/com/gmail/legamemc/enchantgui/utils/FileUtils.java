/*
 * Keeps the plugin's three YAML files (two GUI layouts under gui/ and data.yml) as static File and
 * FileConfiguration pairs. checkFiles must run first: it copies any missing file out of the plugin
 * jar, puts the legacy GUI layouts in place on legacy servers, and loads all three. Until it runs,
 * the getters, saveLocaitonData and reloadAllConfig see null. Later saves and reloads reuse the
 * same FileConfiguration objects, so references handed out by the getters stay current.
 */
package com.gmail.legamemc.enchantgui.utils;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileUtils {
	private static File itemSelectorFile;
	private static FileConfiguration itemSelectorData;
	private static File enchantmentSelectorFile;
	private static FileConfiguration enchantmentSelectorData;
	private static File locationFile;
	private static FileConfiguration locationData;

	public static void checkFiles() {
		// Both GUI files sit in a gui subfolder of the data folder, matching the gui/ resource
		// paths copied below.
		itemSelectorFile = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "gui", "ItemSelectorGui.yml");
		enchantmentSelectorFile = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "gui", "EnchantmentSelectorGui.yml");
		locationFile = new File(EnchantGui.getInstance().getDataFolder(), "data.yml");
		boolean isLegacy = EnchantGui.isLegacy();

		if (!itemSelectorFile.exists()) {
			// The modern layout is written first, which also creates the gui folder. On legacy
			// servers the _Legacy resource then overwrites its bytes, so the file keeps the
			// standard name.
			EnchantGui.getInstance().saveResource("gui/ItemSelectorGui.yml", true);
			if (isLegacy) {
				try {
					convertInputStreamToFile(
							EnchantGui.getInstance().getResource("gui/ItemSelectorGui_Legacy.yml"),
							itemSelectorFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Utils.sendConsoleMessage("Creating ItemSelector.yml");
		}
		if (!enchantmentSelectorFile.exists()) {
			EnchantGui.getInstance().saveResource("gui/EnchantmentSelectorGui.yml", true);
			if (isLegacy) {
				try {
					convertInputStreamToFile(
							EnchantGui.getInstance().getResource("gui/EnchantmentSelectorGui_Legacy.yml"),
							enchantmentSelectorFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Utils.sendConsoleMessage("Creating EnchantmentSelector.yml");
		}
		if (!locationFile.exists()) {
			EnchantGui.getInstance().saveResource("data.yml", true);
			Utils.sendConsoleMessage("Creating data.yml");
		}

		itemSelectorData = YamlConfiguration.loadConfiguration(itemSelectorFile);
		enchantmentSelectorData = YamlConfiguration.loadConfiguration(enchantmentSelectorFile);
		// On legacy servers both freshly loaded GUI configurations are written straight back, so
		// the files on disk hold this YAML writer's output.
		if (isLegacy) {
			try {
				itemSelectorData.save(itemSelectorFile);
				enchantmentSelectorData.save(enchantmentSelectorFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		locationData = YamlConfiguration.loadConfiguration(locationFile);
	}

	public static FileConfiguration getItemSelectorData() {
		return itemSelectorData;
	}

	public static FileConfiguration getEnchantmentSelectorData() {
		return enchantmentSelectorData;
	}

	public static FileConfiguration getLocationData() {
		return locationData;
	}

	public static void saveLocaitonData() {
		// Writes on the next tick of the main thread, where the object is read and edited, then
		// reloads it from the file just written.
		Bukkit.getServer().getScheduler().runTask(EnchantGui.getInstance(), () -> {
            try {
                locationData.save(locationFile);
                locationData.load(locationFile);
            } catch (IOException | InvalidConfigurationException e) {
                e.printStackTrace();
            }
        });
	}

	public static void reloadAllConfig() {
		// The three loads share one try, so if one file fails to read or parse, the loads after it
		// are skipped.
		try {
			itemSelectorData.load(itemSelectorFile);
			enchantmentSelectorData.load(enchantmentSelectorFile);
			locationData.load(locationFile);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites file with every byte of is, read 1024 bytes at a time. Both streams are closed
	 * even when a read or write throws.
	 */
	public static void convertInputStreamToFile(InputStream is, File file) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			int read = 0;
			byte[] bytes = new byte[1024];
			// read returns how many bytes it filled, so only that many are written. A return of -1
			// marks end of stream and ends the loop.
			while ((read = is.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			is.close();
		}
	}
}
