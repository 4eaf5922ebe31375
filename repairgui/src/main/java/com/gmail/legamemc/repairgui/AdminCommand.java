/*
 * Handles the /repairgui admin command. A sender without repairgui.admin only gets the
 * no-permission message; otherwise the first argument selects a subcommand. reload refreshes the
 * config files, and toggle, for players only, flips whether anvils that player places become
 * plugin anvils. version hands the web lookup to an async task and sends the reply from the main
 * thread. Any other argument, or no argument, prints usage lines.
 */
package com.gmail.legamemc.repairgui;

import com.gmail.legamemc.repairgui.listener.AnvilInteractListener;
import com.gmail.legamemc.repairgui.utils.Utils;
import com.gmail.legamemc.repairgui.utils.file.FileUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {

    private final RepairGui plugin;

    public AdminCommand(RepairGui plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {
        // This only returns false when the executor is bound to some command other than repairgui,
        // which lets Bukkit print that command's usage; every repairgui path returns true.
        if (command.getName().equalsIgnoreCase("repairgui")) {
            if (!commandSender.hasPermission("repairgui.admin")) {
                commandSender.sendMessage(plugin.getPrefix() + Utils.color(plugin.getConfig().getString("Message.No-Permission")));
                return true;
            }
            if (args.length > 0) {
                switch (args[0]) {
                    case "reload":
                        // The order matters: the main config is reloaded first, then the custom
                        // files, and only then are the GUI layouts and prefix rebuilt from the
                        // fresh data.
                        plugin.reloadConfig();

                        FileUtils.reloadConfigs();

                        plugin.loadGuiConfigs();

                        commandSender.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "configs have been reloaded.");
                        break;
                    case "toggle":
                        if (!(commandSender instanceof Player)) {
                            commandSender.sendMessage(ChatColor.RED + "This command only can be used in-game!");
                            return true;
                        }
                        Player player = (Player) commandSender;
                        // toggle flips this player's entry and returns the new state; true means
                        // anvils the player places afterwards stay normal anvils, false means they
                        // become plugin anvils.
                        boolean ignored = AnvilInteractListener.toggle(player.getUniqueId());
                        if (!ignored) {
                            commandSender.sendMessage(ChatColor.GOLD + "From now the anvil you place will be repairgui's anvil");
                        } else {
                            commandSender.sendMessage(ChatColor.GOLD + "From now the anvil you place will be normal anvil");
                        }
                        break;
                    case "version":
                        // The request runs off the main thread and the answer is sent back on it.
                        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                            // The check also recomputes isUpToDate against the fetched version.
                            plugin.checkLatestVersion();
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                // isUpToDate is read only after checkLatestVersion has finished in
                                // the async task, so the colour and the next line reflect the
                                // fresh lookup; a failed lookup leaves latestVersion null and is
                                // reported as not up to date.
                                commandSender.sendMessage(plugin.getPrefix() + ChatColor.GOLD + "Current Version: " + (plugin.isUpToDate() ? ChatColor.GREEN : ChatColor.GRAY) + plugin.getDescription().getVersion());
                                if (!plugin.isUpToDate()) {
                                    commandSender.sendMessage(plugin.getPrefix() + ChatColor.GRAY + "Latest version: " + plugin.getLatestVersion());
                                } else {
                                    commandSender.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "Plugin is up to date!");
                                }
                            });
                        });
                        break;
                    // Unknown subcommands also get the usage lines, and returning true stops
                    // Bukkit from adding its own usage message.
                    default:
                        commandSender.sendMessage(plugin.getPrefix() + ChatColor.RED + "Invalid sub command!");
                        commandSender.sendMessage(ChatColor.GREEN + "/repairgui reload:" + ChatColor.GRAY + " reload configs");
                        commandSender.sendMessage(ChatColor.GREEN + "/repairgui version:" + ChatColor.GRAY + " check version");
                        return true;
                }
                return true;
            }
            commandSender.sendMessage(ChatColor.GREEN + "/repairgui reload:" + ChatColor.GRAY + " reload configs");
            commandSender.sendMessage(ChatColor.GREEN + "/repairgui version:" + ChatColor.GRAY + " check version");
            return true;
        }
        return false;
    }
}
