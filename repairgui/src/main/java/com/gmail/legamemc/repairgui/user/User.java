package com.gmail.legamemc.repairgui.user;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.utils.CostCalculator;
import com.gmail.legamemc.repairgui.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Repair session state: one item or a list of items, plus cached costs filled in by update.
 */
public class User {
  private final boolean isMultiRepair;
  private ItemStack item;
  private List<ItemStack> items;
  private double money;
  private int level;
  private boolean isFinishedCalculate;
  private final HashMap<String, Double> customCosts;
  private BukkitTask bukkitTask;
  private int lastUpdate;

  public User(boolean isMultiRepair) {
    this.isMultiRepair = isMultiRepair;
    this.customCosts = new HashMap<>();
    // items stays null for single repair, so the list methods must only be used in multi mode.
    if (isMultiRepair) {
      this.items = new ArrayList<>();
    }
  }

  /**
   * Checks if this user is doing a multi repair
   * @return true if yes
   */
  public boolean isMultiRepair() {
    return isMultiRepair;
  }

  /**
   * Sets the item of this user repair
   * @param item the item
   */
  public void setItem(ItemStack item) {
    this.item = item;
    update();
  }

  /**
   * Gets this user's item
   * @return the item
   */
  public ItemStack getItem() {
    return item;
  }

  /**
   * Gets multiple items from this user (Called only if the user is doing multi repair)
   * @return multiple items
   */
  public List<ItemStack> getItems() {
    return items;
  }

  /**
   * Adds an item to this user's items (Called only if the user is doing multi repair)
   * @param item the item
   */
  public void addItem(ItemStack item) {
    this.items.add(item);
    update();
  }

  /**
   * Removes an item
   * @param item the item
   */
  public void removeItem(ItemStack item) {
    this.items.remove(item);
    update();
  }

  /**
   * Checks if this user has this item
   * @param item the item
   * @return true if yes
   */
  public boolean hasItem(ItemStack item) {
    return this.items.contains(item);
  }

  /**
   * Gets the total of money cost to repair the item
   * @return the total of money
   */
  public double getMoneyCost() {
    return money;
  }

  /**
   * Gets the total of level cost to repair
   * @return the total of level
   */
  public int getLevelCost() {
    return level;
  }

  /**
   * Gets the total cost from a custom cost to repair
   * @param customCostKey A key from a custom cost
   * @return the total cost
   */
  public double getCustomCost(String customCostKey) {
    // A missing key logs an error and counts as a cost of zero.
    if (!this.customCosts.containsKey(customCostKey)) {
      Logger.error("Failed to get " + customCostKey);
      return 0;
    }
    return this.customCosts.get(customCostKey);
  }

  /**
   * Gets the total amount of enchantment that have been applied to this user item(s)
   * @return the total amount
   */
  public int getTotalEnchantmentsAmount() {
    if (this.isMultiRepair) {
      int total = 0;
      for (ItemStack itemStack : this.items) {
        total += itemStack.getEnchantments().keySet().size();
      }
      return total;
    } else {
      // Single mode requires item to be set, otherwise this throws.
      return this.item.getEnchantments().keySet().size();
    }
  }

  /**
   * Gets the total current durability(damage) from this user item(s)
   * @return the total amount
   */
  public int getTotalDamageDurability() {
    if (isMultiRepair) {
      // Summed as an int, so large combined damage does not wrap past 32767.
      int total = 0;
      for (ItemStack itemStack : this.items) {
        total += itemStack.getDurability();
      }
      return total;
    } else {
      return this.item.getDurability();
    }
  }

  /**
   * Recalculates the repair costs of this user's item(s)
   */
  private void update() {
    // Costs are stale until the async task finishes; callers should check isFinishedCalculate
    // first.
    this.isFinishedCalculate = false;

    FileConfiguration configuration = RepairGui.getInstance().getConfig();
    final String type = this.isMultiRepair ? "multi-repair" : "single-repair";
    // Custom costs need both the config switch and PlaceholderAPI present.
    final boolean customCostEnabled = configuration.getBoolean("repair-cost." + type + ".custom.enable") && RepairGui.getInstance().hasPlaceholderAPI();
    final ConfigurationSection cs = configuration.getConfigurationSection("repair-cost." + type + ".custom.cost");

    // Cleared on the calling thread before the async task starts filling it again.
    this.customCosts.clear();

    // The async task sums a copy of the list into its own totals and hands them back on the main
    // thread, where only the latest update's totals are kept.
    final List<ItemStack> items = this.isMultiRepair ? new ArrayList<>(this.items) : null;
    final int update = ++this.lastUpdate;

    //costs are calculated asynchronously
    Bukkit.getScheduler().runTaskAsynchronously(RepairGui.getInstance(), () -> {
      double money = 0;
      int level = 0;
      final HashMap<String, Double> customCosts = new HashMap<>();
      if (this.isMultiRepair) {
        // Summed from zero, e.g. two items costing 5 and 7 give a total of 12.
        for (ItemStack item : items) {
          money += CostCalculator.getMoneyCost(item, type);
          level += CostCalculator.getLevelCost(item, type);
          if (customCostEnabled && cs != null) {
            for (String key : cs.getKeys(false)) {
              final String id = cs.getString(key + ".id");
              // Several config keys may share an id; their costs are added into the same entry.
              if (!customCosts.containsKey(id)) {
                customCosts.put(id, 0.0);
              }
              customCosts.put(id, customCosts.get(id) + CostCalculator.calculateCustomCost(key, item, type));
            }
          }
        }
      } else {
        money = CostCalculator.getMoneyCost(item, type);
        level = CostCalculator.getLevelCost(item, type);
        if (customCostEnabled && cs != null) {
          for (String key : cs.getKeys(false)) {
            final String id = cs.getString(key + ".id");
            customCosts.put(id, CostCalculator.calculateCustomCost(key, item, type));
          }
        }
      }
      final double moneyCost = money;
      final int levelCost = level;
      Bukkit.getScheduler().runTask(RepairGui.getInstance(), () -> {
        if (update != this.lastUpdate) {
          return;
        }
        this.money = moneyCost;
        this.level = levelCost;
        this.customCosts.putAll(customCosts);
        this.isFinishedCalculate = true;
      });
    });
  }

  /**
   * Repair item(s)
   */
  public void repair() {
    if (this.isMultiRepair) {
      // Durability 0 means no damage, so every item is fully repaired.
      items.forEach(item -> item.setDurability((short) 0));
    } else {
      item.setDurability((short) 0);
    }
  }

  /**
   * Check if it has finished calculating the cost of this user's item(s)
   * @return true if yes
   */
  public boolean isFinishedCalculate() {
    return this.isFinishedCalculate;
  }

  /**
   * Sets the bukkit task of this user
   * @param bukkitTask the bukkit task
   */
  public void setTask(BukkitTask bukkitTask) {
    this.bukkitTask = bukkitTask;
  }

  /**
   * Stops the bukkit task if it exist
   */
  public void stop() {
    if (this.bukkitTask == null) {
      return;
    }
    // Cancelled and dropped so a second call does nothing.
    this.bukkitTask.cancel();
    this.bukkitTask = null;
  }

  /**
   * Gets the bukkit task
   * @return the bukkit task
   */
  public BukkitTask getBukkitTask() {
    return this.bukkitTask;
  }

  /**
   * Clears all data that exist in this user
   */
  public void clear() {
    // Stops the running task first so it can no longer act on the cleared items.
    stop();
    if (this.items != null) {
      items.clear();
    }
    this.item = null;
  }

}
