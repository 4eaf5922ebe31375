// Part of the stand-in game server: a block that is falling, e.g. an anvil placed over air.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
}
