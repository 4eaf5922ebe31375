// Part of the stand-in game server: a source of placeholders, e.g. %repairgui_custom_gems%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value of %identifier_params%, or null to leave the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** The name of the plug-in this expansion needs, or null. */
    public String getPlugin() {
        return null;
    }

    public boolean canRegister() {
        return true;
    }

    /** Whether the expansion stays registered across PlaceholderAPI reloads (which the stand-in never does). */
    public boolean persist() {
        return false;
    }

    /** Registers the expansion when canRegister() allows; true when it was added. */
    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}
