/*
 * Loads and serves the per-enchantment configuration used for GUI enchanting. Construction names
 * the enchantment and then calls init, which creates or updates a YAML file under /enchantments.
 * init copies a template and default level costs into a new file, then reads levels through
 * loadLevel. After that it reads the enable flag, the display name, price multipliers, blacklists,
 * conflict overrides and per-material level limits. canEnchant and enchant then work on
 * ItemStacks, and the level lookups walk the sparse map of configured levels. Any load problem
 * sets failedToLoad, which callers can check.
 */
package com.gmail.legamemc.enchantgui.enchantment;

import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.config.ConfigFile;
import com.gmail.legamemc.enchantgui.enchantment.level.LevelInformation;
import com.gmail.legamemc.enchantgui.file.FileBuilder;
import com.gmail.legamemc.enchantgui.file.FileUtils;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;
import com.gmail.legamemc.enchantgui.updater.EnchantmentConfigUpdater;
import com.gmail.legamemc.enchantgui.utils.Logger;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentWrapper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantmentData {

	/**
	 * Stays null when construction stops early, either because the name is null or because the
	 * file could not be created.
	 */
	private ConfigFile configFile;
	private final Enchantment enchantment;

	private final String serverSideName;
	private String clientSideName;
	private boolean enabled;

	/**
	 * Materials allowed even when the Bukkit enchantment reports it cannot go on them.
	 */
	private List<Material> ignoreItemConflict = new ArrayList<>();
	private List<Material> blacklistedItems = new ArrayList<>();

	private List<String> ignoreEnchantmentConflict = new ArrayList<>();
	private List<String> blacklistedEnchantments = new ArrayList<>();

	/**
	 * Per-material cap that overrides maxLevel, filled from "level-limit" entries.
	 */
	private HashMap<Material, Integer> levelLimits = new HashMap<>();

	// For price multiply
	private boolean multiply;
	/**
	 * Multipliers come from the "multiply" section. An absent key reads as 0.0.
	 */
	private double levelMultiply;
	private double lapisMultiply;
	private double expMultiply;
	private HashMap<String,Double> customEconomyMultiply;

	/**
	 * Sparse: only levels listed in the file are present, so the step methods below search for
	 * neighbours instead of adding or subtracting one.
	 */
	private final HashMap<Integer, LevelInformation> levels;
	/**
	 * The highest configured level key once loadLevel has run, at least 1. Before that it holds
	 * the Bukkit or given maximum.
	 */
	private int maxLevel;
	private boolean failedToLoad;
	
	/**
	 * Name-only enchantments have no Bukkit enchantment; enchantment stays null.
	 */
	private EnchantmentData (String serverSideName,String clientSideName,int maxLevel) {
		this.enchantment = null;
		this.serverSideName = serverSideName;
		this.clientSideName = clientSideName;
		this.levels = new HashMap<>();	
		this.maxLevel = maxLevel;
		
		init();
	}

	/**
	 * Uses the same name for both the file name and the display name. The display name is replaced
	 * by the file's "name" value in init.
	 */
	public EnchantmentData(String name, int maxLevel) {
		this(name,name,maxLevel);
	}

	public EnchantmentData (Enchantment enchantment) {
		this.enchantment = enchantment;
		this.serverSideName = Utils.getEnchantmentName(enchantment);
		this.levels = new HashMap<>();

		// The vanilla check receives serverSideName before the null check below runs.
		if (VanillaEnchantment.isVanillaEnchantment(serverSideName)) {
			clientSideName = VanillaEnchantment.valueOf(serverSideName).getClientName();
		} else {
			// A null name stops construction before init, so no file, levels or settings are
			// loaded.
			if (serverSideName == null) {
				failedToLoad = true;
				return;
			}
			// Builds a title-cased display name: "FROST_WALKER" becomes "frost walker", then
			// "Frost Walker".
			String tempName = this.serverSideName.toLowerCase().replace("_", " ");
			boolean turnTitleCase = true;
			StringBuilder stringbuilder = new StringBuilder();
			for (char c : tempName.toCharArray()) {

				if (Character.isSpaceChar(c)) {
					turnTitleCase = true;
				} else if (turnTitleCase) {
					c = Character.toTitleCase(c);
					turnTitleCase = false;
				} else {
					c = Character.toLowerCase(c);
				}
				stringbuilder.append(c);

			}

			clientSideName = stringbuilder.toString();
		}


		// Serves only as the upper bound for the default levels in a new file. loadLevel replaces
		// it.
		this.maxLevel = enchantment.getMaxLevel();

		init();
	}

	private void init () {
		// The file is named after serverSideName, so two enchantments with the same server name
		// share one file.
		FileBuilder builder = FileUtils.createFileIfNotExist("/enchantments",
				serverSideName + ".yml",true,false);
		// The file could not be made; loading stops as it does for a missing name.
		if (builder == null) {
			failedToLoad = true;
			return;
		}
		configFile = new ConfigFile(builder.getFile());

		// If file is not create before, that means it is trying to create a new enchantment file so we will need to create a template
		if (builder.isNewFile()) {
			FileConfiguration configuration = configFile.getConfiguration();

			// Fill configuration with the default data
			InputStream inputStream = getClass().getResourceAsStream("/ExampleEnchantment.yml");
			// The bundled example file supplies every key that the template does not set
			// explicitly.
			InputStreamReader reader = new InputStreamReader(inputStream);
			YamlConfiguration exampleConfiguration = YamlConfiguration.loadConfiguration(reader);

			// getKeys(true) walks nested paths too, so each leaf and section in the example is
			// copied.
			for (String path : exampleConfiguration.getConfigurationSection("").getKeys(true)) {
				configuration.set(path,exampleConfiguration.get(path));
			}

			// These two keys override the example's values with this enchantment's own names.
			configuration.set("Enchantment",serverSideName);
			configuration.set("name",clientSideName);

			// Check for conflict enchantments
			if (enchantment != null) {
				// Every enchantment Bukkit reports as conflicting starts in ignore-conflict, so a
				// new file does not block those combinations.
				List<String> defaultIgnoredEnchantmentConflict = new ArrayList<>();
				for (Enchantment otherEnchantment : EnchantmentWrapper.values()) {
					if (enchantment.conflictsWith(otherEnchantment)) {
						defaultIgnoredEnchantmentConflict.add(otherEnchantment.getName());
					}
				}

				configuration.set("ignore-conflict",defaultIgnoredEnchantmentConflict);
			}

			// Set the default cost for new enchantment
			int moneyCost = 2000;
			int levelCost = 2;
			int lapisCost = 3;
			int expCost = 0;
			int minimumLevel = 0;
			for (int level = 2; level <= maxLevel; level++) {
				ConfigurationSection levelSection = configuration.createSection("levels." + level);
				levelSection.set("money", moneyCost);
				levelSection.set("level", levelCost);
				levelSection.set("exp", expCost);
				levelSection.set("lapis", lapisCost);
				levelSection.set("minimum_level", minimumLevel);
				moneyCost += 1000;
				levelCost += 1;
				lapisCost += 2;
				minimumLevel += 2;
			}

			setHeader();
			configFile.savedAndReload();
		} else {
			// old enchantment configs will be updated if need to be
			if (EnchantmentConfigUpdater.updateNew(configFile)) {
				Logger.info(serverSideName + ".yml has been updated");
				setHeader();
				configFile.savedAndReload();
			}
		}

		// Runs after any save, so it reads the saved configuration. A missing levels section sets
		// failedToLoad, but the rest of init still runs.
		loadLevel();

		FileConfiguration configuration = configFile.getConfiguration();
		this.enabled = configuration.getBoolean("enable");
		// From here the configured name replaces the name worked out in the constructor.
		this.clientSideName = configuration.getString("name");

		multiply = configuration.getBoolean("multiply.enable");
		levelMultiply = configuration.getDouble("multiply.level");
		lapisMultiply = configuration.getDouble("multiply.lapis");
		expMultiply = configuration.getDouble("multiply.exp");
		customEconomyMultiply = new HashMap<>();

		// Only economies registered at load time get a multiplier entry.
		for (IEconomy economy : EconomyHandler.getEconomyList()) {
			customEconomyMultiply.put(economy.getIdentity(),configuration.getDouble("multiply." + economy.getIdentity()));
		}
		// Load items that will ignore the conflict
		for (String itemName : configuration.getStringList("ignore-item-conflict")) {
			// Blank entries are skipped silently. Unknown material names are logged and skipped.
			if (itemName.isEmpty()) {
				continue;
			}
			Material itemMaterial = Material.matchMaterial(itemName);
			if (itemMaterial == null) {
				Logger.error(itemName + " is not a valid material! [" + serverSideName + ".yml]");
				continue;
			}
			ignoreItemConflict.add(itemMaterial);
		}

		// Load items that could not be enchanted
		for (String itemName : configuration.getStringList("blacklisted-items")) {
			if (itemName.isEmpty()) {
				continue;
			}

			Material itemMaterial = Material.matchMaterial(itemName);
			if (itemMaterial == null) {
				Logger.error(itemName + " is not a valid material! [" + serverSideName + ".yml]");
				continue;
			}

			blacklistedItems.add(itemMaterial);
		}

		// Load ignored conflicting enchantments and blacklisted enchantments
		ignoreEnchantmentConflict = configuration.getStringList("ignore-conflict");
		blacklistedEnchantments = configuration.getStringList("blacklisted-enchantments");

		// Each entry is "MATERIAL.level". For example, "IRON_SWORD.1" maps IRON_SWORD to 1. Parts
		// after the second dot are ignored.
		final List<String> levelLimitList = configuration.getStringList("level-limit");
		for (String line : levelLimitList) {
			final String[] values = line.split("\\.");
			// Lines without a dot, or with an empty part after it, are rejected by this check.
			if (!line.contains(".") || values.length < 2) {
				Logger.error("Error detected while loading " + serverSideName + ".yml! Invalid format for level limit: \"" + line + "\"");
				continue;
			}

			Material material = Material.matchMaterial(values[0]);
			if (material == null) {
				Logger.error("Error detected while loading " + serverSideName + ".yml! Invalid material for level limit: \"" + values[0] + "\"");
				continue;
			}

			try {
				int level = Integer.parseInt(values[1]);
				levelLimits.put(material, level);
			} catch (NumberFormatException e) {
				Logger.error("Error detected while loading " + serverSideName + ".yml! Invalid number for level limit: " + values[1]);
				continue;
			}
		}
	}

	/**
	 * An item without meta counts as not having the enchantment.
	 */
	public boolean hasEnchantment (ItemStack itemStack) {
		ItemMeta meta = itemStack.getItemMeta();
		if (meta == null) {
			return false;
		}
		return meta.hasEnchant(enchantment);
	}
	
	/**
	 * Checks run in order: the enabled flag, then the item blacklist, then each enchantment
	 * already on the item, then whether the enchantment fits the item type. The first check that
	 * fails returns false.
	 */
	public boolean canEnchant (ItemStack itemStack) {
		if (!enabled) {
			return false;
		}

		// Item is blacklisted forever
		if (blacklistedItems.contains(itemStack.getType())) {
			return false;
		}

		// More enchantment
		for (Enchantment itemEnchantment : itemStack.getEnchantments().keySet()) {
			// Skipping the enchantment itself lets an item that already has it be enchanted to
			// another level.
			if (enchantment.equals(itemEnchantment)) {
				continue;
			}
			

			
			// Conflict enchantments
			if (enchantment.conflictsWith(itemEnchantment) && !ignoreEnchantmentConflict.contains(itemEnchantment.getName())) {
				return false;
			}

			// Blacklisted by below enchantments
			if (blacklistedEnchantments.contains(itemEnchantment.getName())) {
				return false;
			}
		}

		// The fit check is overruled when the material is in ignore-item-conflict.
		if (!enchantment.canEnchantItem(itemStack) && !ignoreItemConflict.contains(itemStack.getType())) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns 0 when the item lacks the enchantment, so callers can treat 0 as "not enchanted".
	 */
	public int getEnchantmentLevel (ItemStack itemStack) {
		if (!hasEnchantment(itemStack)) {
			return 0;
		}

		return itemStack.getItemMeta().getEnchants().get(enchantment);
	}

	/**
	 * Enchanted books store the enchantment in their storage meta, with level restrictions
	 * ignored. Other items use addUnsafeEnchantment, which bypasses Bukkit's level and item checks
	 * because canEnchant has already applied the plugin's own rules.
	 */
	public void enchant (ItemStack itemStack, int level) {
		if (itemStack.getType().equals(Material.ENCHANTED_BOOK)) {
			EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();

			storageMeta.addStoredEnchant(enchantment,level,true);
			itemStack.setItemMeta(storageMeta);
			return;
		}
		itemStack.addUnsafeEnchantment(enchantment,level);
	}
	
	public final void loadLevel () {
		FileConfiguration configuration = configFile.getConfiguration();
		// Starts at 1, so a section with no valid keys still yields a maximum of 1.
		int maxLevel = 1;

		// Get the levels section and create new data by Level object
		ConfigurationSection levelSection = configuration.getConfigurationSection("levels");
		if (levelSection == null) {
			failedToLoad = true;
			Logger.error("Error while loading " + clientSideName + " (" + serverSideName + ".yml). Level section missing");
			return;
		}


		// Keys that are not numbers, or are 0 or negative, are logged and skipped without stopping
		// the rest.
		for (String levelString : levelSection.getKeys(false)) {
			try {
				int level = Integer.parseInt(levelString);
				if (level <= 0) {
					Logger.error("Error while loading " + serverSideName + ".yml. Invalid level: " + levelString);
					continue;
				}
				if (level>maxLevel) {
					maxLevel = level;
				}
				// Each level's cost and minimum_level are read from the same subsection.
				Cost cost = new Cost(configuration.getConfigurationSection("levels."+levelString));
				int minimumLevel = configuration.getInt("levels." + levelString + ".minimum_level");

				levels.put(level,new LevelInformation(cost,minimumLevel));
			} catch (NumberFormatException e) {
				Logger.error("Error while loading " + serverSideName + ".yml. Invalid level: " + levelString);
			}
		}

		this.maxLevel = maxLevel;
	}
	
	public final String getClientSideName () {
		return this.clientSideName;
	}

	public final String getServerSideName () {
		return serverSideName;
	}

	public final Enchantment getEnchantment() {
		return enchantment;
	}
	
	/**
	 * Returns the greatest configured level below currentLevel. With levels {1,3,5} and current 4,
	 * the result is 3. With none below, it returns currentLevel, and at or above the maximum it
	 * returns maxLevel.
	 */
	public final int getLastLevel (int currentLevel) {
		if (currentLevel >= maxLevel) {
			return maxLevel;
		}
		
		int lastLevel = 0;
		boolean lastLevelFound = false;
		// The second branch only catches a first lower level that is not above 0.
		for (int level : levels.keySet()) {
			if (level > lastLevel && level < currentLevel) {
				lastLevel = level;
				lastLevelFound = true;
			} else if (level < currentLevel && !lastLevelFound) {
				lastLevel = level;
				lastLevelFound = true;
			}
		}

		if (lastLevelFound) {
			return lastLevel;
		}
		
		return currentLevel;
	}
	
	/**
	 * Returns the smallest configured level above currentLevel, whatever order the keys iterate
	 * in. With {1,3,5} and current 2, 3 is taken first and 5 is then skipped. When no level is
	 * above, it returns currentLevel.
	 */
	public final int getNextLevel (int currentLevel) {
		if (currentLevel >= maxLevel) {
			return maxLevel;
		}
		
		int nextLevel = 0;
		boolean nextLevelFound = false;
		for (int level : levels.keySet()) {
			if (level < nextLevel && level > currentLevel) {
				nextLevel = level;
				nextLevelFound = true;
			} else if (level > currentLevel && nextLevel == 0){
				nextLevel = level;
				nextLevelFound = true;
			}
		}

		if (nextLevelFound) {
			return nextLevel;
		}
		
		return currentLevel;
	}
	
	public final int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * A per-material limit from level-limit wins over maxLevel, even when it is larger.
	 */
	public final int getMaxLevel(ItemStack itemStack) {
		Material material = itemStack.getType();
		if (!levelLimits.containsKey(material)) {
			return maxLevel;
		}

		return levelLimits.get(material);
	}

	/**
	 * This is the map's own key view, not a snapshot.
	 */
	public Set<Integer> getLevels () {
		return levels.keySet();
	}
	
	/**
	 * A missing level at or above the maximum falls back to the top level, and one below it falls
	 * back to the nearest lower level. If no configured level lies below, the lookup key is still
	 * missing and null comes back.
	 */
	public final LevelInformation attemptToGetCurrentLevel (int currentLevel) {
		if (!levels.containsKey(currentLevel)) {
			if (currentLevel >= maxLevel) {
				return levels.get(maxLevel);
			} else {
				// Get the previous level instead 
				int lastLevel = getLastLevel(currentLevel);
				return levels.get(lastLevel);
			}
		}
		
		return levels.get(currentLevel);
	}
	
	/**
	 * A missing level is logged and replaced by an all-zero cost with minimum level 0, so callers
	 * always get an object.
	 */
	public final LevelInformation getLevel (int level) {
		if (!levels.containsKey(level)) {
			Logger.error("Level " + level + " doesn't exist in " + serverSideName);
			return new LevelInformation(new Cost(0,0,0,0,new HashMap<>()), 0);
		}
		
		return levels.get(level);
	}
	
	public final boolean isEnabled () {
		return enabled;
	}
	
	public final void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isMultiply() {
		return multiply;
	}
	
	public final double getLevelMultiply() {
		return levelMultiply;
	}
	
	public final double getLapisMultiply() {
		return lapisMultiply;
	}
	
	public final double getExpMultiply() {
		return expMultiply;
	}

	/**
	 * The identity must belong to an economy registered when init ran. Otherwise the null result
	 * cannot unbox to a double.
	 */
	public final double getCustomEconomyMultiply(String identity) {
		return customEconomyMultiply.get(identity);
	}

	private void setHeader() {
		// The header shows a sample config under the same name the file's Enchantment key holds.
		configFile.getConfiguration().options().header("##############################################################################\n" +
				"Enchantment: '" + serverSideName + "' # Do not change this!\n" +
				"name: " + clientSideName + "\n" +
				"enable: true\n" +
				"multiply:\n" +
				"  enable: false\n" +
				"  money: 0.1\n" +
				"  level: 0.1\n" +
				"  lapis: 0.1\n" +
				"\n" +
				"# " + clientSideName + " will not be available for all of the items in the blacklist\n" +
				"blacklisted-items:\n" +
				"  - 'DIAMOND_SWORD'\n" +
				"  - 'BOW'\n" +
				"\n" +
				"# Player will not able to enchant " + clientSideName + " if their item has below enchantments\n" +
				"blacklisted-enchantments:\n" +
				"  - 'DAMAGE_ALL'\n" +
				"\n" +
				"# Ignore the enchantment conflict set by minecraft or other custom enchantment plugin\n" +
				"ignore-conflict:\n" +
				"  - 'DEPTH_STRIDER'\n" +
				"\n" +
				"# Ignore the item conflict set by minecraft or other custom enchantment plugin\n" +
				"ignore-item-conflict:\n" +
				"  - 'DIAMOND_SWORD'\n" +
				"\n" +
				"#Set level limit at a type of item\n" +
				"#In this example, IRON_SWORD can only enchant level 1 of this enchantment\n" +
				"level-limit:\n" +
				"  - 'IRON_SWORD.1'\n" +
				"\n" +
				"levels:\n" +
				"   1: #level 1 \n" +
				"     money: 1000.0 #Set to 0 as taking no money to enchant\n" +
				"     level: 3 # Set to 0 as taking no level to enchant\n" +
				"     exp: 0 # Set to 0 as taking no exp to enchant\n" +
				"     lapis: 22 # Set to 0 as taking no lapis to enchant\n" +
				"##############################################################################");
	}

	/**
	 * Set by a null name, by a file that could not be created, or by a missing levels section.
	 */
	public boolean isFailedToLoad() {
		return failedToLoad;
	}
}
