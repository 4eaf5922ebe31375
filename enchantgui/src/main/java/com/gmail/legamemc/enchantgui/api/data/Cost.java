/*
 * Read-only price split into money, levels, experience, lapis and per-identifier custom economy
 * amounts.
 */
package com.gmail.legamemc.enchantgui.api.data;

public interface Cost {
    public double getMoney();
    public int getLevel();
    public int getExp();
    public int getLapis();
    public double getCustomEconomy(String identifier);
}
