// Part of the stand-in game server: an event about a player's open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    /** The view's top inventory, e.g. the menu. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
