// Part of the stand-in game server: an online player (permissions, messages, level and exp, inventory and menus).
package org.bukkit.craftbukkit.v1_16_R3;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.craftbukkit.v1_16_R3.inventory.StandInInventory;
import org.bukkit.craftbukkit.v1_16_R3.inventory.StandInPlayerInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Location location;
    private final StandInPlayerInventory inventory;
    private final InventoryView defaultView;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, Set<String>> awardedCriteria = new HashMap<>();
    private final StandInWorld.Metadata metadata = new StandInWorld.Metadata();
    private InventoryView view;
    private int level;
    private float exp;
    private boolean sneaking;
    private boolean blocking;

    StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        inventory = new StandInPlayerInventory(this);
        defaultView = new InventoryView(new StandInInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory,
                this);
        view = defaultView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Each line prints as "[Name] text", colour codes stripped. */
    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print("[" + name + "] " + line);
        }
    }

    /** An explicit permission (set by perm) wins; otherwise an op has every permission. */
    @Override
    public synchronized boolean hasPermission(String permission) {
        // With no explicit setting, Bukkit also applies each registered permission's default
        // (true, false, op, not op); this stub ignores plugin.yml defaults, so an unset permission
        // is simply op-only.
        Boolean explicit = permissions.get(permission.toLowerCase(Locale.ROOT));
        return explicit != null ? explicit : op;
    }

    public synchronized void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    /** True while a menu (anything but the player's own crafting view) is open. */
    public boolean hasMenuOpen() {
        return view != defaultView;
    }

    @Override
    public void openInventory(Inventory menu) {
        closeInventory();
        view = new InventoryView(menu, inventory, this);
    }

    @Override
    public void closeInventory() {
        if (!hasMenuOpen()) {
            return;
        }
        InventoryView closing = view;
        view = defaultView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    @Override
    public void updateInventory() {
        // The stand-in has no client whose copy of the inventory could be stale.
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // The sound is only printed and the location is ignored; Bukkit plays it to the player's
        // client at that location.
        server.print("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }

    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        String key = advancement.getKey().toString();
        return criterion -> {
            boolean awarded;
            synchronized (awardedCriteria) {
                awarded = awardedCriteria.computeIfAbsent(key, k -> new HashSet<>()).add(criterion);
            }
            if (awarded) {
                server.print("[" + name + "] advancement " + key + ": " + criterion);
            }
            return awarded;
        };
    }

    @Override
    public Spigot spigot() {
        // Colours, formatting and click actions of the components are dropped; Bukkit sends the
        // components to the client as they are.
        return components -> sendMessage(BaseComponent.toPlainText(components));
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
