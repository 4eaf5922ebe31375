package com.gmail.legamemc.enchantgui.api.economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * An economy backend, stored by EconomyHandler and used through balance and withdraw per player.
 */
public interface IEconomy {
    Plugin getPlugin();
    String getIdentity();
    String getName();

    double getBalance(Player player);
    void withdraw(Player player, double amount);
}
