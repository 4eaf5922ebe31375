/*
 * Reads the main plugin options from a FileConfiguration into static fields that the rest of the
 * plugin reads through getters. load must run before the getters are used, and calling it again
 * refreshes every value. It also resolves the open action and three sound blocks. It builds a
 * per-material enchantment limit map that takes precedence over a single default limit.
 */
package com.gmail.legamemc.enchantgui.config;

import com.gmail.legamemc.enchantgui.utils.Logger;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

public class Settings {
  private static boolean openGuiWhenNoAvailableItem;
  private static boolean closeInventory;
  private static boolean permissionForEachEnchantment;
  private static boolean permissionForEachEnchantmentLevel;
  private static boolean showCustomEnchantmentNameOnLore;
  private static boolean awardAdvancement;
  private static boolean hideEnchantmentIfNoPermission;
  private static boolean allowStackedItem;
  private static boolean stackedItemPriceMultiply;
  private static SoundSettings successEnchantSound;
  private static SoundSettings failedEnchantSound;
  private static SoundSettings openGuiSound;
  private static TableClickAction tableClickAction;
  private static List<String> disabledEconomy;
  private static int defaultEnchantmentLimit;
  /**
   * Rebuilt on each load; holds only entries whose material and number both parsed.
   */
  private final static HashMap<Material, Integer> overriddenEnchantmentLimitMap = new HashMap<>();

  public static void load(final FileConfiguration configuration) {
    openGuiWhenNoAvailableItem = configuration.getBoolean("OpenGuiWhenNoAvailableItem");
    closeInventory = configuration.getBoolean("CloseInventoryWhenNotEnoughCurrency");
    permissionForEachEnchantment = configuration.getBoolean("PermissionForEachEnchantment");
    permissionForEachEnchantmentLevel = configuration.getBoolean("PermissionForEachEnchantmentLevel");
    showCustomEnchantmentNameOnLore = configuration.getBoolean("ShowCustomEnchantmentNameOnLore");
    awardAdvancement = configuration.getBoolean("AwardAdvancement");
    hideEnchantmentIfNoPermission = configuration.getBoolean("HideEnchantmentIfNoPermission");

    // valueOf is case-sensitive and throws for a null or unknown name; either case is logged and
    // the action falls back to RIGHT.
    final String actionName = configuration.getString("OpenAction");
    try {
      tableClickAction = TableClickAction.valueOf(actionName);
    } catch (Exception e) {
      tableClickAction = TableClickAction.RIGHT;
      Logger.error(actionName + " is not a valid open action!");
    }

    allowStackedItem = configuration.getBoolean("stacked-item.allow");
    stackedItemPriceMultiply = configuration.getBoolean("stacked-item.price-multiply");

    // Each of the three sections under sounds is wrapped as is; SoundSettings reads enable, sound,
    // pitch and volume from it.
    successEnchantSound = new SoundSettings(configuration.getConfigurationSection("sounds.success_enchant"));
    openGuiSound = new SoundSettings(configuration.getConfigurationSection("sounds.open_gui"));
    failedEnchantSound = new SoundSettings(configuration.getConfigurationSection("sounds.fail_enchant"));

    // Names here are matched exactly by isEconomyDisabled, so the case must agree with the name
    // passed in.
    disabledEconomy = configuration.getStringList("disabled-economy");

    defaultEnchantmentLimit = configuration.getInt("enchantment-limit.default-limit");

    // Entries take the form material.limit, e.g. "DIAMOND_SWORD.5" gives diamond swords a limit of
    // 5.
    final List<String> limitList = configuration.getStringList("enchantment-limit.override");

    // Drop the limits from the previous load
    overriddenEnchantmentLimitMap.clear();

    Logger.info("Loading enchantment limit...");

    for (String limit : limitList) {
      // The dot is escaped because split takes a regex. Only the first two parts are used, so
      // "STONE.3.9" gives a limit of 3.
      final String[] split = limit.split("\\.");

      // An entry without a dot, or one like "STONE." whose trailing empty part is dropped by
      // split, is logged and skipped.
      if (!limit.contains(".") || split.length < 2) {
        Logger.error("\"" + limit + "\" is not a valid format for enchantment limitation!");
        continue;
      }

      // matchMaterial returns null for a name it cannot resolve; such entries are logged and
      // skipped.
      final Material material = Material.matchMaterial(split[0]);
      if (material == null) {
        Logger.error(split[0] + " is not a valid material!");
        continue;
      }
      try {
        // A non-integer limit is logged and skipped; a material listed twice keeps the last valid
        // value.
        final int number = Integer.parseInt(split[1]);
        overriddenEnchantmentLimitMap.put(material, number);
      } catch (NumberFormatException e) {
        Logger.error(split[1] + " is not a valid number!");
      }
    }
  }

  public static boolean isOpenGuiWhenNoAvailableItem() {
    return openGuiWhenNoAvailableItem;
  }

  public static boolean isCloseInventory() {
    return closeInventory;
  }

  public static boolean isPermissionForEachEnchantment() {
    return permissionForEachEnchantment;
  }

  public static boolean isPermissionForEachEnchantmentLevel() {
    return permissionForEachEnchantmentLevel;
  }

  public static boolean isShowCustomEnchantmentNameOnLore() {
    return showCustomEnchantmentNameOnLore;
  }

  public static boolean isAwardAdvancement() {
    return awardAdvancement;
  }

  public static boolean isHideEnchantmentIfNoPermission() {
    return hideEnchantmentIfNoPermission;
  }

  public static boolean isAllowStackedItem() {
    return allowStackedItem;
  }

  public static boolean isStackedItemPriceMultiply() {
    return stackedItemPriceMultiply;
  }

  public static SoundSettings getSuccessEnchantSound() {
    return successEnchantSound;
  }

  public static SoundSettings getOpenGuiSound() {
    return openGuiSound;
  }

  public static SoundSettings getFailedEnchantSound() {
    return failedEnchantSound;
  }

  public static boolean isEconomyDisabled(final String name) {
    return disabledEconomy.contains(name);
  }

  /**
   * Materials without an override get the value from enchantment-limit.default-limit.
   */
  public static int getItemEnchantmentLimit(final Material material) {
    if (overriddenEnchantmentLimitMap.containsKey(material)) {
      return overriddenEnchantmentLimitMap.get(material);
    }
    return defaultEnchantmentLimit;
  }

  public static TableClickAction getTableClickAction() {
    return tableClickAction;
  }
}
