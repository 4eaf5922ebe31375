/*
 * Converts between a level plus progress bar and a single experience total. getTotalExperience
 * adds the experience needed to reach the current level to the filled share of that level's bar.
 * setTotalExperience reverses this: it walks up to the highest level whose threshold the total
 * reaches, then turns the remainder into a bar fraction.
 */
package com.gmail.legamemc.enchantgui.utils;

import org.bukkit.entity.Player;

/**
 * A player's experience as one total, worked out from the level and the progress towards the next
 * level with the game's experience-per-level formulas.
 */
public class ExpUtil {

    public static int getTotalExperience(Player player) {
        int level = player.getLevel();
        // Level 5 with a half-full bar gives 55 + round(0.5 × 17) = 64.
        return getExperienceAtLevel(level) + Math.round(player.getExp() * getExperienceToNextLevel(level));
    }

    public static void setTotalExperience(Player player, int experience) {
        int level = 0;
        // A total of 64 stops at level 5 because level 6 needs 72. The remaining 9 of 17 sets a
        // bar of about 0.53. Any total below 7 stays at level 0.
        while (getExperienceAtLevel(level + 1) <= experience) {
            level++;
        }
        player.setLevel(level);
        player.setExp((float) (experience - getExperienceAtLevel(level)) / getExperienceToNextLevel(level));
    }

    private static int getExperienceToNextLevel(int level) {
        if (level <= 15) {
            return 2 * level + 7;
        }
        if (level <= 30) {
            return 5 * level - 38;
        }
        return 9 * level - 158;
    }

    /**
     * The three formulas agree where they meet. Level 16 gives 352 from either the first or the
     * second, and 352 + 42 = 394 is level 17.
     */
    private static int getExperienceAtLevel(int level) {
        if (level <= 16) {
            return level * level + 6 * level;
        }
        if (level <= 31) {
            return (int) (2.5 * level * level - 40.5 * level + 360);
        }
        return (int) (4.5 * level * level - 162.5 * level + 2220);
    }
}
