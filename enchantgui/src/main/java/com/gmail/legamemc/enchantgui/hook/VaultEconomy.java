/*
 * Adapts a Vault Economy to the plugin's IEconomy interface under the identity "money", reporting
 * EnchantGui as its owning plugin. Balance reads and withdrawals are passed straight through to
 * Vault for the given player.
 */
package com.gmail.legamemc.enchantgui.hook;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.api.economy.IEconomy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class VaultEconomy implements IEconomy{

    private final Economy economy;

    public VaultEconomy(Economy economy) {
        this.economy = economy;
    }

    @Override
    public Plugin getPlugin() {
        return EnchantGui.getInstance();
    }

    @Override
    public String getIdentity() {
        return "money";
    }

    @Override
    public String getName() {
        return "money";
    }

    @Override
    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    @Override
    public void withdraw(Player player, double amount) {
        // The response that Vault returns from withdrawPlayer isn't inspected here.
        economy.withdrawPlayer(player, amount);
    }
}
