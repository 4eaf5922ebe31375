// Part of the stand-in game server: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean isSneaking();

    int getLevel();

    void setLevel(int level);

    /** Progress towards the next level, 0 to 1. */
    float getExp();

    void setExp(float exp);

    /** Sends the inventory to the client again; the stand-in has nothing to resend. */
    void updateInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);

    AdvancementProgress getAdvancementProgress(Advancement advancement);

    Spigot spigot();

    /** The chat-component side of a player. */
    interface Spigot {
        void sendMessage(BaseComponent... components);
    }
}
