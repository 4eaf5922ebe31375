package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.config.TableClickAction;
import com.gmail.legamemc.enchantgui.manager.UserManager;
import com.gmail.legamemc.enchantgui.utils.FileUtils;
import com.gmail.legamemc.enchantgui.utils.Utils;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Opens the GUI from enchanting table clicks and keeps the list of registered table locations.
 */
public class EnchantTableInteractEvent implements Listener {

    private final EnchantGui plugin;

    public EnchantTableInteractEvent(EnchantGui plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority, so the cancel happens before listeners at higher priorities see the event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClickEnchantTable(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }

        // Any block whose type name contains "ENCHANT" counts as a table.
        if (block.getType().toString().contains("ENCHANT")) {
            Player player = event.getPlayer();
            // Sneaking clicks are never cancelled and get the normal interaction.
            if (player.isSneaking()) return;

            TableClickAction action = Settings.getTableClickAction();
            // Do nothing if:
            // * Both mode is not enabled AND the event action is not equal to the specified action
            // * Right-click mode is enabled and the event action is a left-click
            // * Left-click mode is enabled and the event action is a right-click
            if (action != TableClickAction.BOTH) {
                Action eventAction = event.getAction();
                if ((eventAction == Action.RIGHT_CLICK_BLOCK && action != TableClickAction.RIGHT)
                        || (eventAction == Action.LEFT_CLICK_BLOCK && action != TableClickAction.LEFT)) {
                    return;
                }
            }

            if (player.hasPermission("enchantgui.enchant")) {
                // With Only-Admin-EnchantTable on, only tables whose location string is in the
                // EnchantTable list open the GUI. Other tables behave normally.
                if (!plugin.getConfig().getBoolean("Only-Admin-EnchantTable") || FileUtils.getLocationData().getStringList("EnchantTable").contains(location(block))) {
                    event.setCancelled(true);
                    // The event is already cancelled, so a player in the combats map gets neither
                    // the table nor the GUI.
                    if (plugin.hasCombatPlugin()) {
                        if (plugin.getCombats().containsKey(player)) return;
                    }
                    // No second GUI is opened while the player is registered in UserManager.
                    if (!UserManager.hasPlayer(player)) {
                        Utils.openItemSelectorGui(player);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (event.isCancelled()) return;
        if (event.getPlayer().hasPermission("enchantgui.enchanttable")) {
            Block block = event.getBlock();
            if (!block.getType().toString().contains("ENCHANT")) {
                return;
            }
            if (event.isCancelled()) return;
            // Placing a table with the permission stores its location.
            List<String> locations = FileUtils.getLocationData().getStringList("EnchantTable");
            locations.add(location(block));
            FileUtils.getLocationData().set("EnchantTable", locations);
            FileUtils.saveLocaitonData();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {
        // Only a sneaking break with the permission unregisters a table. A normal break leaves its
        // location listed.
        if (event.getPlayer().hasPermission("enchantgui.enchanttable") && event.getPlayer().isSneaking()) {
            Block block = event.getBlock();
            if (!block.getType().toString().contains("ENCHANT")) {
                return;
            }
            if (event.isCancelled()) return;
            List<String> locations = FileUtils.getLocationData().getStringList("EnchantTable");
            locations.remove(location(event.getBlock()));
            FileUtils.getLocationData().set("EnchantTable", locations);
            FileUtils.saveLocaitonData();
        }
    }

    @EventHandler
    public void onPickUpItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        if (UserManager.hasPlayer(player)) {
            event.setCancelled(true);
        }
    }

    /**
     * Key format: world "world" at 10, 64, -5 gives "world-10-64--5".
     */
    private String location(Block block) {
        return block.getWorld().getName() + "-" + block.getX() + "-" + block.getY() + "-" + block.getZ();
    }
}
