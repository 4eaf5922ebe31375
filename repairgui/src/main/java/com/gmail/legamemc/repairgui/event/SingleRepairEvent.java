/*
 * Bukkit event that the single-item menu fires after a repair succeeds. It carries the player and
 * the session's User. The item and cost getters read the User each time they are called, so they
 * report what the User holds at that moment. Both handler getters return one static list.
 */
package com.gmail.legamemc.repairgui.event;

import com.gmail.legamemc.repairgui.user.User;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class SingleRepairEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    public static HandlerList getHandlerList () {
        return handlerList;
    }

    private final Player player;
    private final User user;

    public SingleRepairEvent (Player player, User user) {
        this.player = player;
        this.user = user;
    }


    @Override
    public HandlerList getHandlers () {
        return handlerList;
    }

    public Player getPlayer () {
        return player;
    }

    public ItemStack getItem () {
        return user.getItem();
    }

    public double getMoneyCost () {
        return user.getMoneyCost();
    }

    public int getLevelCost () {
        return user.getLevelCost();
    }

}
