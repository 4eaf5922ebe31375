/*
 * Loads the YAML settings for one enchantment from the plugin's enchantments folder, creating the
 * file first when it is missing, and keeps the parsed values in fields. The constructor takes one
 * of two paths. A new file is seeded from a bundled template plus a generated name, conflict list
 * and level costs. An existing file is passed through the config updater. Both paths then read the
 * toggles, multipliers, item and enchantment lists, and finally the level costs. The configuration
 * and its file stay in fields, so setEnable changes only memory until update or saveAndReload
 * writes them. The class is marked deprecated.
 */
package com.gmail.legamemc.enchantgui.enchantment;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.updater.EnchantmentConfigUpdater;
import com.gmail.legamemc.enchantgui.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentWrapper;

@Deprecated
public class EnchantmentSettings {

    /**
     * Maps each level number to its cost, filled by loadData from the "levels" section; keys run
     * consecutively from 1 because loadData stops at the first gap.
     */
    private HashMap<Integer, Cost> levels;
    private String clientName;
    private String serverSideName;
    private File file;
    private FileConfiguration data;
    private final Enchantment enchantment;
    private List<String> unsafeItem;
    private List<String> blacklistedItems;
    private List<String> blacklistedEnchantments;
    private List<String> ignoredConflict;
    private double moneyMultiple;
    private double levelMultiple;
    private double lapisMultiple;
    private boolean isMultiple;
    private boolean isEnable;

    public EnchantmentSettings(Enchantment enchantment) {
        levels = new HashMap<>();
        this.enchantment = enchantment;
        serverSideName = enchantment.getName();
        // Settings live at <data folder>/enchantments/<name>.yml; a name equal to "multshot" in
        // any case is stored as MULTISHOT.yml, so both spellings share one file.
        file = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "enchantments", (enchantment.getName().equalsIgnoreCase("multshot") ? "MULTISHOT" : enchantment.getName()) + ".yml");
        //If the file is found in the enchantment folder, we will read the enchantment!
        if (!file.exists()) {
            //If the file doesn't exist, we will create it! in this way player doesn't need to create the custom enchantment
            try {
                // VanillaEnchantment.valueOf throws when the name is not one of its constants,
                // which sends control to the fallback below.
                clientName = VanillaEnchantment.valueOf(enchantment.getName().equalsIgnoreCase("multshot") ? "MULTISHOT" : enchantment.getName()).getClientName();
            } catch (Exception e) {
                String s = enchantment.getName();
                if (s != null) {
                    // The fallback turns the server name into title case with spaces, e.g.
                    // "DAMAGE_ALL" becomes "D" + "amage_all" and then "Damage all"; a
                    // one-character name is kept as is, and a null name leaves clientName null.
                    if (s.length() > 1)
                        clientName = (enchantment.getName().substring(0, 1).toUpperCase() + enchantment.getName().substring(1).toLowerCase()).replace("_", " ");
                    else
                        clientName = s;
                }
            }
            serverSideName = enchantment.getName();
            try {
                file.createNewFile();
                // The bundled ExampleEnchantment.yml resource stream and the new file go to
                // FileUtils before loading, so the keys set below are applied on top of what that
                // produces.
                FileUtils.convertInputStreamToFile(EnchantGui.getInstance().getResource("ExampleEnchantment.yml"), file);
                data = YamlConfiguration.loadConfiguration(file);
                // The header embeds clientName, so it is set only after clientName is resolved
                // above; the existing-file path keeps the same order.
                setHeader();
                data.set("Enchantment", enchantment.getName());
                data.set("name", clientName);
                List<String> list = new ArrayList<>();
                // The default ignore-conflict list holds every registered enchantment whose
                // conflictsWith check against this one is true.
                for (Enchantment enchantmentWrapper : EnchantmentWrapper.values()) {
                    if (enchantment.conflictsWith(enchantmentWrapper))
                        list.add(enchantmentWrapper.getName());
                }
                data.set("ignore-conflict", list);
                // Generated level sections are written to disk and read back before the fields
                // below are read from the configuration.
                createLevel();
                saveAndReload();
            } catch (IOException e) {
                // On an IO failure the stack trace is printed and whatever is on disk is loaded,
                // so the reads below still have a configuration to work on.
                e.printStackTrace();
                data = YamlConfiguration.loadConfiguration(file);
            }
        } else {
            //If the file exists, bring it up to date with the config updater
            try {
                // The updater rewrites the existing file first, and the name is read only
                // afterwards, so clientName reflects the updated file.
                EnchantmentConfigUpdater.update(file);
                data = YamlConfiguration.loadConfiguration(file);
                clientName = data.getString("name");
                setHeader();
                saveAndReload();
            } catch (IOException e) {
                // On a failed update the file is read as it stands.
                EnchantGui.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "Failed to update " + serverSideName + ".yml");
                data = YamlConfiguration.loadConfiguration(file);
            }
        }
        // The three multipliers are read only when multiple.enable is true; otherwise they keep
        // their default of 0.0.
        isMultiple = data.getBoolean("multiple.enable");
        if (isMultiple) {
            moneyMultiple = data.getDouble("multiple.money");
            levelMultiple = data.getDouble("multiple.level");
            lapisMultiple = data.getDouble("multiple.lapis");
        }
        isEnable = data.getBoolean("enable");
        unsafeItem = data.getStringList("unsafe-items");
        blacklistedItems = data.getStringList("blacklisted-items");
        blacklistedEnchantments = data.getStringList("blacklisted-enchantments");
        ignoredConflict = data.getStringList("ignore-conflict");
        loadData();
    }

    /**
     * Counts loaded levels rather than reading the largest key; because loadData only stores
     * levels 1, 2, 3 and onward without a gap, the count equals the highest stored level.
     */
    public int getMaxLevel() {
        return levels.keySet().size();
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Parses each key of the "levels" section into a Cost, in the section's key order; a key that
     * is not a number makes Integer.parseInt throw.
     */
    public void loadData() {
        ConfigurationSection configurationSection = data.getConfigurationSection("levels");
        int i = 1;
        for (String a : configurationSection.getKeys(false)) {
            // Each key must equal the next expected number: keys 1, 2, 4 load levels 1 and 2, then
            // 4 fails against 3 and the message names level 3 as missing.
            if (Integer.parseInt(a) == i)
                i++;
            else {
                //Levels must be numbered consecutively from 1
                EnchantGui.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + serverSideName + "'s level" + i + " is missing! Disabling enchantment");
                // Returning here keeps the levels already stored, so getMaxLevel and getCost see
                // only the part before the gap.
                return;
            }
            levels.put(Integer.parseInt(a), new Cost(data.getConfigurationSection("levels." + a)));
        }
    }

    /**
     * Returns null for any level that loadData did not store, including 0 and anything above
     * getMaxLevel.
     */
    public Cost getCost(int level) {
        return levels.get(level);
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Changes the in-memory configuration only; the file is written when update or saveAndReload
     * runs.
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        data.set("enable", isEnable);
    }

    public List<String> getBlacklistedItems() {
        return blacklistedItems;
    }

    public List<String> getBlacklistedEnchantments() {
        return blacklistedEnchantments;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public double getMoneyMultiple() {
        return moneyMultiple;
    }

    public double getLevelMultiple() {
        return levelMultiple;
    }

    public double getLapisMultiple() {
        return lapisMultiple;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }


    /**
     * Returns the map held by this object, so changes made through it affect getCost and
     * getMaxLevel.
     */
    public HashMap<Integer, Cost> getCost() {
        return levels;
    }

    /**
     * Writes default costs for levels 2 up to the enchantment's maximum; no level 1 section is
     * written here. Each level adds 1000 money, 1 experience level and 1 lapis: level 2 costs
     * 2000/3/2 and level 3 costs 3000/4/3. For a maximum level of 1 the loop writes nothing.
     */
    public void createLevel() {
        double money = 2000;
        int level = 3;
        int lapis = 2;
        for (int i = 2; i <= enchantment.getMaxLevel(); i++) {
            data.createSection("levels." + i);
            ConfigurationSection current = data.getConfigurationSection("levels." + i);
            current.set("money", money);
            current.set("level", level);
            current.set("lapis", lapis);
            money += 1000;
            level++;
            lapis++;
        }
    }

    /**
     * Saves the configuration, then loads the same file back into it so memory matches what was
     * written; either failure only prints a stack trace.
     */
    public void saveAndReload() {
        try {
            data.save(file);
            data.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists in-memory changes such as setEnable by delegating to saveAndReload.
     */
    public void update() {
        saveAndReload();
    }

    public List<String> getUnsafeItem() {
        return unsafeItem;
    }

    /**
     * Sets the header text that saving writes at the top of the file, a sample layout with this
     * enchantment's names filled in.
     */
    private void setHeader() {
        data.options().header(
                "##############################################################################" + "\n" +
                        "Enchantment: '" + enchantment.getName() + "'" + " # Do not change this!" + "\n" +
                        "name: " + clientName + "\n" +
                        "enable: true" + "\n" +
                        "multiple:" + "\n" +
                        "  enable: false" + "\n" +
                        "  money: 0.1" + "\n" +
                        "  level: 0.1" + "\n" +
                        "  lapis: 0.1" + "\n" +
                        "\n" +
                        "unsafe-item:" + "\n" +
                        "  - 'DIAMOND_AXE'" + "\n" +
                        "\n" +
                        "# " + clientName + " will not be available for all of the items in the blacklist" + "\n" +
                        "blacklisted-items:" + "\n" +
                        "  - 'DIAMOND_SWORD'" + "\n" +
                        "  - 'BOW'" + "\n" +
                        "\n" +
                        "# Player will not able to enchant " + clientName + " if their item has below enchantments" + "\n" +
                        "blacklisted-enchantments:" + "\n" +
                        "  - 'DAMAGE_ALL'" + "\n" +
                        "\n" +
                        "# Ignore the enchantment conflict set by minecraft or other custom enchantment plugin" + "\n" +
                        "ignore-conflict:" + "\n" +
                        "  - 'DEPTH_STRIDER'" + "\n" +
                        " levels:" + "\n" +
                        "   1:" + "\n" +
                        "     #level 1" + "\n" +
                        "     money: 1000.0 #Set to 0 as taking no money to enchant" + "\n" +
                        "     level: 3 # Set to 0 as taking no level to enchant" + "\n" +
                        "     lapis: 22" + "\n" +
                        "##############################################################################"
        );
    }

    public List<String> getIgnoredConflict() {
        return ignoredConflict;
    }

}
