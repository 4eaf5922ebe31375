/*
 * Caches every top-level key under the Message section as colour-translated text in a static map,
 * and returns it as is or with placeholders filled in. load must run before any lookup. It adds or
 * overwrites entries but never removes one, so a key deleted from the config keeps its earlier
 * text.
 */
package com.gmail.legamemc.enchantgui.config;

import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.HashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
  private static final HashMap<String, String> messages = new HashMap<>();

  public static void load(final FileConfiguration configuration) {
    final ConfigurationSection messageSection = configuration.getConfigurationSection("Message");
    if (messageSection == null) {
      return;
    }
    for (String key : messageSection.getKeys(false)) {
      String message = messageSection.getString(key);

      message = Utils.color(message);
      messages.put(key, message);
    }
  }

  public static String getMessage(final String key) {
    return messages.get(key);
  }

  /**
   * Need to pass as "placeholder" "value"
   *
   * @param key Message key
   * @param placeholders pair with key - value
   * @return the message with every placeholder replaced by its value
   */
  public static String getMessage(final String key, final String... placeholders) {
    String message = getMessage(key);

    // Placeholders come in placeholder, value pairs, so an odd count throws before any
    // replacement. E.g. ("%player%", "Steve") turns "Hi %player%" into "Hi Steve", replacing every
    // occurrence.
    if (placeholders.length % 2 != 0) {
      throw new ArrayIndexOutOfBoundsException("Message[key=" + key + "]'s placeholder value missing!");
    }
    int x = 0;
    while (x < placeholders.length) {
      final String placeholder = placeholders[x++];
      final String value = placeholders[x++];

      message = message.replace(placeholder, value);
    }
    return message;
  }
}
