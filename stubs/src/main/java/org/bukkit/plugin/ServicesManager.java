// Part of the stand-in game server: services (e.g. the Vault economy) that plug-ins offer each other.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new LinkedHashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin) {
        // Replaces an earlier provider. Bukkit keeps all of them, ranked by priority.
        providers.put(service, new RegisteredServiceProvider<>(provider, plugin));
    }

    /** The provider of the service, or null when no enabled plug-in offers it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.values().removeIf(p -> p.getPlugin() == plugin);
    }
}
