/*
 * Replaces the vanilla enchanting table with the item selector menu. A click on any block whose
 * material name contains "ENCHANT" is cancelled and opens the menu if the configured click type,
 * permission, combat and session checks pass. Placed and broken tables are kept as "world-x-y-z"
 * strings in the location data file, which the Only-Admin-EnchantTable mode reads to decide which
 * tables open the menu. While a player has a session, they cannot pick up items.
 */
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

public class EnchantTableInteractEvent implements Listener {


    private final EnchantGui plugin;

    public EnchantTableInteractEvent(EnchantGui plugin) {
        this.plugin = plugin;
    }


    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClickEnchantTable(PlayerInteractEvent event) {

        Block b = event.getClickedBlock();
        if (b == null) {
            return;
        }
        if (!b.getType().toString().contains("ENCHANT")) {
            return;
        }

        Player player = event.getPlayer();
        Action eventAction = event.getAction();

        // A sneaking left click passes through so the table can be broken, which onBreak requires
        // in order to forget its location.
        if (player.isSneaking() && eventAction == Action.LEFT_CLICK_BLOCK) {
            return;
        }
        TableClickAction action = Settings.getTableClickAction();
        // With RIGHT, a left click returns here, and with LEFT, a right click does.
        if (action != TableClickAction.BOTH) {
            if ((eventAction == Action.RIGHT_CLICK_BLOCK && action != TableClickAction.RIGHT) || (eventAction == Action.LEFT_CLICK_BLOCK && action != TableClickAction.LEFT)) {
                return;
            }
        }
        if (!player.hasPermission("enchantgui.enchant")) {
            return;
        }
        // In this mode only tables recorded by onPlace open the menu.
        if (plugin.getConfig().getBoolean("Only-Admin-EnchantTable")) {
            if (!FileUtils.getLocationData().getStringList("EnchantTable").contains(location(b))) {
                return;
            }
        }

        // Cancelled before the combat and session checks, so a matching click never opens the
        // vanilla table even when the menu isn't opened.
        event.setCancelled(true);

        if (plugin.hasCombatPlugin()) {
            // Players held in the combat map, for example while sword blocking, get no menu.
            if (plugin.getCombats().containsKey(player)) {
                return;
            }
        }

        // A player who already has a session doesn't get a second menu.
        if (UserManager.hasPlayer(player)) {
            return;
        }

        Utils.openItemSelectorGui(player);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {

        if (event.isCancelled()) {
            return;

        }


        if (!event.getPlayer().hasPermission("enchantgui.enchanttable")) {
            return;
        }

        Block b = event.getBlock();

        if (b.getType().toString().contains("ENCHANT") == false) {
            return;
        }

        List<String> l = FileUtils.getLocationData().getStringList("EnchantTable");
        // Placing at a location already in the list adds it again.
        l.add(location(b));

        FileUtils.getLocationData().set("EnchantTable", l);
        FileUtils.saveLocaitonData();

    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {

        if (!event.getPlayer().hasPermission("enchantgui.enchanttable")) {
            return;

        }
        // Only a sneaking break forgets the location; any other break leaves it in the list.
        if (!event.getPlayer().isSneaking()) {
            return;

        }
        Block b = event.getBlock();
        if (b.getType().toString().contains("ENCHANT") == false) {
            return;
        }

        if (event.isCancelled()) {
            return;

        }

        List<String> l = FileUtils.getLocationData().getStringList("EnchantTable");
        // remove(Object) drops only the first matching entry.
        l.remove(location(event.getBlock()));

        FileUtils.getLocationData().set("EnchantTable", l);
        FileUtils.saveLocaitonData();
    }

    @EventHandler
    public void onPickUpItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        if (UserManager.hasPlayer(player)) {
            event.setCancelled(true);
        }
    }

    private String location(Block block) {
        // Builds keys such as "world-10-64-20"; placement and removal must both use this exact
        // format to match.
        return block.getWorld().getName() + "-" + block.getX() + "-" + block.getY() + "-" + block.getZ();
    }
}
