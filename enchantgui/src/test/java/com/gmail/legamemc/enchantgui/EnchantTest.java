/*
 * Runs full enchants through the selector and checks what each one takes from the player and what
 * the player sees. It also covers the order of the checks that can refuse an enchant, an
 * enchantment registered at runtime, and file settings that hide books or cap levels. start edits
 * several enchantment files and config.yml, reloading after each edit, and registers a listener
 * that records who fired PlayerEnchantItemEvent.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.books;
import static com.gmail.legamemc.enchantgui.Host.click;
import static com.gmail.legamemc.enchantgui.Host.player;
import static com.gmail.legamemc.enchantgui.Host.run;
import static com.gmail.legamemc.enchantgui.Host.select;
import static com.gmail.legamemc.enchantgui.Host.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.gmail.legamemc.enchantgui.api.event.PlayerEnchantItemEvent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantTest {
    @TempDir
    static File root;
    /**
     * All tests in the class share this list, so assertions look only at its last entry.
     */
    static final List<String> enchanted = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Host.start(root, false, false);
        set("enchantments/DAMAGE_ALL.yml", "levels.3.exp", 30, "level-limit", List.of("STONE_SWORD.1"));
        set("enchantments/DURABILITY.yml", "enable", false);
        set("enchantments/KNOCKBACK.yml", "blacklisted-items", List.of("GOLDEN_SWORD"));
        set("enchantments/LOOT_BONUS_MOBS.yml", "blacklisted-enchantments", List.of("FIRE_ASPECT"));
        set("enchantments/DAMAGE_UNDEAD.yml", "ignore-conflict", List.of());
        set("config.yml", "PermissionForEachEnchantment", true, "PermissionForEachEnchantmentLevel", true,
                "enchantment-limit.override", List.of("WOODEN_SWORD.1"));
        Host.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onEnchant(PlayerEnchantItemEvent event) {
                enchanted.add(event.getPlayer().getName());
            }
        }, EnchantGui.getInstance());
    }

    private static ItemStack item(StandInPlayer player) {
        // Slot 4 of the selector holds the item being enchanted.
        return player.getOpenInventory().getTopInventory().getItem(4);
    }

    @Test
    void aPaidEnchantTakesEveryCostAppliesTheLevelAndAwardsTheAdvancement() {
        // The item spec reads material, amount, damage, then enchantment:level pairs.
        StandInPlayer bob = select("Bob", "DIAMOND_SWORD 1 0 DAMAGE_ALL:1");
        run("money Bob 2500", "level Bob 5", "give Bob LAPIS_LAZULI 5");
        // A successful enchant grants the advancement, plays the enchanting sound and then sends
        // the message, in that order.
        assertEquals(List.of("[Bob] advancement minecraft:story/enchant_item: enchanted_item",
                "[Bob] sound BLOCK_ENCHANTMENT_TABLE_USE 1.0 1.0", "[Bob] You enchanted Sharpness on your diamond sword!"),
                click(bob, "Sharpness"));
        assertEquals(2, item(bob).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        // Level 2 took 2000 of the 2500 money, 2 of the 5 levels and 3 of the 5 lapis.
        assertEquals(500, Host.server.getEconomy().getBalance(bob));
        assertEquals(3, bob.getLevel());
        assertEquals(2, bob.getInventory().getItem(0).getAmount());
        assertEquals(List.of("Bob"), enchanted.subList(enchanted.size() - 1, enchanted.size()));
        run("close Bob");
    }

    @Test
    void eachFailedCheckSendsItsMessageAndTakesNothing() {
        run("join Cid", "perm Cid enchantgui.command.enchant", "give Cid DIAMOND_SWORD 1 0 DAMAGE_ALL:2",
                "give Cid LAPIS_LAZULI 4", "money Cid 2999", "level Cid 1");
        StandInPlayer cid = player("Cid");
        // Each step grants what the step before it lacked, so the array follows the order of the
        // checks: enchantment permission, level permission, money, minimum level, experience, then
        // lapis.
        String[][] steps = {{"perm Cid enchantgui.enchantment.DAMAGE_ALL.2", "You do not have permission to use this enchantment!"},
                {"perm Cid enchantgui.enchantment.DAMAGE_ALL", "You do not have permission to use this level!"},
                {"perm Cid enchantgui.enchantment.DAMAGE_ALL.3", "You do not have enough money!"},
                {"money Cid 3000", "You need at least level 2!"},
                {"level Cid 2", "You do not have enough experience!"},
                {"level Cid 6", "You do not have enough experience!"},
                {"level Cid 7", "You do not have enough lapis lazuli!"}};
        for (String[] step : steps) {
            // The menu is reopened for every step because each pass closes it, and closing returns
            // the sword to the inventory for the checks below.
            run(step[0], "say Cid /enchant", "click Cid 10");
            int level = cid.getLevel();
            double balance = Host.server.getEconomy().getBalance(cid);
            List<String> out = click(cid, "Sharpness");
            run("close Cid");
            assertTrue(out.contains("[Cid] " + step[1]), out::toString);
            assertEquals(level, cid.getLevel());
            assertEquals(balance, Host.server.getEconomy().getBalance(cid));
            assertEquals(4, cid.getInventory().getItem(1).getAmount());
            assertEquals(2, cid.getInventory().getItem(0).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        }
        run("give Cid LAPIS_LAZULI", "say Cid /enchant", "click Cid 10");
        assertTrue(click(cid, "Sharpness").contains("[Cid] You enchanted Sharpness on your diamond sword!"));
        assertEquals(3, item(cid).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        assertEquals(0, Host.server.getEconomy().getBalance(cid));
        assertNull(cid.getInventory().getItem(1));
        // Level 7 ends at level 1. Taking three levels leaves level 4, worth 40 experience, and
        // taking the 30 experience set in start leaves 10, which is level 1. From level 6 the same
        // steps would leave 27, short of 30.
        assertEquals(1, cid.getLevel());
        run("close Cid");
    }

    /**
     * An enchantment registered at runtime that fits only shears, goes up to level 2 and conflicts
     * with nothing.
     */
    static class LifeSteal extends Enchantment {
        LifeSteal() {
            super(new NamespacedKey("test", "life_steal"));
        }

        public String getName() {
            return "LIFE_STEAL";
        }

        public int getMaxLevel() {
            return 2;
        }

        public boolean conflictsWith(Enchantment other) {
            return false;
        }

        public boolean canEnchantItem(ItemStack item) {
            return item.getType() == Material.SHEARS;
        }
    }

    @Test
    void aCustomEnchantmentGetsItsLoreLine() {
        Enchantment.registerEnchantment(new LifeSteal());
        run("enchantgui reload");
        Host.server.tick(1);
        // After the reload the plugin counts 39: the 38 VanillaEnchantment entries plus this one.
        // It also creates a file for the new enchantment.
        assertTrue(Host.server.takeOutput().contains("[EnchantGui] Total loaded enchantments: 39"));
        assertTrue(new File(Host.folder, "enchantments/LIFE_STEAL.yml").isFile());
        StandInPlayer lux = select("Lux", "SHEARS");
        run("money Lux 5000", "level Lux 10", "give Lux LAPIS_LAZULI 10");
        click(lux, "Life Steal");
        assertEquals(List.of(ChatColor.GRAY + "Life Steal I"), item(lux).getItemMeta().getLore());
        click(lux, "Life Steal");
        assertEquals(List.of(ChatColor.GRAY + "Life Steal II"), item(lux).getItemMeta().getLore());
        run("close Lux");
    }

    @Test
    void theEnchantmentFilesDecideWhichBooksAreOffered() {
        List<String> golden = books(select("Ned", "GOLDEN_SWORD 1 0 FIRE_ASPECT:1 DAMAGE_ALL:1"));
        // Looting is hidden because Fire Aspect on the item is blacklisted for it. Knockback is
        // hidden because golden swords are blacklisted, Unbreaking because its file is disabled,
        // and Smite because its cleared ignore-conflict lets its conflict with Sharpness apply.
        assertTrue(golden.containsAll(List.of("Sharpness", "Fire Aspect", "Bane of Arthropods", "Mending")), golden::toString);
        for (String name : List.of("Unbreaking", "Knockback", "Looting", "Smite")) {
            assertFalse(golden.contains(name), name);
        }
        List<String> diamond = books(select("Ora", "DIAMOND_SWORD"));
        // A bare diamond sword has none of those blockers, so those three books come back, while
        // Unbreaking stays disabled.
        assertTrue(diamond.containsAll(List.of("Knockback", "Looting", "Smite")), diamond::toString);
        assertFalse(diamond.contains("Unbreaking"));
        run("close Ned", "close Ora");
    }

    @Test
    void levelAndEnchantmentLimitsStopTheNextLevel() {
        StandInPlayer pia = select("Pia", "STONE_SWORD 1 0 DAMAGE_ALL:1");
        // level-limit STONE_SWORD.1 caps Sharpness at 1 on stone swords.
        assertEquals("Maximum level reached", Host.lore(pia, "Sharpness"));
        run("money Pia 5000", "level Pia 10", "give Pia LAPIS_LAZULI 10");
        // Clicking a capped book only plays the refusal sound.
        assertEquals(List.of("[Pia] sound ENTITY_VILLAGER_NO 1.0 1.0"), click(pia, "Sharpness"));
        assertEquals(1, item(pia).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        // enchantment-limit.override WOODEN_SWORD.1 lets a wooden sword hold one enchantment. Once
        // it has Fire Aspect, only that book remains.
        assertEquals(List.of("Fire Aspect"), books(select("Quin", "WOODEN_SWORD 1 0 FIRE_ASPECT:1")));
        assertTrue(books(select("Rex", "WOODEN_SWORD")).size() > 1);
        run("close Pia", "close Quin", "close Rex");
    }
}
