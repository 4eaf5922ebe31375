/*
 * Builds GUI item stacks from config sections and fills in lore placeholders for repair buttons.
 * createItem reads material, quantity, data, display name, lore, unbreakable and model data into a
 * new stack. replaceButtonPlaceholders later rewrites the lore of such a stack with PlaceholderAPI
 * output when available, then with the player's balance, the player's level and the repair costs.
 */
package com.gmail.legamemc.repairgui.utils;

import com.gmail.legamemc.repairgui.RepairGui;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

	public static ItemStack createItem(ConfigurationSection configurationSection) {
		Material material = Material.matchMaterial(configurationSection.getString("material"));
		// An unknown material name is logged and replaced with bedrock so that an item is still
		// produced.
		if (material == null) {
			Logger.error(configurationSection.getString("material") + " is not a valid material!");
			material = Material.BEDROCK;
		}

		// A missing quantity or data reads as 0 through getInt's default.
		ItemStack item = new ItemStack(material, configurationSection.getInt("quantity"), (short) configurationSection.getInt("data"));
		ItemMeta meta = item.getItemMeta();
		
		meta.setDisplayName(Utils.color(configurationSection.getString("display_name")));

		//Processes the lore
		List<String> lore = new ArrayList<>();
		List<String> cLore = configurationSection.getStringList("lore");
		if (cLore != null) cLore.forEach(l -> lore.add(Utils.color(l)));
		
		boolean unbreakable = configurationSection.getBoolean("unbreakable");
		if (unbreakable) {
			meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
			// Unbreakable is applied by serialising the meta to a map, adding the Unbreakable key
			// and the "==" type key, and deserialising it into a new ItemMeta.
			Map<String, Object> map = Maps.newHashMap(meta.serialize());
			map.put("Unbreakable", true);
			map.put("==", "ItemMeta");
			meta = (ItemMeta) ConfigurationSerialization.deserializeObject(map);
		}
		
		// Custom model data is only set on server version 14 and above; a missing model_data sets
		// 0.
		if (RepairGui.getInstance().getServerVersion() >= 14) meta.setCustomModelData(configurationSection.getInt("model_data"));
		// The lore is set on the final meta, after any rebuild, so it is kept on the item.
		meta.setLore(lore);
		item.setItemMeta(meta);

		return item;
	}

	/**
	 * The item must already carry lore; each line gets PlaceholderAPI first when present and then
	 * the plugin's brace tokens.
	 */
	public static void replaceButtonPlaceholders(Player p, ItemStack item, int enchantmentAmount, int durability, double money, int level) {
		ItemMeta meta = item.getItemMeta();
		List<String> newLore = new ArrayList<>();
		for (String lore : meta.getLore()) {
			String n;
			if (RepairGui.getInstance().hasPlaceholderAPI()) {
				n = PlaceholderAPI.setPlaceholders(p, lore);
			} else {
				n = lore;
			}
			
			newLore.add(n.replace("{DURABILITY}", durability + "")
							.replace("{PRICES_MONEY}", money + "")
							.replace("{PRICES_LEVEL}", level + "")
							.replace("{PRICES_MONEY_FORMATTED}", Utils.format(money))
							.replace("{PRICES_LEVEL_FORMATTED}", Utils.format(level))
							.replace("{PLAYER_MONEY}", RepairGui.getInstance().getPlayerMoney(p) + "")
							.replace("{PLAYER_MONEY_FORMATTED}", Utils.format(RepairGui.getInstance().getPlayerMoney(p)))
							.replace("{PLAYER_LEVEL}", p.getLevel() + "")
							.replace("{PLAYER_LEVEL_FORMATTED}", Utils.format(p.getLevel()))
							.replace("{ENCHANTAMOUNT}", enchantmentAmount + "")
			);
		}
		
		meta.setLore(newLore);
		
		item.setItemMeta(meta);
	}

}
