// Part of the stand-in game server: something that happened, passed to the listeners registered for it.
package org.bukkit.event;

public abstract class Event {
    /** The handler list shared by all events of this class (each class also has a static getHandlerList). */
    public abstract HandlerList getHandlers();
}
