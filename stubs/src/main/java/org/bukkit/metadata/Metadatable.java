// Part of the stand-in game server: something plug-ins can attach metadata values to.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface Metadatable {
    /** Sets the value of this key for the value's owning plug-in. */
    void setMetadata(String key, FixedMetadataValue value);

    boolean hasMetadata(String key);

    /** Removes the value of this key that the plug-in owns. */
    void removeMetadata(String key, Plugin owner);
}
