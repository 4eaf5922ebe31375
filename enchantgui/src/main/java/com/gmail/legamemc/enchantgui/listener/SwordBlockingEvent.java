/*
 * Tracks sword blocking under OldCombatMechanics by using the plugin's shared combat map. A right
 * click with a sword and no shield in the off hand puts the player in the map with a repeating
 * task. Every 10 ticks the task checks isBlocking and, once the player has stopped, removes the
 * entry and cancels itself. Other listeners, such as the enchanting table handler, refuse to act
 * while the player is in the map.
 */
package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.EnchantGui;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class SwordBlockingEvent implements Listener {
	private final EnchantGui plugin;

	public SwordBlockingEvent(EnchantGui plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onSwordBlocking(PlayerInteractEvent event) {
		FileConfiguration ocmConfig = plugin.getServer().getPluginManager().getPlugin("OldCombatMechanics").getConfig();
		if (!ocmConfig.getBoolean("sword-blocking.enabled"))
			return;
		final Player player = event.getPlayer();
		Action ac = event.getAction();
		if (!(ac.equals(Action.RIGHT_CLICK_AIR) || ac.equals(Action.RIGHT_CLICK_BLOCK))) return;
		// A player already tracked gets no second task.
		if (plugin.getCombats().containsKey(player))
			return;
		ItemStack inHandItem = event.getItem();
		if (inHandItem == null)
			return;
		// A player with a shield in the off hand is not tracked.
		if (inHandItem.getType().toString().endsWith("_SWORD") && !player.getInventory().getItemInOffHand().getType().equals(Material.SHIELD)) {
			BukkitTask task = new BukkitRunnable() {
				@Override
				public void run() {
					if (!player.isBlocking()) {
						plugin.getCombats().remove(player);
						cancel();
					}
				}
			}.runTaskTimer(plugin, 10L, 10L);
			plugin.getCombats().put(player, task);
		}
	}
}
