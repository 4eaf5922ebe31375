// Part of the stand-in game server: rebuilds serialized objects (item meta maps) from their maps.
package org.bukkit.configuration.serialization;

import java.util.Map;

import org.bukkit.craftbukkit.v1_16_R3.inventory.StandInItemMeta;

public class ConfigurationSerialization {

    /** The map's "==" names the type; only "ItemMeta" is known. */
    public static Object deserializeObject(Map<String, ?> args) {
        // Bukkit resolves every registered alias; only ItemMeta works here.
        if ("ItemMeta".equals(args.get("=="))) {
            return StandInItemMeta.deserialize(args);
        }
        throw new IllegalArgumentException("Cannot deserialize a " + args.get("=="));
    }
}
