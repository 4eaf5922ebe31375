/*
 * Helpers for the repair menus: chat colour translation, a short k/m/b/t number format, the
 * configured repair sound, opening a new single or multi repair menu, and turning a block location
 * into a world,x,y,z string and back.
 */
package com.gmail.legamemc.repairgui.utils;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.gui.MultiRepairGui;
import com.gmail.legamemc.repairgui.gui.SingleRepairGui;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class Utils {

  /**
   * Indexed by exponent / 3: exponent 0 gives no suffix, 3 gives k, 6 m, 9 b and 12 t.
   */
  private static final String[] suffix = new String[] { "", "k", "m", "b", "t" };
  private static final int MAX_LENGTH = 4;

  /**
   * On 1.16+ each #RRGGBB code becomes its colour first; & codes are translated afterwards.
   */
  public static String color(String text) {
    if (RepairGui.getInstance().getServerVersion() >= 16) {
      final Pattern pattern = Pattern.compile("#[a-fA-F0-9]{6}");
      Matcher matcher = pattern.matcher(text);
      while (matcher.find()) {
        final String color = text.substring(matcher.start(), matcher.end());
        text = text.replace(color, ChatColor.of(color) + "");
        // The text has changed, so the matcher is rebuilt and scanning starts over; replace has
        // already swapped every copy of the found code.
        matcher = pattern.matcher(text);
      }
    }
    return ChatColor.translateAlternateColorCodes('&', text);
  }

  /**
   * Short form with a k/m/b/t suffix and at most four characters, e.g. 12345 gives "12k".
   */
  public static String format(double number) {
    // ##0E0 writes engineering notation, with an exponent after E that is a multiple of three.
    String r = new DecimalFormat("##0E0").format(number);
    // The last character is the exponent digit; divided by 3 it picks the suffix that replaces E
    // and that digit, e.g. E6 becomes m.
    r = r.replaceAll("E[0-9]", suffix[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
    // Drops the character just before the suffix until at most four characters remain and no point
    // sits right before it, e.g. 12.345k, 12.34k, 12.3k, 12.k, 12k.
    while (r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[a-z]")) {
      r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
    }
    return r;
  }

  public static void playSound(Player player) {
    ConfigurationSection section = RepairGui.getInstance().getConfig().getConfigurationSection("repair-sound");
    try {
      // valueOf throws for a name that is no Sound constant; the catch logs that name and plays
      // nothing.
      Sound sound = Sound.valueOf(section.getString("sound"));
      player.playSound(player.getLocation(), sound, (float) section.getDouble("volume"), (float) section.getDouble("pitch"));
    } catch (Exception e) {
      Logger.error(section.getString("sound") + " is not a valid sound!");
    }
  }

  public static void openSingleRepair(Player player) {
    // Each call closes the current view and opens a newly built menu for the player's UUID.
    player.closeInventory();
    player.openInventory(new SingleRepairGui(player.getUniqueId()).getInventory());
  }

  public static void openMultiRepair(Player player) {
    player.closeInventory();
    player.openInventory(new MultiRepairGui(player.getUniqueId()).getInventory());
  }

  /**
   * Block location as "world,x,y,z".
   */
  public static String locationToString(Location location) {
    return location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
  }

  /**
   * A world that is not loaded gives a Location without a world.
   */
  public static Location stringToLocation(String string) {
    String[] parts = string.split(",");
    // Coordinates are parsed as ints, so the string needs four comma-separated parts with whole
    // numbers, as locationToString writes them.
    return new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
  }
}
