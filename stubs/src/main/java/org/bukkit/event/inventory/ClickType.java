// Part of the stand-in game server: how a slot was clicked (the plug-ins only name the type).
package org.bukkit.event.inventory;

/**
 * Empty in this stub. Bukkit's lists LEFT, RIGHT and other clicks.
 */
public enum ClickType {
}
