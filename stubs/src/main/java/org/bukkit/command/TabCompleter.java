// Part of the stand-in game server: suggests the next argument of a plug-in command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null lets the server suggest online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
