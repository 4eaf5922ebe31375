/*
 * Holds what one enchantment level costs: levels, lapis, exp, and an amount for each registered
 * custom economy. EnchantmentData builds one Cost per entry in an enchantment file's levels
 * section through the ConfigurationSection constructor. When a level is missing, it builds an
 * all-zero Cost through the direct constructor.
 */
package com.gmail.legamemc.enchantgui.enchantment;

import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;

import java.util.HashMap;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;

/*
this class stores the cost of enchanting one level, including custom economy costs
 */

public class Cost implements com.gmail.legamemc.enchantgui.api.data.Cost {

    private double money;
    private int level;
    private int exp;
    private int lapis;
    /**
     * Keyed by economy identity. Only identities known to EconomyHandler are stored.
     */
    private final HashMap<String,Double> custom;

    /**
     * Arguments come in the order money, level, lapis, exp, which differs from the order of the
     * fields.
     */
    public Cost(double money, int level, int lapis, int exp, HashMap<String, Double> custom) {
        this.money = money;
        this.level = level;
        this.lapis = lapis;
        this.exp = exp;
        this.custom = custom;
    }

    /**
     * Each cost starts at zero, so any key absent from the section costs nothing.
     */
    public Cost(ConfigurationSection configurationSection) {
        this.money = 0;
        this.level = 0;
        this.exp = 0;
        this.lapis = 0;
        this.custom = new HashMap<>();

        // Only the section's direct keys are read. Keys that are neither a built-in cost nor a
        // known economy identity, such as minimum_level, are skipped.
        for (String key : configurationSection.getKeys(false)) {
            switch (key) {
                // When an economy is disabled in the settings, its configured value is ignored and
                // the cost stays 0.
                case "level" : if (!Settings.isEconomyDisabled("level")) this.level = configurationSection.getInt(key);
                break;
                case "lapis" : if (!Settings.isEconomyDisabled("lapis")) this.lapis = configurationSection.getInt(key);
                break;
                case "exp" : if (!Settings.isEconomyDisabled("exp")) this.exp = configurationSection.getInt("exp");
                break;
                default :

                    // A disabled custom economy is still stored, with value 0, so lookups by its
                    // identity find an entry.
                    if (EconomyHandler.hasIdentity(key)) {
                        double value = 0D;
                        if (!Settings.isEconomyDisabled(key))
                            value = configurationSection.getDouble(key);
                        custom.put(key,value);
                    }
                    break;
            }
        }
    }

    @Override
    public double getMoney() {
        // Money is read from the custom map under the identity "money". It is 0 unless an economy
        // with that identity was present when the section was loaded.
        return getCustomEconomy("money");
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getLapis() {
        return lapis;
    }

    @Override
    public int getExp() {
        return exp;
    }

    @Override
    public double getCustomEconomy(String identity) {
        // Identities that were never loaded cost 0, not null.
        if (!custom.containsKey(identity)) {
            return 0D;
        }
        return custom.get(identity);
    }

    /*
        a custom cost with its placeholder and command
     */

    class Custom {

        private String name;
        private String placeholder;
        private int cost;
        private String command;

        Custom(String name, String placeholder, int cost, String command) {
            Validate.notNull(name,"name can't be null");
            Validate.notNull(placeholder,"placeholder can't be null");
            Validate.notNull(cost,"cost can't be null");
            Validate.notNull(command, "command can't be null");

            this.name = name;
            this.placeholder = placeholder;
            this.cost = cost;
            this.command = command;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }
    }
}
