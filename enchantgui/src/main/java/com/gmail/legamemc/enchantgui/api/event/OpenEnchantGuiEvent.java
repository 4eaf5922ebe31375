/*
 * Bukkit event carrying a player and a list of items. It extends Event without Cancellable, so
 * listeners can observe it but not cancel it.
 */
package com.gmail.legamemc.enchantgui.api.event;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class OpenEnchantGuiEvent extends Event {
    /**
     * One static HandlerList is returned by both getHandlerList and getHandlers, as Bukkit needs
     * to register listeners for this event type.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final List<ItemStack> items;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public OpenEnchantGuiEvent(Player player, List<ItemStack> items) {
        this.player = player;
        // The list is stored as given, so changes made through getItems reach the caller's list.
        this.items = items;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public Player getPlayer() {
        return player;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
