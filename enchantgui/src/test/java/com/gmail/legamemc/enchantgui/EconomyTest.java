/*
 * Registers a second economy, gems, owned by another loaded plugin and backed by the static gems
 * map. The tests then check that the plugin lists it and refuses an enchant the player cannot pay
 * for in gems. They also check that it charges gems alongside money, shows them in lore through a
 * placeholder, and charges none of the economies named in disabled-economy.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.click;
import static com.gmail.legamemc.enchantgui.Host.run;
import static com.gmail.legamemc.enchantgui.Host.select;
import static com.gmail.legamemc.enchantgui.Host.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gmail.legamemc.enchantgui.api.economy.IEconomy;

import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyTest {
    @TempDir
    static File root;
    static final Map<String, Double> gems = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        // Builds the server here instead of through Host.start, so the economy is registered
        // before the first ticks run.
        Host.folder = new File(root, "plugins/EnchantGui");
        Host.server = StandInServer.start(root, false, false, new File("target/classes"));
        Plugin other = Host.server.getPluginManager().getPlugin("PlaceholderAPI");
        // The identity gems becomes a key under levels in the enchantment files, as in setting
        // levels.1.gems to 5 below.
        EnchantGui.getInstance().registerEconomy(other, new IEconomy() {
            public Plugin getPlugin() {
                return other;
            }

            public String getIdentity() {
                return "gems";
            }

            public String getName() {
                return "Gems";
            }

            public double getBalance(Player player) {
                return gems.getOrDefault(player.getName(), 0.0);
            }

            public void withdraw(Player player, double amount) {
                gems.put(player.getName(), getBalance(player) - amount);
            }
        });
        Host.server.tick(2);
        set("enchantments/DAMAGE_ALL.yml", "levels.1.gems", 5);
    }

    @Test
    void aRegisteredEconomyIsListedCheckedAndCharged() {
        List<String> info = run("enchantgui info");
        assertTrue(info.contains("gems - PlaceholderAPI") && info.contains("money - EnchantGui"), info::toString);
        StandInPlayer gil = select("Gil", "IRON_SWORD");
        gems.put("Gil", 4.0);
        run("money Gil 1500", "level Gil 1", "give Gil LAPIS_LAZULI");
        // 4 gems is under the 5 set for level 1, so the click fails and neither gems nor any of
        // the 1500 money is taken.
        assertTrue(click(gil, "Sharpness").contains("[Gil] You do not have enough Gems!"));
        assertEquals(4.0, gems.get("Gil"));
        assertEquals(1500, EnchantGui.getInstance().getPlayerMoney(gil));
        gems.put("Gil", 6.0);
        run("close Gil", "say Gil /enchant", "click Gil 10");
        assertTrue(click(gil, "Sharpness").contains("[Gil] You enchanted Sharpness on your iron sword!"));
        // 6 − 5 leaves 1 gem, and level 1 Sharpness took 1000 of the 1500 money.
        assertEquals(1.0, gems.get("Gil"));
        assertEquals(500, EnchantGui.getInstance().getPlayerMoney(gil));
        run("close Gil");
    }

    @Test
    void theEconomyPlaceholderShowsWhatAStackIsCharged() throws Exception {
        set("config.yml", "stacked-item.allow", true, "stacked-item.price-multiply", true);
        set("enchantments/DAMAGE_ALL.yml", "ignore-item-conflict", List.of("STICK"));
        set("gui/EnchantmentSelectorGui.yml", "Gui-Settings.enchantments-lore", List.of("Gems: {GEMS}"));
        // With price-multiply on, a stack of two sticks shows 2 × 5 = 10.0 gems.
        assertEquals("Gems: 10.0", Host.lore(select("Ivy", "STICK 2"), "Sharpness"));
        run("close Ivy");
    }

    @Test
    void aDisabledEconomyIsNeverCharged() throws Exception {
        set("config.yml", "disabled-economy", List.of("gems", "money", "lapis"));
        StandInPlayer hal = select("Hal", "IRON_SWORD");
        run("level Hal 1");
        // The level economy is not in the disabled list, so it is still charged: level 1 drops to
        // 0, while gems stay at 0.
        assertTrue(click(hal, "Sharpness").contains("[Hal] You enchanted Sharpness on your iron sword!"));
        assertEquals(0, hal.getLevel());
        assertEquals(0.0, gems.getOrDefault("Hal", 0.0));
        run("close Hal");
        set("config.yml", "disabled-economy", List.of());
    }
}
