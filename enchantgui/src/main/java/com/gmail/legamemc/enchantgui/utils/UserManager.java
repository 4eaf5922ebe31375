/*
 * Static registry mapping each Player to one User session. add keeps the first User for a player
 * and ignores later ones until removePlayer drops the entry.
 */
package com.gmail.legamemc.enchantgui.utils;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class UserManager {

	private static HashMap<Player, User> users = new HashMap<>();
	
	public static User getPlayer(Player player) {
		

		return users.get(player);
	}

	public static void add(User user) {
		if (users.containsKey(user.getPlayer())) {
			return;
		}
		
		users.put(user.getPlayer(), user);
	}
	
	public static boolean hasPlayer(Player player) {
		return users.containsKey(player);
	}
	
	public static void removePlayer(Player player) {
		users.remove(player);
	}
	
}
