/*
 * Writes colored lines to the server console. Each of the four levels prints the shared EnchantGui
 * tag, a level label in its own color (red, aqua, yellow or gold), a dark gray dash and then the
 * message in gray.
 */
package com.gmail.legamemc.enchantgui.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Logger {

    private static final String logPrefix = ChatColor.GREEN + "[" + ChatColor.AQUA + "EnchantGui" + ChatColor.GREEN + "] ";

    public static void error(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.RED + "Error" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + message);
    }

    public static void info(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.AQUA + "Info" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + message);
    }

    public static void warn(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.YELLOW + "Warning" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + message);
    }

    public static void debug(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage(logPrefix + ChatColor.GOLD + "Debug" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + message);
    }
}
