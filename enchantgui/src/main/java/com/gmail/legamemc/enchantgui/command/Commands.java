/*
 * Handles the two plugin commands and tab completion for one of them. onCommand first branches on
 * the command name. "enchantgui" is an admin tool: it prints help, switches an enchantment's
 * enabled flag, lists enchantment and economy status, or starts a full reload. "enchant" opens the
 * item selector GUI for the sender or for a named online player. Enchantment lookups and names
 * come from the static EnchantmentManager, economies from EconomyHandler, and permission-denied
 * text from the main config's Message.No-Permission entry. onTabComplete suggests enchantment
 * names for the second argument of enable and disable.
 */
package com.gmail.legamemc.enchantgui.command;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.enchantment.EnchantmentData;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;
import com.gmail.legamemc.enchantgui.manager.EnchantmentManager;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor, TabCompleter {
    private final EnchantGui plugin;

    public Commands(EnchantGui plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("enchantgui")) {
            final FileConfiguration config = EnchantGui.getInstance().getConfig();

            // The admin permission is checked before any argument is read, so even help and the
            // bare command are refused to senders without it.
            if (!commandSender.hasPermission("enchantgui.admin")) {
                commandSender.sendMessage(Utils.color(config.getString("Message.No-Permission")));
                return true;
            }
            if (args.length > 0) {
                // Lower-casing lets subcommands match in any case, e.g. "Enable" takes the enable
                // branch.
                final String subCommand = args[0].toLowerCase();

                switch (subCommand) {
                    case "help":
                        commandSender.sendMessage(ChatColor.AQUA + "/enchantgui info: Show a list of enchantment's status");
                        commandSender.sendMessage(ChatColor.AQUA + "/enchantgui enable <enchantment>: Enable an enchantment");
                        commandSender.sendMessage(ChatColor.AQUA + "/enchantgui disable <enchantment>: Disable an enchantment");
                        commandSender.sendMessage(ChatColor.AQUA + "/enchantgui reload: reload config/enchantments");
                        break;
                    case "enable":
                    case "disable":
                        // Both switches share this branch and need the enchantment name as the
                        // second argument; without it the usage line is echoed with the subcommand
                        // the sender typed.
                        if (args.length < 2) {
                            commandSender.sendMessage(ChatColor.RED + "/enchantgui " + subCommand + " <enchantment>");
                            return true;
                        }
                        // EnchantmentManager gives null for an unknown name, which is reported
                        // instead of switched.
                        final EnchantmentData enchantmentData = EnchantmentManager.getEnchantment(args[1]);

                        if (enchantmentData == null) {
                            commandSender.sendMessage(Utils.color(EnchantGui.getPrefix()) + ChatColor.RED + "Enchantment doesn't exist!");
                            return true;
                        }
                        // The flag is set on the EnchantmentData the manager returned: true only
                        // for enable, false for disable.
                        enchantmentData.setEnabled(subCommand.equalsIgnoreCase("enable"));
                        commandSender.sendMessage(Utils.color(EnchantGui.getPrefix()) + ChatColor.GOLD + enchantmentData.getClientSideName() + " has been " + subCommand + ".");
                        break;
                    case "info":
                        List<String> list = new ArrayList<>();

                        // Each enchantment is shown by its lower-cased server-side name, green
                        // when enabled and red when disabled. A red entry appends a green code so
                        // the following ", " separator is green again; e.g. enabled sharpness and
                        // disabled smite give green "sharpness", then red "smite" followed by
                        // green.
                        for (final EnchantmentData loadedEnchantment : EnchantmentManager.getEnchantments()) {
                            if (loadedEnchantment.isEnabled()) {
                                list.add(ChatColor.GREEN + loadedEnchantment.getServerSideName().toLowerCase());
                                continue;
                            }
                            list.add(ChatColor.RED + loadedEnchantment.getServerSideName().toLowerCase() + ChatColor.GREEN);
                        }
                        commandSender.sendMessage(ChatColor.GOLD + "Enchantment List: " + StringUtils.join(list, ", "));

                        final List<String> economyList = new ArrayList<>();
                        // One line per registered economy as "identity - plugin name"; an economy
                        // whose getPlugin returns null is listed with the text null in place of
                        // the name.
                        for (IEconomy economy : EconomyHandler.getEconomyList()) {
                            final String identity = economy.getIdentity();
                            String pluginName = null;
                            if (economy.getPlugin() != null) {
                                pluginName = economy.getPlugin().getName();
                            }
                            economyList.add(identity + " - " + pluginName);
                        }
                        // An empty economy list prints None under the heading rather than nothing.
                        if (economyList.isEmpty()) {
                            commandSender.sendMessage(ChatColor.GOLD + "Economy List:\n" + ChatColor.WHITE + " None");
                        } else {
                            commandSender.sendMessage(ChatColor.GOLD + "Economy List:\n" + ChatColor.WHITE + StringUtils.join(economyList, "\n"));
                        }
                        break;
                    case "reload":
                        // The reload itself is done by EnchantGui.reloadAllConfig, with the sender
                        // passed along.
                        EnchantGui.getInstance().reloadAllConfig(commandSender);
                        break;
                    default:
                        commandSender.sendMessage("Invalid subcommand");
                        break;
                }
                return true;
            }
            // Reached only when no subcommand was given; prints the same four lines as the help
            // case.
            commandSender.sendMessage(ChatColor.AQUA + "/enchantgui info: Show a list of enchantment's status");
            commandSender.sendMessage(ChatColor.AQUA + "/enchantgui enable <enchantment>: Enable an enchantment");
            commandSender.sendMessage(ChatColor.AQUA + "/enchantgui disable <enchantment>: Disable an enchantment");
            commandSender.sendMessage(ChatColor.AQUA + "/enchantgui reload: reload config/enchantments");
            return true;
        } else if (command.getName().equalsIgnoreCase("enchant")) {
            final FileConfiguration config = EnchantGui.getInstance().getConfig();

            // Any argument is read as a target player name and needs the others permission, even
            // when the name is the sender's own.
            if (args.length > 0) {
                if (!commandSender.hasPermission("enchantgui.command.enchant.others")) {
                    commandSender.sendMessage(Utils.color(config.getString("Message.No-Permission")));
                    return true;
                }
                // Bukkit.getPlayer looks only at online players, so an offline or unknown name
                // yields null and the error message.
                final Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    commandSender.sendMessage(ChatColor.RED + args[0] + " is not online!");
                    return true;
                }
                // The GUI opens for the target, not the sender, so a console can open it for a
                // player.
                Utils.openItemSelectorGui(target);
                return true;
            }
            // Without arguments only a player can open the GUI, for itself, and that needs the
            // plain enchant permission.
            if (commandSender instanceof Player) {
                if (!commandSender.hasPermission("enchantgui.command.enchant")) {
                    commandSender.sendMessage(Utils.color(config.getString("Message.No-Permission")));
                    return true;
                }
                final Player p = (Player) commandSender;
                Utils.openItemSelectorGui(p);
                return true;
            }
            // Non-player senders without a target get the usage line through
            // Utils.sendConsoleMessage rather than as a reply to the sender.
            Utils.sendConsoleMessage("/enchant <player>: open enchant gui for a player.");
            return true;
        }
        // False is returned only for a command name this class does not handle, which makes Bukkit
        // show that command's usage text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // Returning null here and below lets Bukkit use its default completion of online player
        // names.
        if (!command.getName().equalsIgnoreCase("enchantgui")) {
            return null;
        }
        // Suggestions start at the second argument, so the first argument gets no subcommand names
        // from here; args[1] stays the filter even while a later argument is typed.
        if (args.length >= 2) {
            final String subCommand = args[0].toLowerCase();
            if (!subCommand.equalsIgnoreCase("enable") && !subCommand.equalsIgnoreCase("disable")) {
                return null;
            }
            // Matching is case-insensitive containment, and the startsWith test is already covered
            // by contains; e.g. "SHARP" and "arpn" both match an enchantment named Sharpness.
            return EnchantmentManager.getEnchantmentNames().stream().filter(enchantmentName -> {
                String input = args[1].toLowerCase();
                String name = enchantmentName.toLowerCase();

                return name.startsWith(input) || name.contains(input);
            }).collect(Collectors.toList());
        }
        return null;
    }

}
