/*
 * Holds one sound block from the config: an on/off flag, the Bukkit Sound, and its pitch and
 * volume, all read once at construction.
 */
package com.gmail.legamemc.enchantgui.config;

import com.gmail.legamemc.enchantgui.utils.Logger;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

public class SoundSettings {
  private final boolean enable;
  private Sound sound;
  private final double pitch;
  private final double volume;

  public SoundSettings(ConfigurationSection soundSection) {
    this.enable = soundSection.getBoolean("enable");
    final String soundName = soundSection.getString("sound");
    try {
      // An unknown or null name is logged and sound stays null, while the other three values are
      // still read.
      this.sound = Sound.valueOf(soundName);
    } catch (Exception e) {
      Logger.error(soundName + " is not a valid sound!");
    }
    this.pitch = soundSection.getDouble("pitch");
    this.volume = soundSection.getDouble("volume");
  }

  public boolean isEnable() {
    return enable;
  }

  public Sound getSound() {
    return sound;
  }

  public double getPitch() {
    return pitch;
  }

  public double getVolume() {
    return volume;
  }
}
