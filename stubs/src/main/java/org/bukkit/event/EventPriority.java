// Part of the stand-in game server: the order handlers run in, first to last.
package org.bukkit.event;

/**
 * Unlike Bukkit's, this stub has no LOW or HIGH.
 */
public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGHEST,
    MONITOR
}
