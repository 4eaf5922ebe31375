// Part of the stand-in game server: the Vault economy service, with the members the plug-ins use.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * withdrawPlayer returns nothing in this stub; Vault's returns an EconomyResponse.
 */
public interface Economy {
    String getName();

    double getBalance(OfflinePlayer player);

    /** Takes the amount when the balance covers it; otherwise nothing changes. */
    void withdrawPlayer(OfflinePlayer player, double amount);
}
