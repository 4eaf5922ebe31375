/*
 * Drives the commands through the console of one server that all tests in the class share. It
 * covers admin subcommands, tab completion, opening the menu for oneself or another player, the
 * configured alias and the update-check message at startup. Ann and Bob join without op, so their
 * commands hit the permission checks; other tests add players of their own.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.player;
import static com.gmail.legamemc.enchantgui.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    static File root;
    static List<String> startOutput;

    @BeforeAll
    static void start() throws Exception {
        // Copies the packaged config into the data folder with aliases switched on before the
        // server starts, so the plugin loads it on enable and /enchanter exists for the alias
        // test.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        config.set("alias-commands.enable", true);
        config.save(new File(root, "plugins/EnchantGui/config.yml"));
        // Kept for the update-check test, which reads what startup printed.
        startOutput = Host.start(root, false, false);
        run("join Ann", "give Ann IRON_SWORD", "join Bob", "give Bob IRON_PICKAXE");
    }

    @Test
    void theAdminCommandRefusesOthersAndRunsEachSubcommand() {
        assertEquals(List.of("Ann issued server command: /enchantgui info", "[Ann] You do not have permission to do that!"),
                run("say Ann /enchantgui info"));
        assertTrue(run("enchantgui help").contains("/enchantgui reload: reload config/enchantments"));
        assertEquals(List.of("/enchantgui enable <enchantment>"), run("enchantgui enable"));
        // SHARPNESS is a client name, not a Bukkit name, so it is refused. Lowercase damage_all
        // two lines down is accepted and reported under its client name.
        assertEquals(List.of("[EnchantGui] Enchantment doesn't exist!"), run("enchantgui disable SHARPNESS"));
        assertEquals(List.of("Invalid subcommand"), run("enchantgui bogus"));
        assertEquals(List.of("[EnchantGui] Sharpness has been disable."), run("enchantgui disable damage_all"));

        List<String> seen = new ArrayList<>();
        // This sender holds every permission and collects its messages directly, so the colour
        // codes in the info output can be checked.
        Host.server.dispatchCommand(new CommandSender() {
            public void sendMessage(String message) {
                seen.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "Admin";
            }
        }, "enchantgui info");
        assertTrue(seen.get(0).contains(ChatColor.RED + "damage_all" + ChatColor.GREEN), seen::toString);
        assertTrue(seen.get(0).contains(ChatColor.GREEN + "damage_undead"), seen::toString);
        // The second message lists the built-in economy as identity - owning plugin.
        assertTrue(seen.get(1).endsWith("money - EnchantGui"), seen::toString);

        run("perm Ann enchantgui.command.enchant", "say Ann /enchant", "click Ann 10");
        // Sharpness was disabled above, so the selector offers no book for it until it is enabled
        // again.
        assertFalse(Host.books(player("Ann")).contains("Sharpness"));
        run("close Ann");
        assertEquals(List.of("[EnchantGui] Sharpness has been enable."), run("enchantgui enable DAMAGE_ALL"));
        run("say Ann /enchant", "click Ann 10");
        assertTrue(Host.books(player("Ann")).contains("Sharpness"));
        run("close Ann");
        run("enchantgui reload");
        // The reload notice appears only after a tick, so the output is read after tick(1).
        Host.server.tick(1);
        assertTrue(Host.server.takeOutput().contains("[EnchantGui] config has been reloaded"));
    }

    @Test
    void tabCompletesEnchantmentNamesAfterEnableAndDisable() {
        // Matching ignores case. The bonus query shows that the text can match anywhere in a name,
        // not only at its start.
        assertEquals(Set.of("DAMAGE_ALL", "DAMAGE_UNDEAD", "DAMAGE_ARTHROPODS"),
                Set.copyOf(Host.server.tab(player("Bob"), "enchantgui enable damage_")));
        assertEquals(Set.of("LOOT_BONUS_BLOCKS", "LOOT_BONUS_MOBS"), Set.copyOf(Host.server.tab(player("Bob"), "enchantgui disable bonus")));
        // info takes no enchantment argument, so nothing is completed.
        assertEquals(List.of("[Bob] completions: "), run("tab Bob enchantgui info bonus"));
    }

    @Test
    void enchantOpensTheMenuForTheSenderOrAnotherPlayer() {
        run("join Cid", "give Cid IRON_AXE");
        assertTrue(run("say Cid /enchant").contains("[Cid] You do not have permission to do that!"));
        run("perm Cid enchantgui.command.enchant", "say Cid /enchant");
        assertTrue(player("Cid").hasMenuOpen());
        run("close Cid");
        // Opening another player's menu needs the separate .others permission.
        assertTrue(run("say Cid /enchant Bob").contains("[Cid] You do not have permission to do that!"));
        run("perm Cid enchantgui.command.enchant.others");
        assertTrue(run("say Cid /enchant Nobody").contains("[Cid] Nobody is not online!"));
        run("say Cid /enchant Bob");
        assertTrue(player("Bob").hasMenuOpen());
        // The menu opens for the named player, not for the sender.
        assertFalse(player("Cid").hasMenuOpen());
        run("close Bob");
        // From the console with no target, the command only prints its usage.
        assertEquals(List.of("[EnchantGui] /enchant <player>: open enchant gui for a player."), run("enchant"));
    }

    @Test
    void anAliasWordDoesWhatEnchantDoes() {
        run("join Dan", "give Dan GOLDEN_SWORD");
        // enchanter is the alias switched on in start, and it checks the same permission as
        // /enchant.
        assertTrue(run("say Dan /enchanter").contains("[Dan] You do not have permission to do that!"));
        run("perm Dan enchantgui.command.enchant", "say Dan /enchanter");
        assertEquals("Select an item", ChatColor.stripColor(player("Dan").getOpenInventory().getTopInventory().getTitle()));
        run("close Dan");
    }

    @Test
    void withoutTheUpdateSiteTheConsoleIsToldAndAdminsGetNoNotice() {
        assertTrue(startOutput.contains("Failed to check for an update on spigot."), startOutput::toString);
        // An op who joins sees only the join line and no update notice.
        assertEquals(List.of("Eve joined the game"), run("join Eve op"));
    }
}
