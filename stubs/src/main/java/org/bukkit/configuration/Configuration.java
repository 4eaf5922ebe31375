// Part of the stand-in game server: a root configuration section that can have defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);
}
