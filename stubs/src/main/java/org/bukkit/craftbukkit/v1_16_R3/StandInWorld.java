// Part of the stand-in game server: the one world, its blocks (AIR where nothing was set), falling anvils and drops.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class StandInWorld implements World {
    private record Spot(int x, int y, int z) {
    }

    private final StandInServer server;
    private final String name;
    private final Map<Spot, Material> blocks = new HashMap<>();
    private final Map<Spot, Metadata> blockMetadata = new HashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(new Spot(x, y, z));
    }

    @Override
    public synchronized void dropItem(Location location, ItemStack item) {
        // Only prints a line: no item entity is spawned or returned, unlike Bukkit's dropItem,
        // which spawns the item in the world and returns it.
        server.print("[" + name + "] dropped " + StandInServer.describe(item) + " at " + location.getX() + " "
                + location.getY() + " " + location.getZ());
    }

    /**
     * An anvil over an empty or liquid block falls: the anvil's block turns into a falling block, which lands
     * on the first solid block below (or at y 0) and becomes the anvil there.
     */
    void fallIfUnsupported(Block anvil) {
        int x = anvil.getX();
        int z = anvil.getZ();
        if (!passable(x, anvil.getY() - 1, z)) {
            return;
        }
        Material type = anvil.getType();
        Falling entity = new Falling(anvil.getLocation());
        // Cancellation is not checked, here or at the landing event below, so the anvil falls
        // anyway, unlike the server, where cancelling an EntityChangeBlockEvent keeps the block
        // from changing.
        server.getPluginManager().callEvent(new EntityChangeBlockEvent(entity, anvil));
        anvil.setType(Material.AIR);
        int y = anvil.getY() - 1;
        while (y > 0 && passable(x, y - 1, z)) {
            y--;
        }
        Block landing = getBlockAt(x, y, z);
        entity.location = landing.getLocation();
        server.getPluginManager().callEvent(new EntityChangeBlockEvent(entity, landing));
        landing.setType(type);
        server.print("[" + name + "] " + type + " fell from " + x + " " + anvil.getY() + " " + z + " to " + x + " " + y
                + " " + z);
    }

    private boolean passable(int x, int y, int z) {
        Block block = getBlockAt(x, y, z);
        return block.isEmpty() || block.isLiquid();
    }

    /** Metadata values by key, one per owning plug-in. */
    public static class Metadata implements Metadatable {
        private final Map<String, List<FixedMetadataValue>> values = new HashMap<>();

        @Override
        public synchronized void setMetadata(String key, FixedMetadataValue value) {
            List<FixedMetadataValue> list = values.computeIfAbsent(key, k -> new ArrayList<>());
            list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
            list.add(value);
        }

        @Override
        public synchronized boolean hasMetadata(String key) {
            return values.containsKey(key);
        }

        @Override
        public synchronized void removeMetadata(String key, Plugin owner) {
            List<FixedMetadataValue> list = values.get(key);
            if (list != null) {
                list.removeIf(v -> v.getOwningPlugin() == owner);
                if (list.isEmpty()) {
                    values.remove(key);
                }
            }
        }
    }

    /** A view on one spot; its type and metadata live in the world. */
    private final class StandInBlock implements Block {
        private final Spot spot;

        StandInBlock(Spot spot) {
            this.spot = spot;
        }

        @Override
        public Material getType() {
            synchronized (StandInWorld.this) {
                return blocks.getOrDefault(spot, Material.AIR);
            }
        }

        @Override
        public void setType(Material type) {
            // No physics run on a change, so clearing the block under an anvil does not make it
            // fall by itself, unlike Bukkit's setType, which applies physics by default; here
            // falling comes from fallIfUnsupported.
            synchronized (StandInWorld.this) {
                if (type == Material.AIR) {
                    blocks.remove(spot);
                } else {
                    blocks.put(spot, type);
                }
            }
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, spot.x(), spot.y(), spot.z());
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public int getX() {
            return spot.x();
        }

        @Override
        public int getY() {
            return spot.y();
        }

        @Override
        public int getZ() {
            return spot.z();
        }

        @Override
        public boolean isEmpty() {
            return getType() == Material.AIR;
        }

        @Override
        public boolean isLiquid() {
            Material type = getType();
            return type == Material.WATER || type == Material.LAVA;
        }

        private Metadata metadata() {
            synchronized (StandInWorld.this) {
                return blockMetadata.computeIfAbsent(spot, s -> new Metadata());
            }
        }

        @Override
        public void setMetadata(String key, FixedMetadataValue value) {
            metadata().setMetadata(key, value);
        }

        @Override
        public boolean hasMetadata(String key) {
            return metadata().hasMetadata(key);
        }

        @Override
        public void removeMetadata(String key, Plugin owner) {
            metadata().removeMetadata(key, owner);
        }
    }

    /** The entity an anvil is while it falls. */
    private final class Falling implements FallingBlock {
        private final Metadata metadata = new Metadata();
        private Location location;

        Falling(Location location) {
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, location.getX(), location.getY(), location.getZ());
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public void setMetadata(String key, FixedMetadataValue value) {
            metadata.setMetadata(key, value);
        }

        @Override
        public boolean hasMetadata(String key) {
            return metadata.hasMetadata(key);
        }

        @Override
        public void removeMetadata(String key, Plugin owner) {
            metadata.removeMetadata(key, owner);
        }
    }
}
