/*
 * Turns the configured repair-cost formulas into numbers for an item, and charges a player when a
 * repair goes ahead. Each cost getter builds a path under repair-cost. It then has
 * replaceCostPlaceholders substitute facts about the item into the formula text and evaluates the
 * result with exp4j. process reads the costs already stored on the User and checks money, level
 * and custom currencies in that order. Only after every check passes does it withdraw money, lower
 * the level, run the queued console commands and repair the item.
 */
package com.gmail.legamemc.repairgui.utils;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.bukkit.Bukkit;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CostCalculator {
  
  /**
   * The type argument is "single-repair" or "multi-repair", as chosen in process. The result is
   * rounded to two decimals: 12.345 becomes 1234.5, which rounds to 1235 and gives 12.35.
   */
  public static double getMoneyCost(ItemStack itemStack, String type) {
    Expression expression = new ExpressionBuilder(replaceCostPlaceholders(itemStack, type + ".money.cost")).build();
    
    double result = expression.evaluate();
    
    result = Math.round(result * 100);
    result /= 100;
    
    return result;
  }
  
  public static int getLevelCost(ItemStack itemStack, String type) {
    Expression expression = new ExpressionBuilder(replaceCostPlaceholders(itemStack, type +".level.cost")).build();
    
    double result = expression.evaluate();
    
    // The cast truncates toward zero, so 4.9 becomes 4.
    return (int) result;
  }
  
  public static double calculateCustomCost(String key, ItemStack itemStack, String type) {
    Expression expression = new ExpressionBuilder(replaceCostPlaceholders(itemStack, type + ".custom.cost." + key + ".cost")).build();
    double result = expression.evaluate();
    // The value is rounded to two decimals and then cast to int, so 7.996 gives 8 and 7.5 gives 7;
    // the result is a whole number returned as a double.
    result = Math.round(result * 100);
    result /= 100;
    return (int) result;
  }
  
  /**
   * The costType argument is a path relative to repair-cost. The item type key is the material
   * name's text before its first underscore if item-type has that key, otherwise the full material
   * name, otherwise DEFAULT; DIAMOND_SWORD uses DIAMOND when that key exists.
   */
  private static String replaceCostPlaceholders(ItemStack item, String costType) {
    FileConfiguration config = RepairGui.getInstance().getConfig();
    Set<String> types = config.getConfigurationSection("item-type").getKeys(false);

    String itemType;
    String m = item.getType().toString();
    if (types.contains(m.split("_")[0])) {
      itemType = m.split("_")[0];
    } else if (types.contains(m)) {
      itemType = m;
    } else {
      itemType = "DEFAULT";
    }

    String formula = config.getString("repair-cost."+costType);
    // {TYPE} is replaced with the value configured under item-type for the chosen key, so that
    // value becomes part of the expression.
    formula = formula.replace("{DURABILITY}", item.getDurability() + "")
            .replace("{ENCHANTAMOUNT}", item.getEnchantments().size() + "")
            .replace("{TYPE}", config.getString("item-type." + itemType))
            .replace("{MAX_DURABILITY}", item.getType().getMaxDurability() + "");

    return formula;
  }
  
  public static boolean process(Player p, User user) {
    FileConfiguration config = RepairGui.getInstance().getConfig();
    Economy economy = RepairGui.getInstance().getEconomy();
    String prefix = RepairGui.getInstance().getPrefix();
    String type = user.isMultiRepair() ? "multi-repair" : "single-repair";
  
    // All checks run before any charge, so a failed check leaves the player's money and level
    // untouched.
    if (config.getBoolean("repair-cost." + type + ".money.enable")) {
      if (economy.getBalance(p) < user.getMoneyCost()) {
        p.sendMessage(prefix + Utils.color(config.getString("Message.Not-Enough-Money")));
        return false;
      }
    }
    if (config.getBoolean("repair-cost." + type + ".level.enable")) {
      if (p.getLevel() < user.getLevelCost()) {
        p.sendMessage(prefix + Utils.color(config.getString("Message.Not-Enough-Level")));
        return false;
      }
    }
    List<String> commands = null;
    boolean customEnabled = false;
    // Custom currencies are only handled when PlaceholderAPI is present, because each balance is
    // read through a placeholder.
    if (config.getBoolean("repair-cost." + type + ".custom.enable") && RepairGui.getInstance().hasPlaceholderAPI()) {
      customEnabled = true;
      commands = new ArrayList<>();
      ConfigurationSection configurationSection = config.getConfigurationSection("repair-cost." + type + ".custom.cost");
      for (String key : configurationSection.getKeys(false)) {
        String id = configurationSection.getString(key + ".id");
        String name = configurationSection.getString(key + ".name");
        String playerMoneyPlaceholder = configurationSection.getString(key + ".balance_placeholder");
        String playerMoneyString = PlaceholderAPI.setPlaceholders(p, playerMoneyPlaceholder);
        double playerMoney;
        try {
          // Thousands separators are stripped, so "1,250.5" parses as 1250.5.
          playerMoneyString = playerMoneyString.replace(",", "");
          playerMoney = Double.parseDouble(playerMoneyString);
        } catch (Exception e) {
          Logger.error("Placeholder[" + playerMoneyPlaceholder + "] is not accepted, the output should be numerical only! Current output: " + playerMoneyString);
          // An unparseable balance aborts the whole repair before anything has been charged.
          return false;
        }
        if (playerMoney < user.getCustomCost(id)) {
          p.sendMessage(Utils.color(config.getString("Message.Not-Enough-Custom-Currencies").replace("%name%", name)));
          return false;
        }
        // %cost% receives the cost rounded to a whole number, so 12.6 becomes 13.
        int cost = (int) Math.round(user.getCustomCost(id));
        // Commands are only collected here and run later, after every entry has passed its check.
        commands.add(configurationSection.getString(key + ".command").replace("%player_name%", p.getName()).replace("%cost%", cost + ""));
      }
    }
    
    if (config.getBoolean("repair-cost." + type + ".money.enable")) {
      economy.withdrawPlayer(p, user.getMoneyCost());
    }
    if (config.getBoolean("repair-cost." + type + ".level.enable")) {
      p.setLevel(p.getLevel() - user.getLevelCost());
    }
    
    if (customEnabled) {
      // Commands are run as the console sender, not as the player.
      commands.forEach(cmd -> Bukkit.getServer().dispatchCommand(RepairGui.getInstance().getServer().getConsoleSender(), cmd));
    }
    
    user.repair();
    p.sendMessage(Utils.color(config.getString("Message.Repair-Item")));
    return true;
  }
}
