// Part of the stand-in game server: a player clicked a slot of the open view; cancelling keeps items still.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;
    private final Inventory clickedInventory;
    private final int slot;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    /** The top or the bottom inventory of the view, or null for a click outside the window. */
    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }
}
