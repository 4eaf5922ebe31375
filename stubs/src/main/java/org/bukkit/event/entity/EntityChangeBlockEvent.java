// Part of the stand-in game server: an entity changes a block, e.g. an anvil starts or stops falling.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable in this stub, unlike Bukkit's event.
 */
public class EntityChangeBlockEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final Block block;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public EntityChangeBlockEvent(Entity entity, Block block) {
        this.entity = entity;
        this.block = block;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The block before the change. */
    public Block getBlock() {
        return block;
    }
}
