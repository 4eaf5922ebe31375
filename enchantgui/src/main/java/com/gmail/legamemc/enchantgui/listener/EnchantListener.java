/*
 * Awards the vanilla advancement "story/enchant_item" when the plugin fires its
 * PlayerEnchantItemEvent. Enchanting through the menu then counts toward that advancement as using
 * a table would. It does nothing unless the award-advancement setting is on.
 */
package com.gmail.legamemc.enchantgui.listener;

import com.gmail.legamemc.enchantgui.EnchantGui;
import com.gmail.legamemc.enchantgui.api.event.PlayerEnchantItemEvent;
import com.gmail.legamemc.enchantgui.config.Settings;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class EnchantListener implements Listener {

    private final EnchantGui plugin;

    public EnchantListener(EnchantGui plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEnchant(PlayerEnchantItemEvent event) {
        if (!Settings.isAwardAdvancement()) return;
        Player player = event.getPlayer();
        Advancement advancement = Bukkit.getAdvancement(NamespacedKey.minecraft("story/enchant_item"));
        AdvancementProgress progress = player.getAdvancementProgress(advancement);
        // Granting the "enchanted_item" criterion is enough, because that advancement has this
        // single criterion in vanilla.
        progress.awardCriteria("enchanted_item");
    }
}
