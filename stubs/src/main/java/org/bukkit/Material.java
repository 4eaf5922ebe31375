// Part of the stand-in game server: the items and blocks the plug-ins, their configs, the tests and the console use.
package org.bukkit;

import java.util.Locale;

/**
 * Bukkit 1.16 gives its pre-1.13 materials a LEGACY_ prefix, so INK_SACK, STAINED_GLASS_PANE and
 * ENCHANTMENT_TABLE exist as plain constants only in this stub.
 */
public enum Material {
    // Blocks.
    AIR, STONE, GRASS_BLOCK, DIRT, BEDROCK, WATER, LAVA, CHEST, ENCHANTING_TABLE, ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL,
    // Menu items.
    GLASS_PANE, WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE,
    BLUE_STAINED_GLASS_PANE, BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, ARROW, BARRIER, PAPER, EMERALD, REDSTONE, DIAMOND, STICK, LAPIS_LAZULI, BOOK,
    ENCHANTED_BOOK(1),
    // Tools and weapons: (max stack size, max durability).
    WOODEN_SWORD(1, 59), STONE_SWORD(1, 131), IRON_SWORD(1, 250), GOLDEN_SWORD(1, 32), DIAMOND_SWORD(1, 1561),
    NETHERITE_SWORD(1, 2031),
    WOODEN_AXE(1, 59), STONE_AXE(1, 131), IRON_AXE(1, 250), GOLDEN_AXE(1, 32), DIAMOND_AXE(1, 1561),
    NETHERITE_AXE(1, 2031),
    WOODEN_PICKAXE(1, 59), STONE_PICKAXE(1, 131), IRON_PICKAXE(1, 250), GOLDEN_PICKAXE(1, 32),
    DIAMOND_PICKAXE(1, 1561), NETHERITE_PICKAXE(1, 2031),
    WOODEN_SHOVEL(1, 59), STONE_SHOVEL(1, 131), IRON_SHOVEL(1, 250), GOLDEN_SHOVEL(1, 32), DIAMOND_SHOVEL(1, 1561),
    NETHERITE_SHOVEL(1, 2031),
    WOODEN_HOE(1, 59), STONE_HOE(1, 131), IRON_HOE(1, 250), GOLDEN_HOE(1, 32), DIAMOND_HOE(1, 1561),
    NETHERITE_HOE(1, 2031),
    BOW(1, 384), CROSSBOW(1, 465), TRIDENT(1, 250), FISHING_ROD(1, 64), SHEARS(1, 238), FLINT_AND_STEEL(1, 64),
    CARROT_ON_A_STICK(1, 25), WARPED_FUNGUS_ON_A_STICK(1, 100), SHIELD(1, 336),
    // Armour.
    LEATHER_HELMET(1, 55), LEATHER_CHESTPLATE(1, 80), LEATHER_LEGGINGS(1, 75), LEATHER_BOOTS(1, 65),
    CHAINMAIL_HELMET(1, 165), CHAINMAIL_CHESTPLATE(1, 240), CHAINMAIL_LEGGINGS(1, 225), CHAINMAIL_BOOTS(1, 195),
    IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240), IRON_LEGGINGS(1, 225), IRON_BOOTS(1, 195),
    GOLDEN_HELMET(1, 77), GOLDEN_CHESTPLATE(1, 112), GOLDEN_LEGGINGS(1, 105), GOLDEN_BOOTS(1, 91),
    DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528), DIAMOND_LEGGINGS(1, 495), DIAMOND_BOOTS(1, 429),
    NETHERITE_HELMET(1, 407), NETHERITE_CHESTPLATE(1, 592), NETHERITE_LEGGINGS(1, 555), NETHERITE_BOOTS(1, 481),
    TURTLE_HELMET(1, 275), ELYTRA(1, 432),
    // Names of 1.12 and older, used by the legacy configs and code.
    INK_SACK, STAINED_GLASS_PANE, ENCHANTMENT_TABLE;

    private final int maxStackSize;
    private final short maxDurability;

    Material() {
        this(64, 0);
    }

    Material(int maxStackSize) {
        this(maxStackSize, 0);
    }

    Material(int maxStackSize, int maxDurability) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /** The material with this exact name, or null. */
    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Like getMaterial, but ignoring case, a "minecraft:" prefix and spaces for underscores. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        // Bukkit also removes every character that is not a letter, digit or underscore, while
        // this stub keeps them, so such names still give null here.
        String upper = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        return getMaterial(upper.startsWith("MINECRAFT:") ? upper.substring(10) : upper);
    }
}
