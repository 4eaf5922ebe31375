package com.gmail.legamemc.enchantgui.utils.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryHolder;

/**
 * Menu holder for choosing an enchantment; the same open, click and close callbacks as
 * ItemSelectorMenu, but without a flag telling system closes from player closes.
 */
public interface EnchantmentSelectorMenu extends InventoryHolder {

    /**
     * onOpen() - 在玩家打开 Inventory 时调用.
     *
     * @param player Player
     */
    void onOpen(Player player);

    /**
     * onClick() - 当玩家在 Inventory 中单击某个插槽时调用.
     *
     * @param player Player
     * @param slot 槽位
     * @param clickType 点击类型
     */
    void onClick(Player player, int slot, ClickType clickType);

    /**
     * onClose() - 在玩家关闭 Inventory 时调用.
     *
     * @param player Player
     */
    void onClose(Player player);
}
