// Part of the stand-in game server: finds plug-ins, runs events through their listeners, disables them.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener for the plug-in. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the event through its handlers, LOWEST first and MONITOR last. */
    void callEvent(Event event);

    /** The loaded plug-in with this exact name, or null. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /** Calls onDisable, then drops the plug-in's listeners, tasks and services. */
    void disablePlugin(Plugin plugin);
}
