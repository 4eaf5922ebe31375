// Part of the stand-in game server: the server the plug-ins and bStats talk to.
package org.bukkit;

import java.util.Collection;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    boolean getOnlineMode();

    /** bStats finds this method by reflection and expects a Collection. */
    Collection<? extends Player> getOnlinePlayers();

    /** The online player with this name (case ignored), or null. */
    Player getPlayer(String name);

    /** The loaded world with this name, or null. */
    World getWorld(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    /** Runs a command line (no leading slash) as the sender; false when no such command exists. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    /** A chest menu of the given size held by the holder. */
    Inventory createInventory(InventoryHolder holder, int size, String title);

    Advancement getAdvancement(NamespacedKey key);
}
