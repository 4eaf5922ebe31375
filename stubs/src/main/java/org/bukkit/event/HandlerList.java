// Part of the stand-in game server: the handlers registered for one event class, in priority order.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<Registration> registrations = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** One @EventHandler method of one listener object. */
    public record Registration(Plugin plugin, Listener listener, Method method, EventPriority priority,
                               boolean ignoreCancelled) {
    }

    /** Adds a handler after those of the same priority that came before it. */
    public synchronized void register(Registration registration) {
        // There is no duplicate check here. Bukkit throws when the same listener is registered
        // again.
        registrations.add(registration);
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    /** A snapshot in running order, so handlers may register or unregister while an event runs. */
    public synchronized List<Registration> getRegistrations() {
        return List.copyOf(registrations);
    }

    /** Drops every handler the plug-in registered, in every handler list. */
    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.registrations.removeIf(r -> r.plugin() == plugin);
                }
            }
        }
    }
}
