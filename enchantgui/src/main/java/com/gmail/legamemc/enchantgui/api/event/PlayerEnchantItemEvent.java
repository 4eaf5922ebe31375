/*
 * Bukkit event that carries the player, the item, the enchantment, its new level and the cost.
 * Listeners reach it through one static handler list, which getHandlers and getHandlerList both
 * return.
 */
package com.gmail.legamemc.enchantgui.api.event;

import com.gmail.legamemc.enchantgui.api.data.Cost;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired after an item has been enchanted through the menu and every cost has been taken.
 */
public class PlayerEnchantItemEvent extends Event {
    /**
     * A single list serves every instance of this event type, as Bukkit requires; Bukkit finds it
     * through the static getHandlerList when listeners register.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final ItemStack item;
    private final Enchantment enchantment;
    private final int level;
    private final Cost cost;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public PlayerEnchantItemEvent(Player player, ItemStack item, Enchantment enchantment, int level, Cost cost) {
        this.player = player;
        this.item = item;
        this.enchantment = enchantment;
        this.level = level;
        this.cost = cost;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public Player getPlayer() {
        return player;
    }
}
