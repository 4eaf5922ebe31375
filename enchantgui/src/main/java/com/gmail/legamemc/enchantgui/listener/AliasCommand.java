/*
 * Treats configured alias commands as a way to open the item selector menu. Before Bukkit runs a
 * command, the first word without its slash is compared with the alias list. On a match the
 * command is cancelled, and the menu is opened for the sender or for a named online player,
 * depending on permissions.
 */
package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class AliasCommand implements Listener {
    private EnchantGui plugin;

    public AliasCommand(EnchantGui plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onExecuteCommand(PlayerCommandPreprocessEvent event) {
        // replace drops every slash, so "/ench Steve" gives "ench". Only the typed word is
        // lowercased, so list entries match only if written in lower case.
        String command = event.getMessage().split(" ")[0].replace("/", "");
        if (plugin.getConfig().getStringList("alias-commands.commands").contains(command.toLowerCase())) {
            // A command that an earlier listener has already cancelled is left alone.
            if (event.isCancelled()) return;
            event.setCancelled(true);
            Player player = event.getPlayer();
            // Counts the words after the command: "/ench Steve" gives 1.
            int length = event.getMessage().split(" ").length - 1;
            if (length > 0) {
                if (!player.hasPermission("enchantgui.command.enchant.others")) {
                    player.sendMessage(Utils.color(plugin.getConfig().getString("Message.No-Permission")));
                    return;
                }
                // Only the first argument is used; any further words are ignored.
                String targetName = event.getMessage().split(" ")[1];
                Player target = Bukkit.getPlayer(targetName);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + targetName + " is not online!");
                    return;
                }
                // The menu opens for the target, not for the player who typed the command.
                Utils.openItemSelectorGui(target);
            } else {
                if (!player.hasPermission("enchantgui.command.enchant")) {
                    player.sendMessage(Utils.color(plugin.getConfig().getString("Message.No-Permission")));
                    return;
                }
                Utils.openItemSelectorGui(player);
            }
        }
    }

}
