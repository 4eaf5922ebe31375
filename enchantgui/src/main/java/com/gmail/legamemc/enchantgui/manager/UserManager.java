package com.gmail.legamemc.enchantgui.manager;

import com.gmail.legamemc.enchantgui.user.User;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Holds one User per player UUID; getPlayer returns null for players never added or already
 * removed.
 */
public class UserManager {

	private static HashMap<UUID, User> users = new HashMap<>();

	public static User getPlayer(Player player) {
		return users.get(player.getUniqueId());
	}

	/**
	 * Add an user to UserManager, unless a user for the same player is already
	 * in this HashMap
	 *
	 * @param user the user
	 *
	 */
	public static void add(User user) {
		UUID uuid = user.getPlayer().getUniqueId();
		if (users.containsKey(uuid)) {
			return;
		}
		users.put(user.getPlayer().getUniqueId(), user);
	}

	public static boolean hasPlayer(Player player) {
		return users.containsKey(player.getUniqueId());
	}

	public static void removePlayer(Player player) {
		users.remove(player.getUniqueId());
	}

}
