// Part of the stand-in game server: a thing in the world with a location.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();
}
