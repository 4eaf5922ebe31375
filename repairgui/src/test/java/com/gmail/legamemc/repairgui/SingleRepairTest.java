/*
 * Exercises the /repair menu. An item clicked in the inventory moves to menu slot 13, the accept
 * button in slot 11 lists its costs in lore, and slot 15 cancels. Paying takes money, levels and a
 * custom point cost. A plug-in defined here acts as PlayerPoints, and the config is rewritten
 * before start to add a cost of {DURABILITY} / 10 points, paid through that plug-in's command. All
 * tests share one server and the static event list, so each test uses its own player and puts back
 * any setting it changes.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmail.legamemc.repairgui.event.SingleRepairEvent;
import com.gmail.legamemc.repairgui.gui.SingleRepairGui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SingleRepairTest extends Host {
    static final List<SingleRepairEvent> events = new ArrayList<>();

    /** A points plug-in: its balance placeholder %playerpoints_points% and its command "points take <player> <n>". */
    public static class Points extends JavaPlugin {
        /**
         * Each test sets this before it pays. The placeholder reports the same value for every
         * player.
         */
        static double balance;
        /**
         * Records each points command run as "sender: label args", so tests can check what
         * RepairGui asked to take.
         */
        static final List<String> commands = new ArrayList<>();

        @Override
        public void onEnable() {
            getCommand("points").setExecutor((sender, command, label, args) ->
                    commands.add(sender.getName() + ": " + label + " " + String.join(" ", args)));
            new PlaceholderExpansion() {
                public String getIdentifier() {
                    return "playerpoints";
                }

                public String getAuthor() {
                    return "test";
                }

                public String getVersion() {
                    return "1";
                }

                @Override
                public String onRequest(OfflinePlayer player, String params) {
                    // Ignores the player and params. RepairGui compares this balance with the
                    // custom cost.
                    return String.valueOf(balance);
                }
            }.register();
        }
    }

    @BeforeAll
    static void startWithCustomCosts(@TempDir File root) throws Exception {
        File points = new File(root, "points");
        points.mkdirs();
        // The plugin.yml names the plug-in PlayerPoints and declares the points command;
        // getCommand in onEnable finds only commands declared there.
        Files.writeString(new File(points, "plugin.yml").toPath(), "name: PlayerPoints\nversion: '1'\nmain: "
                + Points.class.getName() + "\ncommands:\n  points: {}\n");
        // Starts from the built default config and enables the custom cost. It is saved under
        // plugins/RepairGui before start so the plug-in finds it there when it enables.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        config.set("repair-cost.single-repair.custom.enable", true);
        // For the 100-damage sword the cost is 100 / 10 = 10 points. Later tests pay it with a
        // balance of 10, and it runs as "points take <name> 10".
        config.set("repair-cost.single-repair.custom.cost.points", Map.of("id", "points", "name", "Points",
                "balance_placeholder", "%playerpoints_points%", "cost", "{DURABILITY} / 10",
                "command", "points take %player_name% %cost%"));
        config.save(new File(root, "plugins/RepairGui/config.yml"));
        start(root, false, points);
        server.tick(2);
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(SingleRepairEvent event) {
                events.add(event);
            }
        }, server.getPluginManager().getPlugin("RepairGui"));
    }

    /** The player opens /repair holding a DIAMOND_SWORD with 100 damage and DAMAGE_ALL:1 in slot 0. */
    static StandInPlayer withSword(String name) {
        StandInPlayer player = join(name, "repairgui.command.repair");
        run("give " + name + " DIAMOND_SWORD 1 100 DAMAGE_ALL:1", "say " + name + " /repair");
        return player;
    }

    @Test
    void acceptButtonShowsTheCostOfTheSelectedItem() {
        StandInPlayer ada = withSword("Ada");
        // The bow lands in inventory slot 1. Money 50 and level 4 appear as the "you have" figures
        // beside the costs.
        run("give Ada BOW 1 30", "money Ada 50", "level Ada 4", "click Ada inv 0", "wait 6");
        assertEquals(100, slot(ada, 13).getDurability());
        assertNull(ada.getInventory().getItem(0));
        assertEquals(List.of("Money: 310.0 (you have 50.0)", "Levels: 3 (you have 4)", "Damage: 100 Enchantments: 1"),
                lore(ada, 11));
        // Choosing the bow, still in slot 1, returns the sword to slot 0. The lore switches to the
        // bow's 30 money and 0 levels.
        run("click Ada inv 1", "wait 6");
        assertEquals("BOW", slot(ada, 13).getType().name());
        assertEquals(100, ada.getInventory().getItem(0).getDurability());
        assertEquals(List.of("Money: 30.0 (you have 50.0)", "Levels: 0 (you have 4)", "Damage: 30 Enchantments: 0"),
                lore(ada, 11));
    }

    @Test
    void pickingAnotherItemWithAFullInventoryGivesThePreviousOneBack() {
        StandInPlayer hal = withSword("Hal");
        run("give Hal BOW 1 30");
        // Slots 2 to 35 fill with stone. After the sword leaves slot 0, one more stack fills that
        // slot and leaves no free space. The sword can then go back only into slot 1, which the
        // bow frees as it moves into the menu.
        for (int slot = 2; slot < 36; slot++) {
            run("give Hal STONE 64");
        }
        run("click Hal inv 0", "wait 6", "give Hal STONE 64", "click Hal inv 1", "wait 6");
        assertEquals("BOW", slot(hal, 13).getType().name());
        assertEquals("DIAMOND_SWORD", hal.getInventory().getItem(1).getType().name());
        assertEquals(100, hal.getInventory().getItem(1).getDurability());
    }

    @Test
    void paidRepairTakesMoneyLevelsAndPoints() {
        StandInPlayer ben = withSword("Ben");
        Points.balance = 10;
        // Money 310 and 10 points match the sword's costs exactly. Level 5 minus the 3 levels
        // asked leaves 2.
        run("money Ben 310", "level Ben 5", "click Ben inv 0", "wait 6");
        server.takeOutput();
        run("click Ben 11");
        printed("[Ben] Your item has been repaired!", "[Ben] sound BLOCK_ANVIL_USE 1.0 1.0");
        assertEquals(0, server.getEconomy().getBalance(ben));
        assertEquals(2, ben.getLevel());
        // The take command runs from the console with the placeholders filled in: %player_name% as
        // Ben and %cost% as 10.
        assertTrue(Points.commands.contains("CONSOLE: points take Ben 10"), Points.commands::toString);
        assertFalse(ben.hasMenuOpen());
        assertEquals(0, ben.getInventory().getItem(0).getDurability());
        SingleRepairEvent event = events.get(events.size() - 1);
        assertSame(ben, event.getPlayer());
        assertEquals(310, event.getMoneyCost());
    }

    @Test
    void acceptBeforeTheNewCostIsShownTakesNothing() {
        StandInPlayer ivy = withSword("Ivy");
        Points.balance = 10;
        // The sword is picked after the bow and accept is clicked before the six-tick wait, so
        // nothing is taken.
        run("give Ivy BOW 1 30", "money Ivy 310", "level Ivy 5", "click Ivy inv 1", "wait 6", "click Ivy inv 0",
                "click Ivy 11");
        assertEquals(310, server.getEconomy().getBalance(ivy));
        run("wait 6");
        assertEquals(100, slot(ivy, 13).getDurability());
        // Once the sword's cost shows, the same click takes 310 money and 3 levels.
        run("click Ivy 11");
        assertEquals(0, server.getEconomy().getBalance(ivy));
        assertEquals(2, ivy.getLevel());
    }

    @Test
    void shortOfMoneyLevelsOrPointsTakesNothing() {
        StandInPlayer cy = withSword("Cy");
        Points.balance = 100;
        // Each attempt fails on one cost alone: first 300 < 310 money, then 2 < 3 levels with
        // money 400, then 9 < 10 points with level 5.
        run("money Cy 300", "level Cy 5", "click Cy inv 0", "wait 6", "click Cy 11");
        printed("[Cy] [RepairGui] You do not have enough money!");
        run("money Cy 400", "level Cy 2", "click Cy 11");
        printed("[Cy] [RepairGui] You do not have enough levels!");
        Points.balance = 9;
        run("level Cy 5", "click Cy 11");
        printed("[Cy] You do not have enough Points!");
        assertEquals(400, server.getEconomy().getBalance(cy));
        assertEquals(5, cy.getLevel());
        // No points command ran for Cy, and the sword stayed in the menu unpaid.
        assertFalse(Points.commands.stream().anyMatch(line -> line.contains("Cy")));
        assertEquals(100, slot(cy, 13).getDurability());
    }

    @Test
    void listedAndUndamagedItemsAreNotSelected() throws Exception {
        StandInPlayer dee = withSword("Dee");
        // An IRON_SWORD given without damage is not taken into the menu.
        run("give Dee IRON_SWORD", "click Dee inv 1");
        assertNull(slot(dee, 13));
        set("blacklisted-items", List.of("DIAMOND_SWORD"));
        run("click Dee inv 0");
        assertNull(slot(dee, 13));
        set("blacklisted-items", List.of());
        set("whitelist.enable", true);
        set("whitelist.items", List.of("IRON_SWORD"));
        // With the whitelist on and only IRON_SWORD listed, the diamond sword is refused as well.
        run("click Dee inv 0");
        assertNull(slot(dee, 13));
        set("whitelist.enable", false);
        // The settings were put back above because every test here runs on the one shared server.
        // Neither item ever left its slot.
        assertEquals(100, dee.getInventory().getItem(0).getDurability());
        assertEquals("IRON_SWORD", dee.getInventory().getItem(1).getType().name());
    }

    @Test
    void cancelAndCloseGiveTheItemBack() {
        StandInPlayer eve = withSword("Eve");
        // Menu slot 15 cancels: the menu closes and the sword comes back with its 100 damage.
        run("click Eve inv 0", "wait 6", "click Eve 15");
        assertFalse(eve.hasMenuOpen());
        assertEquals(100, eve.getInventory().getItem(0).getDurability());
        run("say Eve /repair", "click Eve inv 0", "wait 6", "close Eve");
        assertEquals(100, eve.getInventory().getItem(0).getDurability());
    }

    @Test
    void customCostPlaceholderGivesTheOpenSessionsCost() {
        StandInPlayer fay = withSword("Fay");
        run("close Fay");
        // With no menu open the placeholder gives "Invalid". With the sword selected it gives the
        // 10-point cost as a double, "10.0".
        assertEquals("Invalid", PlaceholderAPI.setPlaceholders(fay, "%repairgui_custom_points%"));
        run("say Fay /repair", "click Fay inv 0", "wait 6");
        assertEquals("10.0", PlaceholderAPI.setPlaceholders(fay, "%repairgui_custom_points%"));
    }

    @Test
    void openMenuRefusesPickupsAndQuittingGivesTheItemBack() {
        StandInPlayer gus = withSword("Gus");
        // The pickup is tried while the /repair menu opened in withSword is up, and it is refused.
        run("pickup Gus STICK", "click Gus inv 0", "wait 6");
        printed("[Gus] could not pick up STICK x1 damage 0");
        assertInstanceOf(SingleRepairGui.class, menu(gus));
        run("quit Gus");
        // Exactly one diamond sword is found after quitting, so the item is given back once and
        // not twice.
        assertEquals(1, gus.getInventory().all(Material.DIAMOND_SWORD).size());
        assertEquals(100, gus.getInventory().getItem(0).getDurability());
    }
}
