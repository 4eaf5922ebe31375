// Part of the stand-in game server: one player's progress on one advancement.
package org.bukkit.advancement;

public interface AdvancementProgress {
    /** Awards a criterion; false when it was already awarded. */
    boolean awardCriteria(String criterion);
}
