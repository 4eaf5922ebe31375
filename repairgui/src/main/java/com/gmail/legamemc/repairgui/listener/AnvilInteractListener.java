/*
 * Decides which anvils open the repair menu and keeps Storage in step with placed anvils. Clicking
 * an anvil cancels the normal anvil use and opens the multi or single menu, depending on
 * permissions. A placement by a player with repairgui.anvil is stored, unless that player is in
 * the ignored list. An anvil placed over air or liquid is kept in memory until it falls.
 * onBlockChanged moves the anvil's mark from the block to the falling entity, then back onto the
 * block where it lands, so Storage follows the anvil. Item pickups are blocked while a player has
 * an open repair session.
 */
package com.gmail.legamemc.repairgui.listener;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.data.Storage;
import com.gmail.legamemc.repairgui.user.UserManager;
import com.gmail.legamemc.repairgui.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class AnvilInteractListener implements Listener {
  private final RepairGui plugin;
  /**
   * Holds the locations of anvils placed over air or liquid, which are expected to fall. It lives
   * in memory only, per listener instance.
   */
  private final List<Location> list;
  /**
   * Static, so toggle can reach it. Placements by players listed here are not stored.
   */
  private final static List<UUID> ignoredList = new ArrayList<>();

  public AnvilInteractListener(RepairGui plugin) {
    this.plugin = plugin;
    list = new ArrayList<>();
  }

  @EventHandler
  public void onClickAnvil(PlayerInteractEvent event) {
    FileConfiguration configuration = plugin.getConfig();

    Block block = event.getClickedBlock();
    if (block == null) {
      return;
    }

    // Matching on the type name covers every material whose name contains ANVIL, such as damaged
    // variants.
    if (!block.getType().toString().contains("ANVIL")) {
      return;
    }

    Player player = event.getPlayer();

    //Sneaking players only open the menu with a right click on the block
    if (player.isSneaking() && !event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
      return;
    }

    //With specific-anvil enabled, only anvils registered in storage open the menu
    if (configuration.getBoolean("specific-anvil") && !Storage.contains(block.getLocation())) {
      return;
    }

    if (configuration.getStringList("blacklist-world").contains(player.getWorld().getName())) {
      return;
    }

    // The event is cancelled before the session check, so the normal anvil screen stays closed
    // even when no menu opens.
    event.setCancelled(true);

    // A player who already has a repair session does not get a second menu.
    if (UserManager.hasUser(player.getUniqueId())) {
      return;
    }

    // Multi repair is checked first, so a player with both permissions gets the multi menu.
    if (player.hasPermission("repairgui.multirepair")) {
      Utils.openMultiRepair(player);
    } else if (player.hasPermission("repairgui.repair")) {
      Utils.openSingleRepair(player);
    } else {
      player.sendMessage(plugin.getPrefix() + Utils.color(configuration.getString("Message.No-Permission")));
    }
  }

  /**
   * MONITOR with ignoreCancelled records only placements that actually happened.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlaceAnvil(BlockPlaceEvent event) {
    Block b = event.getBlock();
    if (b.getType().toString().contains("ANVIL")) {
      Player p = event.getPlayer();
      if (!p.hasPermission("repairgui.anvil")) {
        return;
      }
      if (ignoredList.contains(p.getUniqueId())) {
        return;
      }

      //If anvil place on Air or Liquid Block it will be falling anvil
      Block belowB = b.getLocation().add(0, -1, 0).getBlock();
      if (belowB.isEmpty() || belowB.isLiquid()) {
        list.add(b.getLocation());
        return;
      }

      // The metadata lets onBlockChanged recognise this block if it later starts to fall.
      b.setMetadata("repairgui", new FixedMetadataValue(plugin, true));
      Storage.add(b.getLocation());
    }
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onBreakAnvil(BlockBreakEvent event) {
    Block b = event.getBlock();
    if (b.getType().toString().contains("ANVIL")) {
      Player p = event.getPlayer();
      if (!p.hasPermission("repairgui.anvil")) {
        return;
      }
      // Removed by location whether or not it was stored.
      Storage.remove(b.getLocation());
    }
  }

  @EventHandler
  public void onPickUpItem(PlayerPickupItemEvent event) {
    // Stops items going into the inventory while a repair session is open.
    if (UserManager.hasUser(event.getPlayer().getUniqueId())) {
      event.setCancelled(true);
    }
  }

  //Handle Falling Anvil
  @EventHandler
  public void onBlockChanged(EntityChangeBlockEvent event) {

    Entity entity = event.getEntity();
    if (!(entity instanceof FallingBlock)) {
      return;
    }

    Block block = event.getBlock();
    if (block.getType().toString().contains("ANVIL")) {
      // The anvil block is turning into a falling entity. It counts if it was waiting in the list
      // or carries the mark.
      if (list.contains(block.getLocation()) || block.hasMetadata("repairgui")) {
        // The mark moves to the entity, and every record at the old spot is dropped.
        entity.setMetadata("repairgui_fallinganvil", new FixedMetadataValue(plugin, true));
        block.removeMetadata("repairgui", plugin);
        list.remove(block.getLocation());
        Storage.remove(block.getLocation());
      }
      return;
    }

    // A marked falling anvil has landed, so its new spot is stored. For example, an anvil falling
    // from y 64 to y 60 is removed at 64 above and added at 60 here.
    if (entity.hasMetadata("repairgui_fallinganvil")) {
      Storage.add(block.getLocation());
      entity.removeMetadata("repairgui_fallinganvil", plugin);
      block.setMetadata("repairgui", new FixedMetadataValue(plugin, true));
    }
  }

  /**
   * @return true if the UUID is ignored after toggling
   */
  public static boolean toggle(UUID uuid) {
    // Flips membership. The first call adds the player and returns true; the second call removes
    // them and returns false.
    if (ignoredList.contains(uuid)) {
      ignoredList.remove(uuid);
    } else {
      ignoredList.add(uuid);
    }

    return ignoredList.contains(uuid);
  }
}
