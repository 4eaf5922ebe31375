// Part of the stand-in game server: the server console as a command sender (every permission).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
