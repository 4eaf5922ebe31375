// Part of the stand-in game server: a metadata value owned by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's, there is no value() to read the value back.
 */
public class FixedMetadataValue {
    private final Plugin owner;
    /** Kept with the value as plug-ins give it; nothing in the built code reads it back. */
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    public Plugin getOwningPlugin() {
        return owner;
    }
}
