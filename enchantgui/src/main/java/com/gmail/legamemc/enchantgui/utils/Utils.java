/*
 * Static helpers for color codes, building menu items from config sections, lapis handling, Roman
 * numerals, short number formatting, sounds and enchantment names. Several results branch on
 * EnchantGui's server version checks. openItemSelectorGui ties them together: it registers a User,
 * reads the inventory, fires OpenEnchantGuiEvent, plays the open sound and shows an ItemSelector.
 */
package com.gmail.legamemc.enchantgui.utils;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.api.event.OpenEnchantGuiEvent;
import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.config.SoundSettings;
import com.gmail.legamemc.enchantgui.gui.ItemSelector;
import com.gmail.legamemc.enchantgui.manager.UserManager;
import com.gmail.legamemc.enchantgui.user.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {

	public static void sendConsoleMessage(String arg) {
		Bukkit.getServer().getConsoleSender().sendMessage(String.format("[%s] ",
				EnchantGui.getInstance().getDescription().getName()) + arg);
	}

	public static String color(String text) { // Used for text contain color code
		if (EnchantGui.isAbove1_16()) { // Hex color code support
			final Pattern pattern = Pattern.compile("#[a-fA-F0-9]{6}");

			Matcher matcher = pattern.matcher(text);
			// Each #rrggbb found is replaced everywhere with ChatColor.of's color. The matcher is
			// then rebuilt, since it would otherwise keep scanning the old string. & codes are
			// translated afterwards.
			while (matcher.find()) {
				final String color = text.substring(matcher.start(), matcher.end());
				text = text.replace(color, ChatColor.of(color) + "");
				matcher = pattern.matcher(text);
			}
		}
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	public static ItemStack buildItem(ConfigurationSection itemDataSection) {
		// Material, amount, damage, lore and display name come from keys under item. in the
		// section. model_data is read from the section root and is only applied when the version
		// number is at least 14.
		ItemStack item = new ItemStack(Material.matchMaterial(itemDataSection.getString("item.material")),
				itemDataSection.getInt("item.amount"), (short) itemDataSection.getInt("item.damage"));

		final ItemMeta meta = item.getItemMeta();
		final List<String> lore = new ArrayList<>();
		for (String line : itemDataSection.getStringList("item.lore")) {
			lore.add(color(line));
		}
		meta.setLore(lore);
		meta.setDisplayName(color(itemDataSection.getString("item.display_name")));

		if (EnchantGui.getServerVersionNumber() >= 14) {
			meta.setCustomModelData(itemDataSection.getInt("model_data"));
		}
		item.setItemMeta(meta);
		return item;
	}

	// Get appropriate material
	public static ItemStack getLapis(int amount) {
		if (!EnchantGui.isLegacy()) {
			return new ItemStack(Material.LAPIS_LAZULI, amount);
		} else {
			// On legacy servers lapis is INK_SACK with data value 4, the same pair isLapis checks.
			return new ItemStack(Material.getMaterial("INK_SACK"), amount, (short) 4);
		}
	}

	// Get appropriate lapis material
	public static Material getLapisMaterial() {
		if (!EnchantGui.isLegacy()) {
			return Material.LAPIS_LAZULI;
		}
		return Material.getMaterial("INK_SACK");

	}

	// Before 1.13 every dye is INK_SACK, and only data value 4 is lapis
	public static boolean isLapis(ItemStack item) {
		return item.getType().equals(getLapisMaterial()) && (!EnchantGui.isLegacy() || item.getDurability() == 4);
	}

	// Turn an int to Roman numerals
	public static String numberFormat(int i) {
		String s = "";
		// Values above 10 return plain digits, and 10 returns X. For 5 to 9, V is added and 5 is
		// subtracted before the switch, and a remaining 4 after V becomes IX. For example, 9 gives
		// IX and 7 gives VII. Zero or negative input matches no case and returns an empty string.
		if (i > 10) {
			return String.valueOf(i);
		} else if (i == 10) {
			return "X";
		} else if (i >= 5) {
			i -= 5;
			s += "V";
		}
		switch (i) {
		case 4:
			if (s.length() != 0) {
				s = "IX";
				break;
			} else {
				s += "IV";
			}
			break;
		case 3:
			s += "III";
			break;
		case 2:
			s += "II";
			break;
		case 1:
			s += "I";
			break;
		}
		return s;
	}

	// Open the Item Selector Gui
	public static void openItemSelectorGui(Player player) {
		FileConfiguration configuration = EnchantGui.getInstance().getConfig();
		if (player.getInventory().firstEmpty() == -1) {
			player.sendMessage(color(configuration.getString("Message.Inventory-Full")));
			return;
		}

		final User user = new User(player);
		// The user is registered before the inventory is read, and removed again if the GUI will
		// not open, so no entry is left behind.
		UserManager.add(user);
		user.readInventory();
		// Check if the player has an enchantable item in the inventory and if the gui
		// should open if the player has no enchantable item
		if (user.getEnchantableItems().isEmpty() && !Settings.isOpenGuiWhenNoAvailableItem()) {
			UserManager.removePlayer(player);
			player.sendMessage(color(configuration.getString("Message.No-Available-Item")));
			return;
		}
		Bukkit.getPluginManager().callEvent(new OpenEnchantGuiEvent(player, user.getEnchantableItems()));
		playSound(player, Settings.getOpenGuiSound());
		final ItemSelector itemSelector = new ItemSelector(user);
		player.openInventory(itemSelector.getInventory());
	}

	private static String[] suffix = new String[] { "", "k", "m", "b", "t" };
	private static int MAX_LENGTH = 4;

	public static String format(double number) {
		// Engineering notation keeps exponents at multiples of 3. The last character is the
		// exponent digit, and dividing it by 3 picks the suffix: E3 gives k, E6 gives m, E0 gives
		// nothing.
		String r = new DecimalFormat("##0E0").format(number);
		r = r.replaceAll("E[0-9]", suffix[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
		// Drops the character before the last until at most 4 remain and no bare dot precedes the
		// suffix. For example, 5.821k becomes 5.82k and then 5.8k, while 10.5k becomes 10.k and
		// then 10k.
		while (r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[a-z]")) {
			r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
		}
		return r;
	}

	public static void playSound(Player player) {
		EnchantGui plugin = EnchantGui.getInstance();
		// The enchant-sound section is read on every call. If it is disabled, the method returns
		// silently. An unknown name makes Sound.valueOf throw, which is caught and reported to the
		// console.
		ConfigurationSection section = plugin.getConfig().getConfigurationSection("enchant-sound");
		if (!section.getBoolean("enable")) {
			return;
		}
		String soundName = section.getString("sound");
		double volume = section.getDouble("volume");
		double pitch = section.getDouble("pitch");
		try {
			Sound sound = Sound.valueOf(soundName);
			player.playSound(player.getLocation(), sound, (float) volume, (float) pitch);
		} catch (Exception e) {
			e.printStackTrace();
			plugin.getServer().getConsoleSender()
					.sendMessage(ChatColor.RED + soundName + " is not a valid sound!");
		}
	}

	public static void playSound(Player player, SoundSettings soundSettings) {
		if (soundSettings.isEnable()) {
			player.playSound(player.getLocation(), soundSettings.getSound(), (float) soundSettings.getVolume(),
					(float) soundSettings.getPitch());
		}
	}

	public static String getEnchantmentName(Enchantment enchantment) {
		// A null name falls back to the upper-cased key of the enchantment's namespaced key when
		// the version number is 13 or above. Older servers log an error and return null, which
		// callers must handle.
		String enchantmentName = enchantment.getName();
		if (enchantmentName == null) {
			if (EnchantGui.getServerVersionNumber() >= 13) {
				return enchantment.getKey().getKey().toUpperCase();
			} else {
				Logger.error("Failed to load " + enchantment.toString()
						+ ". Reason: Name cannot be null! (Please contact the author of the enchantment plugin)");
				return null;
			}
		} else {
			return enchantmentName;
		}

	}

}
