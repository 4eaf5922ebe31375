// Part of the stand-in game server: someone who can run commands and receive messages.
package org.bukkit.command;

public interface CommandSender {
    /** Prints the message at the sender (colour codes stripped). */
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
