// Part of the stand-in game server: a stack of items, equal by type, amount, damage and meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.inventory.StandInItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    /**
     * Kept apart from the meta here. In Bukkit the damage lives in the meta, so setItemMeta
     * changes it too.
     */
    private short durability;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    /** The stand-in keeps no legacy material data, so data is dropped. */
    public ItemStack(Material type, int amount, short damage, Byte data) {
        this(type, amount, damage);
    }

    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The damage taken: 0 is undamaged. */
    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the meta (of the kind the material takes), or null for AIR. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : StandInItemMeta.of(type, meta);
    }

    /** Stores a copy of the meta; null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || type == Material.AIR ? null : StandInItemMeta.of(type, itemMeta);
        // Always true here. Bukkit returns false for meta that doesn't fit the material.
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? new LinkedHashMap<>() : meta.getEnchants();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchantLevel(enchantment);
    }

    /** Adds the enchantment at any level, whatever the item. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) {
            meta = StandInItemMeta.of(type, null);
        }
        meta.putEnchant(enchantment, level);
    }

    /** Equal but for the amount: such stacks stack together. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && Objects.equals(meaningful(meta), meaningful(other.meta));
    }

    private static StandInItemMeta meaningful(StandInItemMeta meta) {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, meaningful(meta));
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : StandInItemMeta.of(type, meta);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return type + " x " + amount + (durability != 0 ? ", damage " + durability : "")
                + (meaningful(meta) == null ? "" : " " + meta);
    }
}
