/*
 * PlaceholderAPI expansion under the enchantgui identifier. It registers only when the plugin
 * named by getPlugin() is loaded. Requests for offline players are refused, and onRequest returns
 * null on every path, so no placeholder produces a value.
 */
package com.gmail.legamemc.enchantgui;

import com.gmail.legamemc.enchantgui.manager.UserManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderRegistration extends PlaceholderExpansion {

    public boolean canRegister() {
        return Bukkit.getPluginManager().getPlugin(getPlugin()) != null;
    }

    public boolean register() {
        return super.register();
    }

    public String getIdentifier(){
        return "enchantgui";
    }

    public String getAuthor(){
        return "ExampleAuthor";
    }

    public String getVersion(){
        return "1,0,0";
    }

    public String onRequest(OfflinePlayer p, String identifier){
        // Only an online player has a session to look up.
        if (!(p instanceof Player)) return null;
        UserManager.getPlayer((Player) p);
        String[] args = identifier.split("_");
        if(args.length < 1) return null;

        return null;
    }
}
