/*
 * Holds, in final fields, a level's Cost and its minimum level; the selector reads both for cost
 * and {MINIMUM_LEVEL} lore placeholders.
 */
package com.gmail.legamemc.enchantgui.enchantment.level;

import com.gmail.legamemc.enchantgui.enchantment.Cost;

public class LevelInformation {

    private final Cost cost;
    private final int minimumLevel;

    public LevelInformation(Cost cost, int minimumLevel) {
        this.cost = cost;
        this.minimumLevel = minimumLevel;
    }

    public Cost getCost() {
        return cost;
    }

    public int getMinimumLevel() {
        return minimumLevel;
    }
}
