/*
 * Checks the /repair, /multirepair and /repairgui commands on one server. Each menu command needs
 * its own permission, the .others permission lets a player open a menu for someone else, and the
 * console may name a target. Offline names, a missing target and blacklisted worlds are refused.
 * The fix and fixall aliases work, and reload and toggle need repairgui.admin.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.gmail.legamemc.repairgui.gui.MultiRepairGui;
import com.gmail.legamemc.repairgui.gui.SingleRepairGui;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.StandInPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest extends Host {
    /**
     * The default No-Permission text as printed; reloadToggleAndVersionNeedTheAdminPermission sets
     * the config back to it before finishing.
     */
    static final String DENIED = "[RepairGui] You do not have permission to do that!";

    @BeforeAll
    static void startOffline(@TempDir File root) {
        start(root, false);
        server.tick(2);
    }

    @Test
    void repairAndMultirepairOpenForSelfAndOthers() {
        // This player holds multirepair.others but not plain multirepair, and that is enough for
        // /multirepair with another player's name.
        StandInPlayer ann = join("Ann", "repairgui.command.repair", "repairgui.command.multirepair.others");
        StandInPlayer bob = join("Bob", "repairgui.command.multirepair");
        run("say Ann /repair", "say Bob /multirepair");
        assertInstanceOf(SingleRepairGui.class, menu(ann));
        assertInstanceOf(MultiRepairGui.class, menu(bob));
        // From the console, repair with a name opens the single menu in place of the multi menu
        // that player had open.
        run("repair Bob");
        assertInstanceOf(SingleRepairGui.class, menu(bob));
        run("say Ann /multirepair Bob");
        assertInstanceOf(MultiRepairGui.class, menu(bob));
    }

    @Test
    void refusedWithoutPermissionTargetOrName() {
        StandInPlayer cid = join("Cid", "repairgui.command.repair");
        // The player may not run /multirepair or /repair with a name. Nobody is still reported
        // offline, so the online check comes before the others-permission check. At the console,
        // repair without a name prints the usage line.
        run("say Cid /multirepair", "say Cid /repair Cid", "say Cid /repair Nobody", "repair", "multirepair Nobody");
        printed("[Cid] " + DENIED, "[Cid] [RepairGui] Nobody is not online!", "[RepairGui] Nobody is not online!",
                "[RepairGui] Info - /repair <player>: Open a repair gui for a player");
        assertFalse(cid.hasMenuOpen());
    }

    @Test
    void blacklistedWorldIsRefused() throws Exception {
        StandInPlayer dan = join("Dan", "repairgui.command.repair");
        set("blacklist-world", List.of("world"));
        run("say Dan /repair");
        set("blacklist-world", List.of());
        // This refusal has no [RepairGui] prefix, unlike the permission message.
        printed("[Dan] You can not repair in this world!");
        assertFalse(dan.hasMenuOpen());
    }

    @Test
    void aliasWordsOpenTheMenus() {
        StandInPlayer eli = join("Eli", "repairgui.command.repair", "repairgui.command.multirepair");
        run("say Eli /fix");
        assertInstanceOf(SingleRepairGui.class, menu(eli));
        run("say Eli /fixall");
        assertInstanceOf(MultiRepairGui.class, menu(eli));
    }

    @Test
    void reloadToggleAndVersionNeedTheAdminPermission() throws Exception {
        join("Fox", "repairgui.admin");
        join("Gil", "repairgui.command.repair");
        // edit does not reload, so the first refused reload prints the old text; after the admin's
        // reload, the second refusal prints Not you.
        edit("Message.No-Permission", "Not you.");
        run("say Gil /repairgui reload", "say Fox /repairgui reload", "say Gil /repairgui reload",
                "say Fox /repairgui toggle", "say Fox /repairgui toggle", "say Fox /repairgui version", "repairgui toggle");
        set("Message.No-Permission", "&cYou do not have permission to do that!");
        server.tick(1);
        // The console toggle gets the in-game only line, and the two player toggles alternate
        // between plain and repairgui anvils.
        printed("[Gil] " + DENIED, "[Fox] [RepairGui] configs have been reloaded.", "[Gil] [RepairGui] Not you.",
                "[Fox] From now the anvil you place will be normal anvil",
                "[Fox] From now the anvil you place will be repairgui's anvil", "[Fox] [RepairGui] Current Version: 1.0",
                "This command only can be used in-game!");
    }

    @Test
    void versionWithoutTheUpdateSiteSaysTheCheckFailed() {
        run("repairgui version");
        server.tick(1);
        // A failed update check is reported, and the current version is still printed.
        printed("Failed to check for an update on spigot.", "[RepairGui] Current Version: 1.0");
    }
}
