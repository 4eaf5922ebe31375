/*
 * Lets configured alias commands open the repair menus. Each command a player sends is checked
 * before it runs. When its first word matches an alias listed under alias-command.repair or
 * alias-command.multirepair, the command is cancelled and the single or multi repair menu opens.
 * It opens for the sender or, if a name follows, for that online player. The config is read again
 * on every event, so alias edits apply once the config is reloaded.
 */
package com.gmail.legamemc.repairgui.listener;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.utils.Utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class AliasCommandListener implements Listener {
  private final RepairGui plugin;

  public AliasCommandListener(RepairGui plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void aliasCommand(PlayerCommandPreprocessEvent event) {
    if (event.isCancelled()) {
      return;
    }
    FileConfiguration configuration = plugin.getConfig();

    Player p = event.getPlayer();
    String message = event.getMessage();
    // The first word loses every slash, so "/fix Steve" gives "fix". The alias lists are then
    // matched case-sensitively.
    String cmdName = message.split(" ")[0].replace("/", "");
    List<String> repairAlias = configuration.getStringList("alias-command.repair");
    List<String> multiRepairAlias = configuration.getStringList("alias-command.multirepair");


    String type;
    if (repairAlias.contains(cmdName)) {
      type = "repair";
    } else if (multiRepairAlias.contains(cmdName)) {
      type = "multirepair";
    } else {
      return;
    }

    // This check runs before the cancel, so in a blacklisted world the command is not cancelled.
    // It goes on to normal handling after the message.
    if (configuration.getStringList("blacklist-world").contains(p.getWorld().getName())) {
      p.sendMessage(Utils.color(configuration.getString("Message.Blacklist-World-Command")));
      return;
    }
    // From here the command stays cancelled even when a later check fails.
    event.setCancelled(true);


    String permission = "repairgui.command." + type;
    boolean openForOther = false;
    // Any second word means the menu is for someone else. For example, "/fix Steve" needs
    // repairgui.command.repair.others.
    if (message.split(" ").length > 1) {
      permission += ".others";
      openForOther = true;
    }

    if (!p.hasPermission(permission)) {
      p.sendMessage(plugin.getPrefix() + Utils.color(configuration.getString("Message.No-Permission")));
      return;
    }

    Player target;
    if (openForOther) {
      // Only an online player is found; otherwise the sender is told the name is not online.
      target = Bukkit.getPlayer(message.split(" ")[1]);
      if (target == null) {
        p.sendMessage(plugin.getPrefix() + ChatColor.RED + message.split(" ")[1] + " is not online!");
        return;
      }
    } else {
      target = p;
    }

    if (type.equalsIgnoreCase("repair")) {
      Utils.openSingleRepair(target);
    } else {
      Utils.openMultiRepair(target);
    }

  }

}
