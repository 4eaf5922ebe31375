/*
 * Tracks one player's session in the enchanting GUI: which inventory items can be enchanted, the
 * chosen item, the enchantments that fit it, paging and selection flags, and per-enchantment cost
 * overrides. The constructor scans the inventory against the plugin's enabled enchantment settings
 * and registers itself in UserManager. setItem fills the enchantment list for the chosen item.
 * processEnchant then reads a stored-enchantment meta, checks permissions, the current level and
 * the player's money, levels and lapis, charges them, applies the enchantment and updates lore.
 * setItem must run before processEnchant, because processEnchant reads item.
 */
package com.gmail.legamemc.enchantgui.utils;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.enchantment.VanillaEnchantment;
import com.gmail.legamemc.enchantgui.utils.enchantment.EnchantmentSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class User {

	/**
	 * Final because UserManager uses this player as its map key.
	 */
	private final Player player;
	/**
	 * A new session starts in the item-selection step, not the enchantment step.
	 */
	private boolean isSelectingItem = true;
	private boolean isSelectingEnchantment = false;
	private int currentPage = 1;
	private List<ItemStack> availableItemStack = new ArrayList<>();
	private ItemStack item;
	private List<Enchantment> availableEnchantment = new ArrayList<>();
	private boolean inventoryChangedBySystem = false;
	/**
	 * Per-enchantment prices that processEnchant uses instead of the configured level cost; the
	 * map is cleared only when processEnchant reaches its end.
	 */
	private HashMap<Enchantment, Cost> updatedCosts = new HashMap<>();

	public User(Player player) {
		this.player = player;


		//collect every inventory item that at least one enabled enchantment can be applied to
		for (ItemStack itemStack : player.getInventory()) {
			// Empty inventory slots come back as null during iteration.
			if (itemStack == null) continue;

			for(Enchantment enchantment : EnchantGui.getInstance().getEnchantmentsSettings().keySet()) {
				EnchantmentSettings settings = EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment);

				if (!settings.isEnable()) continue;
				if (!enchantment.canEnchantItem(itemStack)) {
					continue;
				}

				// A blacklist only rejects this one enchantment, so a later enchantment in the
				// loop can still accept the item; stacks larger than 1 are refused by every
				// enchantment when "stacked-item.allow" is false.
				if (settings.getBlacklistedItems().contains(itemStack.getType().toString()) ||
						(!EnchantGui.getInstance().getConfig().getBoolean("stacked-item.allow") &&
								itemStack.getAmount() > 1)) continue;

				availableItemStack.add(itemStack);

				// Stops after the first matching enchantment, so each stack is added once even
				// when several enchantments fit it.
				break;
			}
		}
		
		// UserManager.add keeps any User already stored for this player, in which case this new
		// object is not registered.
		UserManager.add(this);
	}


	public Player getPlayer() {
		return player;
	}

	public void setSelectingItem(boolean selectingItem) {
		isSelectingItem = selectingItem;
	}

	public boolean isSelectingItem() {
		return isSelectingItem;
	}

	public void setSelectingEnchantment(boolean selectingEnchantment) {
		isSelectingEnchantment = selectingEnchantment;
	}

	public boolean isSelectingEnchantment() {
		return isSelectingEnchantment;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<ItemStack> getAvailableItemStack() {
		return availableItemStack;
	}

	public void setAvailableItemStack(List<ItemStack> availableItemStack) {
		this.availableItemStack = availableItemStack;
	}

	public List<Enchantment> getAvailableEnchantment() {
		return availableEnchantment;
	}


	public HashMap<Enchantment, Cost> getUpdatedCosts() {
		return updatedCosts;
	}

	public ItemStack getItem() {
		return item;
	}

	/**
	 * Entries are appended to availableEnchantment, which is not cleared here. Unlike the
	 * constructor, this step does not check blacklists or stack size.
	 */
	public void setItem(ItemStack item) {
		this.item = item;
		
		for (Enchantment enchantment : EnchantGui.getInstance().getEnchantmentsSettings().keySet()) {
			EnchantmentSettings enchantmentSettings = EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment);
			
			if (!enchantmentSettings.isEnable()) {
				continue;
			}
			
			if (!enchantment.canEnchantItem(item)) {
				continue;
			}


			availableEnchantment.add(enchantment);
		}

	}

	public boolean isInventoryChangedBySystem() {
		return inventoryChangedBySystem;
	}

	public void setInventoryChangedBySystem(boolean inventoryChangedBySystem) {
		this.inventoryChangedBySystem = inventoryChangedBySystem;
	}


	/**
	 * cacheLevel is the highest level the player may apply and is compared against the stored
	 * level. The first failing check returns false, with a message except when the item is already
	 * high enough. If meta has no stored enchantments, the loop is skipped and the method returns
	 * true.
	 */
	public boolean processEnchant(EnchantmentStorageMeta meta, int cacheLevel) {
		FileConfiguration config = EnchantGui.getInstance().getConfig();

		for (Enchantment enchantment : meta.getStoredEnchants().keySet()) {

			EnchantmentSettings enchantmentSettings = EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment);

			if (config.getBoolean("PermissionForEachEnchantment")) {
				// Either the wildcard permission or the per-name permission is enough.
				if (!player.hasPermission("enchantgui.enchantment.ALL") && !player.hasPermission("enchantgui.enchantment." + enchantment.getName())) {
					player.sendMessage(Utils.color(config.getString("Message.No-Enchantment-Permission")));
					
					return false;
				}
			}


			if (config.getBoolean("PermissionForEachEnchantmentLevel")) {
				// Example: cacheLevel 2 and a stored level of 3 gives 2 < 3, so the enchant is
				// refused.
				if (cacheLevel < meta.getStoredEnchants().get(enchantment)) {
					player.sendMessage(Utils.color(config.getString("Message.No-Enchantment-Level-Permission")));
					return false;
				}
			}




			int targetEnchantmentLevel = meta.getStoredEnchantLevel(enchantment);

			// No downgrade or re-apply: an item with Sharpness 3 and a stored Sharpness 3 returns
			// false without a message.
			if (item.getItemMeta().getEnchantLevel(enchantment) >= targetEnchantmentLevel) {
				return false;
			}

			Cost cost = enchantmentSettings.getCost(targetEnchantmentLevel);
			
			// An override in updatedCosts replaces the configured cost for this level entirely.
			if (updatedCosts.containsKey(enchantment)) {
				cost = updatedCosts.get(enchantment);
			}



			Economy economy = EnchantGui.getInstance().getEconomy();
			double playerMoney = economy.getBalance(player);
			int playerLevel = player.getLevel();

			//check money
			if (playerMoney < cost.getMoney()) {
				player.sendMessage(Utils.color(config.getString("Message.Not-Enough-Money")));
				
				return false;
			}
			//check level
			if (playerLevel < cost.getLevel()) {
				player.sendMessage(Utils.color(config.getString("Message.Not-Enough-Level")));
				
				return false;
			}

			//check lapis

			int lapis = 0;
			// Only stacks that pass Utils.isLapis count toward the total.
			for (ItemStack playerItem : player.getInventory().all(Utils.getLapisMaterial()).values()) {
				if (Utils.isLapis(playerItem)) lapis += playerItem.getAmount();

			}
			if (lapis < cost.getLapis()) {
				player.sendMessage(Utils.color(config.getString("Message.Not-Enough-Lapis")));
				return false;
			}




			//if it reaches to this validation, we gonna take items, money, level from the player

			economy.withdrawPlayer(player, cost.getMoney());
			player.setLevel(player.getLevel() - cost.getLevel());

			// Takes lapis slot by slot until the cost is met. Example: cost 5 with stacks of 3 and
			// 4. The first stack brings the total to 3, which is not above 5, so its slot is
			// cleared. The second brings it to 7, so its amount is set to 4 - (5 - 3) = 2. The
			// next iteration breaks.
			int consumedLapis = 0;
			for (ItemStack playerItem : player.getInventory()) {
				if (consumedLapis >= cost.getLapis()) break;

				if (playerItem == null) continue;

				if (!Utils.isLapis(playerItem)) continue;

				final int cacheAmount = consumedLapis;

				consumedLapis += playerItem.getAmount();
				// Only reachable for a zero-amount stack before anything has been taken.
				if (consumedLapis == 0) continue;

				if (consumedLapis > cost.getLapis()) {
					playerItem.setAmount(playerItem.getAmount() - (cost.getLapis() - cacheAmount));
				} else {
					// Equal stacks also have equal amounts, so clearing any one of them removes
					// exactly playerItem's amount from the total.
					HashMap<Integer, ? extends ItemStack> similarLapis = player.getInventory().all(playerItem);

					//only the first matching slot is cleared
					for (int slot : similarLapis.keySet()) {
						player.getInventory().setItem(slot, null);
						break;
					}
				}
			}



			// An unsafe add bypasses Bukkit's level cap and item-type checks.
			item.addUnsafeEnchantment(enchantment, targetEnchantmentLevel);
			
			// The meta is fetched after the enchantment is added, so writing it back at
			// setItemMeta keeps the new enchantment.
			ItemMeta itemMeta = item.getItemMeta();

			
			String itemName;
			if (item.getItemMeta().hasDisplayName()) {
				itemName = item.getItemMeta().getDisplayName();
			} else {
				// Example: DIAMOND_SWORD becomes "diamond sword".
				itemName = item.getType().toString().replace("_", " ").toLowerCase();
			}

				// Only non-vanilla enchantments get a gray "name level" lore line.
				if (!VanillaEnchantment.isVanillaEnchantment(enchantment.getName())) {

					List<String> lore = itemMeta.getLore();
					List<String> newLore = new ArrayList<>();

					if (lore != null) {

						// Replaces the previous level's line. For target 3, the line for level 2
						// is removed and the level-3 line is inserted at the top. For target 1,
						// nothing is removed.
						if (targetEnchantmentLevel-1 != 0) {
							lore.remove(ChatColor.GRAY + EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment).getClientName() + " " + Utils.numberFormat(targetEnchantmentLevel-1));
						}

						lore.add(0, ChatColor.GRAY + EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment).getClientName() + " " + Utils.numberFormat(targetEnchantmentLevel));
					

						newLore = lore;


					} else {
						newLore.add(ChatColor.GRAY + EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment).getClientName() + " " + Utils.numberFormat(targetEnchantmentLevel));
					}



					itemMeta.setLore(newLore);
					item.setItemMeta(itemMeta);
				}

			player.sendMessage(Utils.color(config.getString("Message.Successful-Enchant-Item").replace("{ENCHANTMENT}", EnchantGui.getInstance().getEnchantmentsSettings().get(enchantment).getClientName()).replace("{ITEM}", itemName)));
			
			//only the first stored enchantment is applied
			break;
		}

		// Early returns skip this line, so overrides stay in place after a failed attempt.
		updatedCosts.clear();

		return true;

	}


}
