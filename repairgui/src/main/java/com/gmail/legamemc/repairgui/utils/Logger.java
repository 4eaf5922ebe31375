/*
 * Sends colour-coded messages to the server console. Each message starts with the same RepairGui
 * prefix, followed by a coloured level tag (Error red, Info aqua, Warning yellow, Debug gold) and
 * the message in grey.
 */
package com.gmail.legamemc.repairgui.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Logger {

	public static void error(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.RED + "Error" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY +
						message);
	}

	public static void info(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.AQUA + "Info" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY +
						message);
	}

	public static void warn(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.YELLOW + "Warning" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY +
						message);
	}

	public static void debug(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.GOLD + "Debug" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY +
						message);
	}
	
	/**
	 * Shared by all four methods; a green bracketed name in aqua.
	 */
	private static final String logPrefix = ChatColor.GREEN + "[" + ChatColor.AQUA + "RepairGui" + ChatColor.GREEN + "] ";

}
