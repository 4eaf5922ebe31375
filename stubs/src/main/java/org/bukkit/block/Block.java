// Part of the stand-in game server: a view on the block at one spot of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();

    void setType(Material type);

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    /** True for AIR. */
    boolean isEmpty();

    /** True for WATER and LAVA. */
    boolean isLiquid();
}
