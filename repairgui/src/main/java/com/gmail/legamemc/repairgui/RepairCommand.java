/*
 * Opens the single or multi repair GUI for /repair and /multirepair, either for the sender or,
 * when a name is given, for that online player. The checks run in a fixed order: target lookup,
 * then the target's world against blacklist-world, then the permission, and only then is the GUI
 * opened.
 */
package com.gmail.legamemc.repairgui;

import com.gmail.legamemc.repairgui.utils.Logger;
import com.gmail.legamemc.repairgui.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RepairCommand implements CommandExecutor {

    private final RepairGui plugin;

    public RepairCommand(RepairGui plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {
        if (command.getName().equalsIgnoreCase("repair") || command.getName().equalsIgnoreCase("multirepair")) {
            String cmdName = command.getName().toLowerCase();
            Player target;
            // For example, /repair alone needs repairgui.command.repair, while /multirepair <name>
            // needs repairgui.command.multirepair.others.
            String permission = "repairgui.command." + cmdName;
            if (args.length > 0) {
                permission += ".others";
                target = Bukkit.getPlayer(args[0]);
            } else {
                // The console gives no argument and has no player to open a GUI for, so only the
                // usage line is logged.
                if (!(commandSender instanceof Player)) {
                    Logger.info("/" + cmdName + " <player>: Open a repair gui for a player");
                    return true;
                }
                target = (Player) commandSender;
            }
            // A null target only happens when an argument was given, because the sender fallback
            // is never null, so args[0] always exists here.
            if (target == null) {
                commandSender.sendMessage(plugin.getPrefix() + ChatColor.RED + args[0] + " is not online!");
                return true;
            }
            if (plugin.getConfig().getStringList("blacklist-world").contains(target.getWorld().getName())) {
                commandSender.sendMessage(Utils.color(plugin.getConfig().getString("Message.Blacklist-World-Command")));
                return true;
            }
            if (!commandSender.hasPermission(permission)) {
                commandSender.sendMessage(plugin.getPrefix() + Utils.color(plugin.getConfig().getString("Message.No-Permission")));
                return true;
            }
            if (cmdName.equalsIgnoreCase("repair")) {
                Utils.openSingleRepair(target);
            } else {
                Utils.openMultiRepair(target);
            }
        }
        // This always returns true, even for command names it does not handle, so Bukkit never
        // prints the command's usage message.
        return true;
    }
}
