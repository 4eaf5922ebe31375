/*
 * Migrates the user's config.yml on disk to the layout of the bundled default config while keeping
 * the user's own values. update loads both files and parses the stored config-version. It then
 * applies each migration step older than that version in turn: below 2 it duplicates the flat
 * repair-cost section into single-repair and multi-repair, and below 2.3 it rewrites custom cost
 * entries. Finally it copies every user leaf value onto the bundled defaults, stamps the current
 * version, saves the file and reloads the plugin config. copySection and pasteSection work as a
 * pair through a flat map of leaf paths relative to a section.
 */
package com.gmail.legamemc.repairgui.utils;

import com.gmail.legamemc.repairgui.RepairGui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpdater {

  public void update(RepairGui plugin) throws IOException {
    File file = new File(plugin.getDataFolder(), "config.yml");
    FileConfiguration userConfiguration = YamlConfiguration.loadConfiguration(file);
    InputStream inputStream = getClass().getResourceAsStream("/config.yml");
    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    FileConfiguration newConfiguration = YamlConfiguration.loadConfiguration(inputStreamReader);
  
    String version = userConfiguration.getString("config-version");
    // A matching version returns before anything is written, so an up-to-date file is never
    // touched.
    if (version != null && version.equalsIgnoreCase(CONFIG_VERSION)) return;
    // A missing or non-numeric version stays 0, so every migration step runs; for example "2.1"
    // skips the first step but still runs the second.
    double versionNumber = 0;
    if (version != null) {
      try {
        versionNumber = Double.parseDouble(version);
      } catch (NumberFormatException ignored) {
      }
    }
  
    if (versionNumber < 2) {
      Map<String, Object> map = copySection(userConfiguration, "repair-cost");
      // The old section is cleared before pasting so its leaves do not remain beside the new
      // subsections; repair-cost.money.cost ends up as repair-cost.single-repair.money.cost and
      // repair-cost.multi-repair.money.cost.
      userConfiguration.set("repair-cost", null);
      pasteSection(userConfiguration, "repair-cost.single-repair", map);
      pasteSection(userConfiguration, "repair-cost.multi-repair", map);
    }
  
    if (versionNumber < 2.3) {
      String singlePath = "repair-cost.single-repair.custom.cost";
      String multiPath = "repair-cost.multi-repair.custom.cost";
  
      // Either section may be absent, and the helper ignores a null section.
      ConfigurationSection singleSection = userConfiguration.getConfigurationSection(singlePath);
      ConfigurationSection multiSection = userConfiguration.getConfigurationSection(multiPath);
  
      updateCustomCostSectionTo_2_3(singleSection);
      updateCustomCostSectionTo_2_3(multiSection);
    }
  
    // Keys are listed with full nested paths, and sections are skipped so only leaf values
    // overwrite the defaults; keys that exist only in the bundled file keep their default values.
    for (String path : userConfiguration.getConfigurationSection("").getKeys(true)) {
      Object value = userConfiguration.get(path);
      if (value instanceof MemorySection) continue;
      newConfiguration.set(path, value);
    }
  
    // Written after the copy loop so the user's old config-version value does not survive.
    newConfiguration.set("config-version", CONFIG_VERSION);
    newConfiguration.save(file);
    // Reloads so the plugin's in-memory config matches the file just saved.
    plugin.reloadConfig();
  }

  private void pasteSection(
      FileConfiguration configuration,
      String path,
      Map<String, Object> map) {
    // Each key is relative to the copied section, so it is prefixed with the target path and a
    // dot.
    for (String keyPath : map.keySet()) {
      Object value = map.get(keyPath);
      configuration.set(path + "." + keyPath, value);
    }
  }

  private Map<String, Object> copySection(FileConfiguration configuration, String path) {
    Map<String, Object> map = new HashMap<>();
    ConfigurationSection section = configuration.getConfigurationSection(path);
    // A missing section is logged and yields an empty map, which makes the following paste write
    // nothing.
    if (section == null) {
      Logger.error("Failed to copy Section[" + path + "]. Reason: The path doesn't exist!");
      return map;
    }
    // Deep keys are relative to the section; nested sections are dropped so that only leaves are
    // stored.
    for (String keyPath : section.getKeys(true)) {
      Object value = section.get(keyPath);
      if (value instanceof MemorySection) continue;
      map.put(keyPath, value);
    }
    return map;
  }

  private void updateCustomCostSectionTo_2_3(ConfigurationSection section) {
    if (section != null) {
      for (String key : section.getKeys(false)) {
        // The child section is held before its key is cleared so that its old values can still be
        // read afterwards.
        ConfigurationSection cacheSection = section.getConfigurationSection(key);
        section.set(key, null);
        // The old name feeds both the new id and the name, and the old type becomes
        // balance_placeholder; cost and command are carried over unchanged.
        section.set(key + ".id", cacheSection.get("name"));
        section.set(key + ".name", cacheSection.get("name"));
        section.set(key + ".balance_placeholder", cacheSection.get("type"));
        section.set(key + ".cost", cacheSection.get("cost"));
        section.set(key + ".command", cacheSection.get("command"));
      }
    }
  }

  /**
   * Compared case-insensitively against the stored version and written back after each migration.
   */
  private static final String CONFIG_VERSION = "2.3";

}
