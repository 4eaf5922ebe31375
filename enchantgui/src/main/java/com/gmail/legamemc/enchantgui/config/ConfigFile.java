/*
 * Keeps a YAML file together with its parsed FileConfiguration, loaded once at construction. Edits
 * stay in memory until savedAndReload or replace writes to the file and re-reads it; reload
 * re-reads and drops unsaved edits. A failed save only prints a stack trace and leaves the current
 * configuration in place.
 */
package com.gmail.legamemc.enchantgui.config;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigFile {
  private File file;
  private FileConfiguration configuration;

  public ConfigFile(File file) {
    this.file = file;
    configuration = YamlConfiguration.loadConfiguration(file);
  }

  public File getFile() {
    return file;
  }

  public FileConfiguration getConfiguration() {
    return configuration;
  }

  public void reload() {
    configuration = YamlConfiguration.loadConfiguration(file);
  }

  public void savedAndReload() {
    try {
      configuration.save(file);
      configuration = YamlConfiguration.loadConfiguration(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void replace(final FileConfiguration configuration) {
    try {
      configuration.save(file);
      this.configuration = YamlConfiguration.loadConfiguration(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
