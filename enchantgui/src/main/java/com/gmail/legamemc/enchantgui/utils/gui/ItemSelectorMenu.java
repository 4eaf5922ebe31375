package com.gmail.legamemc.enchantgui.utils.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryHolder;

/**
 * Menu holder for choosing an item, with callbacks for open, slot click and close, plus a flag
 * marking whether a close came from the system.
 */
public interface ItemSelectorMenu extends InventoryHolder {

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
     * inventory 打开后不关闭, 不会触发.
     * @param player Player
     */
    void onClose(Player player);

    /**
     * 标注关闭箱子动作是否由系统主动触发.
     * 此方法用于判断关闭动作由系统主动触发还是玩家主动触发. <p>
     * true - 系统主动触发 <p>
     * false - 玩家手动触发 <p>
     * @return boolean
     */
    boolean isClosedBySystem();
}
