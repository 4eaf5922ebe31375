/*
 * Keeps a static registry of economy providers keyed by their identity string. The first provider
 * registered under an identity is kept; later ones with the same identity are logged and ignored.
 */
package com.gmail.legamemc.enchantgui.handler;

import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.utils.Logger;

import java.util.Collection;
import java.util.HashMap;

public class EconomyHandler {

    private static final HashMap<String, IEconomy> map = new HashMap<>();

    public static void addEconomy(IEconomy economy) {
        String identity = economy.getIdentity();
        if (map.containsKey(identity)) {
            Logger.error("Identity[" + identity + "] has already been registered! Please try other identity");
            return;
        }
        map.put(economy.getIdentity(), economy);
    }

    public static boolean hasIdentity(String identity) {
        return map.containsKey(identity);
    }

    public static Collection<IEconomy> getEconomyList() {
        // HashMap.values() is a view backed by the map, so later registrations show up in it.
        return map.values();
    }

    public static IEconomy getEconomy(String identity) {
        // Returns null when nothing is registered under that identity.
        return map.get(identity);
    }
}
