// Part of the stand-in game server: the in-memory economy the built-in Vault offers; balances start at 0.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public String getName() {
        return "StandInEconomy";
    }

    @Override
    public synchronized double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public synchronized void withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        // Refused withdrawals change nothing and report nothing; Vault's withdrawPlayer returns an
        // EconomyResponse telling whether it failed.
        if (amount >= 0 && balance >= amount) {
            balances.put(player.getUniqueId(), balance - amount);
        }
    }

    public synchronized void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }
}
