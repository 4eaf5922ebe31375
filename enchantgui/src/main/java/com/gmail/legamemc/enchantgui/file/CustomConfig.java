/*
 * Makes sure four YAML files exist on disk and loads each one into a configuration field on the
 * plugin. run creates any missing parent folder. It writes Enchantments.yml and data.yml from the
 * bundled resources with saveResource, and copies each selector file from a legacy or modern
 * resource chosen by plugin.isLegacy. Each file is then parsed into enchantmentData,
 * itemSelectorData, enchantmentSelectorData or enchantTableData, which other code reads once run
 * returns.
 */
package com.gmail.legamemc.enchantgui.file;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class CustomConfig {

	protected final EnchantGui plugin;
	
	public CustomConfig(EnchantGui plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Each of the four blocks does the same two steps: create the file if it is missing, then load
	 * it. A failure in one block is printed, and the next file is still handled.
	 */
	public void run() {
		//Enchantments.yml
		if (!plugin.enchantmentFile.exists()) {
            // mkdirs runs first so the resource is written into a folder that already exists.
            plugin.enchantmentFile.getParentFile().mkdirs();
            plugin.saveResource("Enchantments.yml", false);
            Bukkit.getConsoleSender().sendMessage(plugin.prefix+ChatColor.GREEN+"Creating Enchantments.yml");
        }
        plugin.enchantmentData = YamlConfiguration.loadConfiguration(plugin.enchantmentFile);
        // The config built by loadConfiguration is loaded again from the same file. An IOException
        // or invalid YAML is only printed, and the field stays assigned.
        try {
            plugin.enchantmentData.load(plugin.enchantmentFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
        
      //ItemSelector.yml
        if(!plugin.itemSelectorFile.exists()){
            plugin.itemSelectorFile.getParentFile().mkdirs();

            try {
                // createNewFile makes an empty file before the copy. If the copy then throws, that
                // empty or partial file remains, and later runs skip this block because the file
                // exists.
                plugin.itemSelectorFile.createNewFile();
                // The legacy flag only chooses which bundled resource is copied; both variants
                // land under the same file name.
                if(plugin.isLegacy) {
                    convertInputStreamToFile(plugin.getResource("ItemSelectorLegacy.yml"), plugin.itemSelectorFile);
                } else{
                    convertInputStreamToFile(plugin.getResource("ItemSelector.yml"),plugin.itemSelectorFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This message is sent even when the copy above threw.
            Bukkit.getConsoleSender().sendMessage(plugin.prefix+ChatColor.GREEN+"Creating ItemSelector.yml");
        }
        plugin.itemSelectorData= YamlConfiguration.loadConfiguration(plugin.itemSelectorFile);
        try {
            plugin.itemSelectorData.load(plugin.itemSelectorFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
        
        
        //EnchantmentSelector.yml
        if(!plugin.enchantmentSelectorFile.exists()){
            plugin.enchantmentSelectorFile.getParentFile().mkdirs();
            try {
                plugin.enchantmentSelectorFile.createNewFile();
                if(plugin.isLegacy) {
                    convertInputStreamToFile(plugin.getResource("EnchantmentSelectorLegacy.yml"), plugin.enchantmentSelectorFile);
                }else{
                    convertInputStreamToFile(plugin.getResource("EnchantmentSelector.yml"),plugin.enchantmentSelectorFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bukkit.getConsoleSender().sendMessage(plugin.prefix+ChatColor.GREEN+"Creating EnchantmentSelector.yml");
        }
        plugin.enchantmentSelectorData = YamlConfiguration.loadConfiguration(plugin.enchantmentSelectorFile);
        try {
        	plugin.enchantmentSelectorData.load(plugin.enchantmentSelectorFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
        
        
        //data.yml
        if (!plugin.enchantTableFile.exists()) {
            plugin.enchantTableFile.getParentFile().mkdirs();
            // data.yml is kept in enchantTableFile and parsed into enchantTableData.
            plugin.saveResource("data.yml", false);
            Bukkit.getConsoleSender().sendMessage(plugin.prefix+ChatColor.GREEN+"Creating data.yml");
        }
        plugin.enchantTableData = YamlConfiguration.loadConfiguration(plugin.enchantTableFile);
        try {
        	plugin.enchantTableData.load(plugin.enchantTableFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Copies the stream into the file in 1024-byte chunks, truncating whatever was there before.
	 * Both streams are closed.
	 */
	private void convertInputStreamToFile(InputStream is, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int read = 0;
            byte[] bytes =  new byte[1024];
            // read returns -1 at end of stream, and only the bytes read are written. A 2500-byte
            // resource goes out as 1024, 1024 and then 452 bytes, with no stale bytes from the
            // earlier chunk.
            while((read=is.read(bytes)) !=-1) {
                outputStream.write(bytes,0,read);
            }
        }finally {
            if(outputStream!=null)
                outputStream.close();
            is.close();
        }
    }	
}
