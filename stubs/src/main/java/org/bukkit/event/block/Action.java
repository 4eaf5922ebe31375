// Part of the stand-in game server: what a player's click was aimed at.
package org.bukkit.event.block;

/**
 * Unlike Bukkit's, this stub has no LEFT_CLICK_AIR or PHYSICAL.
 */
public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    RIGHT_CLICK_AIR
}
