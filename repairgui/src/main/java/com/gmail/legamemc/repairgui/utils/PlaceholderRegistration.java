/*
 * A PlaceholderAPI expansion registered under "repairgui" that reports a player's current custom
 * repair cost for a given currency id.
 */
package com.gmail.legamemc.repairgui.utils;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.user.User;
import com.gmail.legamemc.repairgui.user.UserManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;

public class PlaceholderRegistration extends PlaceholderExpansion {
	
	private final RepairGui plugin;
	
	public PlaceholderRegistration(RepairGui main) {
		plugin = main;
	}
	
	
	@Override
	public boolean persist() {
		return true;
	}
	
	@Override
	public boolean canRegister(){
		return true;
	}
	
	@Override
	public String getAuthor(){
		return "ExampleAuthor";
	}
	
	@Override
	public String getIdentifier(){
		return "repairgui";
	}
	
	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}
	
	// %repairgui_custom_(yourpoint)%
	@Override
	public String onRequest(OfflinePlayer player, String identifier){
		
		// For %repairgui_custom_gems% the identifier is "custom_gems", and "gems" is matched
		// case-insensitively against each entry's id. Only the second part is compared, so an id
		// containing an underscore cannot match. Without a user the method returns "Invalid", any
		// exception returns "0", and no match returns null.
		String[] parts = identifier.split("_");
		try {
			if (identifier.startsWith("custom") && parts.length >= 2) {
				User user = UserManager.getUser(player.getUniqueId());
				if (user == null) return "Invalid";
				// Costs are looked up in the section for the user's current repair mode.
				String type = user.isMultiRepair() ? "multi-repair" : "single-repair";
				ConfigurationSection cs = plugin.getConfig().getConfigurationSection("repair-cost." + type + ".custom.cost");
				for (String key : cs.getKeys(false)) {
					String id = cs.getString(key + ".id");
					if (id == null || !id.equalsIgnoreCase(parts[1])) continue;
					return String.valueOf(user.getCustomCost(id));
				}
			}
		} catch (Exception e) {
		    return "0";
		}
		return null;
	}
}
