/*
 * Loads one enchantment's settings from enchantments/<name>.yml in the plugin folder, creating
 * that file from a bundled example plus generated level costs when it is absent. After loading, it
 * exposes the enable flag, display name, blacklists, multiplier settings and a level-to-Cost map,
 * which User reads for availability and pricing. setEnable changes only the in-memory config.
 * update saves and reloads the file, then re-registers this instance in the plugin's settings map.
 */
package com.gmail.legamemc.enchantgui.utils.enchantment;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.enchantment.VanillaEnchantment;
import com.gmail.legamemc.enchantgui.utils.Cost;
import com.gmail.legamemc.enchantgui.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentSettings {

	/**
	 * Keys run 1..N without gaps, because loadData stops at the first gap.
	 */
	private HashMap<Integer, Cost> levels = new HashMap<>();
	private String name;
	private String enchant;
	private File file;
	private FileConfiguration data;
	private final Enchantment enchantment;
	private List<String> blacklistedItems;
	private List<String> blacklistedEnchantments;
	private double multipleMoney;
	private double multipleLevel;
	private double multipleLapis;
	private boolean multiple;
	private boolean enable;
	
	//EnchantmentSettings constructor
	public EnchantmentSettings(Enchantment enchantment) {
		this.enchantment = enchantment;

		this.enchant = enchantment.getName();
		// An enchantment named "multshot" (in any case) is stored as MULTISHOT.yml; every other
		// enchantment uses its own name.
		file = new File(EnchantGui.getInstance().getDataFolder() + File.separator + "enchantments", (enchantment.getName().equalsIgnoreCase("multshot") ? "MULTISHOT" : enchantment.getName() ) + ".yml");
		if (!file.exists()) {
			try {
				// Uses the VanillaEnchantment display name; if the name is not a constant there,
				// valueOf throws and a capitalised form with spaces is used instead.
				this.name = VanillaEnchantment.valueOf(enchantment.getName().equalsIgnoreCase("multshot") ? "MULTISHOT" : enchantment.getName()).getClientName();
			} catch (Exception e) {
				//setup client-side name
				this.name = (enchantment.getName().substring(0, 1).toUpperCase() + enchantment.getName().substring(1).toLowerCase()).replace("_", " ");
			}
			this.enchant = enchantment.getName();
			
			try {
				
				file.createNewFile();
				// The example resource is copied first. The header, the Enchantment and name keys
				// and the generated levels are then layered on top before the file is saved.
				FileUtils.convertInputStreamToFile(EnchantGui.getInstance().getResource("ExampleEnchantment.yml"), file);

				data = YamlConfiguration.loadConfiguration(file);

				data.options().header("##############################################################################\n" +
						"Enchantment: '" + enchantment.getName() + "' # Do not change this!\n" +
						"name: " + name + "\n" +
						"enable: true\n" +
						"multiple:\n" +
						"  enable: false\n" +
						"  money: 0.1\n" +
						"  level: 0.1\n" +
						"  lapis: 0.1\n\n" +

						"# " + name + " will not be available for all of the items in the blacklist\n" +
						"blacklisted-items:\n" +
						"  - 'DIAMOND_SWORD'\n" +
						"  - 'BOW'\n\n" +

						"# Player will not able to enchant " + name + " if their item has below enchantments\n" +
						"blacklisted-enchantments:\n" +
						"  - 'DAMAGE_ALL'\n\n" +

						" levels:\n" +
						"   1:\n" +
						"     #level 1\n" +
						"     money: 1000.0 #Set to 0 as taking no money to enchant\n" +
						"     level: 3 # Set to 0 as taking no level to enchant\n" +
						"     lapis: 22\n" +
						"##############################################################################");


				data.set("Enchantment", enchantment.getName());
				data.set("name", name);
				
				// createLevel writes levels from 2 upward, so level 1 exists only if the copied
				// resource provides it.
				createLevel();
				
				saveAndReload();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		// The file is reloaded here for both newly created and existing files, so the values below
		// always come from disk.
		data = YamlConfiguration.loadConfiguration(file);

		name = data.getString("name");

		multiple = data.getBoolean("multiple.enable");
		
		// When multiple is disabled, all three multipliers stay at 0.0.
		if (multiple) {

			multipleMoney = data.getDouble("multiple.money");
			multipleLevel = data.getDouble("multiple.level");
			multipleLapis = data.getDouble("multiple.lapis");

		}
		
		enable = data.getBoolean("enable");

		blacklistedItems = data.getStringList("blacklisted-items");
		blacklistedEnchantments = data.getStringList("blacklisted-enchantments");

		loadData();
	}

	//END OF CONSTRUCTOR

	
	//getMaxLevel by getting the HashMap key
	public int getMaxLevel() {
		// Counts loaded levels, which equals the highest level because the keys are consecutive.
		// Example: file keys 1, 2 and 4 give 2.
		return levels.keySet().size();
	}
	
	public String getClientName() {
		return name;
	}

	
	//Load all of data from the Enchantment's file
	public void loadData() {

		// Keys must be integers, since a non-numeric key makes parseInt throw
		// NumberFormatException. Keys are taken in file order, so writing 2 before 1 fails at the
		// first key.
		ConfigurationSection section = data.getConfigurationSection("levels");
		int index = 1;
		for (String key : section.getKeys(false)) {
			// Example: keys 1, 2 and 4 pass at 1 and 2; 4 differs from 3, so "level3 is missing"
			// is printed and only levels 1 and 2 are kept.
			if (Integer.parseInt(key) == index++) { //levels must be numbered consecutively starting at 1

				
				levels.put(Integer.parseInt(key), new Cost(data.getConfigurationSection("levels." + key)));

			} else {
				EnchantGui.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + enchant + "'s level" + (index-1) + " is missing! Disabling enchantment");
				return;
			}

		}


	}

	
	//Get money and exp, lapis cost at an index (level)
	public Cost getCost(int level) {
		// Returns null for any level that was not loaded.
		return levels.get(level);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;

		// The change reaches the file only after update or saveAndReload.
		data.set("enable", enable);
	}

	public List<String> getBlacklistedItems() {
		return blacklistedItems;
	}

	public List<String> getBlacklistedEnchantments() {
		return blacklistedEnchantments;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public double getMoneyMultiple() {
		return multipleMoney;
	}

	public double getLevelMultiple() {
		return multipleLevel;
	}

	public double getLapisMultiple() {
		return multipleLapis;
	}
	
	public Enchantment getEnchantment() {
		return enchantment;
	}

	/**
	 * This is the live map, so changes made by callers affect pricing directly.
	 */
	public HashMap<Integer, Cost> getCost() {
		return levels;
	}


	//CREATE LEVELS IF ITS A NEW ENCHANTMENT
	public void createLevel() {
		// Example: with a max level of 5, levels 2 to 5 cost 2000/3/2, 3000/4/3, 4000/5/4 and
		// 5000/6/5. With a max level of 1, no levels are generated.
		double money = 2000.0;
		int level = 3;
		int lapis = 2;

		for (int i = 2; i <= this.enchantment.getMaxLevel(); i++) {
			data.createSection("levels." + i);
			ConfigurationSection subSection = data.getConfigurationSection("levels." + i);
			subSection.set("money", money);
			subSection.set("level", level);
			subSection.set("lapis", lapis);

			money+= 1000;
			level+= 1;
			lapis+= 1;
		}
	}
	
	public void saveAndReload() {
		try {
			data.save(file);
			// Loading again after saving re-parses the written file, so the in-memory data matches
			// disk.
			data.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	//Save and reload, then re-register these settings
	public void update() {
		saveAndReload();
		// Replaces any settings already registered under the same enchantment.
		EnchantGui.getInstance().getEnchantmentsSettings().put(enchantment, this);
	}
	

}
