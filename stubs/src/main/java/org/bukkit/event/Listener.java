// Part of the stand-in game server: marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
