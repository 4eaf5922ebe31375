/*
 * Plugin entry point that wires the plugin together on enable. It detects the server version and
 * PlaceholderAPI, loads and updates the config files, and optionally checks for a newer release.
 * It then registers the placeholder expansion, GUI layouts, commands, listeners and metrics.
 * Economy setup and stored-anvil cleanup run in a task scheduled one tick later, and the plugin
 * disables itself there if no economy is found. The static instance and its getters share the
 * economy, prefix, version flags and update state with the rest of the plugin, and AdminCommand
 * refreshes that state through checkLatestVersion and loadGuiConfigs.
 */
package com.gmail.legamemc.repairgui;

import com.gmail.legamemc.repairgui.data.Storage;
import com.gmail.legamemc.repairgui.gui.MultiRepairGui;
import com.gmail.legamemc.repairgui.gui.RepairMenu;
import com.gmail.legamemc.repairgui.gui.SingleRepairGui;
import com.gmail.legamemc.repairgui.listener.AliasCommandListener;
import com.gmail.legamemc.repairgui.listener.AnvilInteractListener;
import com.gmail.legamemc.repairgui.listener.GuiInteractListener;
import com.gmail.legamemc.repairgui.utils.ConfigUpdater;
import com.gmail.legamemc.repairgui.utils.Logger;
import com.gmail.legamemc.repairgui.utils.PlaceholderRegistration;
import com.gmail.legamemc.repairgui.utils.Utils;
import com.gmail.legamemc.repairgui.utils.file.FileManager;
import com.gmail.legamemc.repairgui.utils.file.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class RepairGui extends JavaPlugin {

    /**
     * Set at the start of onEnable and returned by getInstance; it is null before the plugin is
     * enabled.
     */
    private static RepairGui plugin;
    private int serverVersion;
    private Economy economy;
    /**
     * True when the parsed minor version is below 13, and passed to FileUtils.loadCustomConfigs.
     */
    private boolean isLegacy;
    /**
     * Written by checkLatestVersion and by the comparison in onEnable; it stays false until a
     * lookup returns a matching version.
     */
    private boolean isUpToDate;
    private boolean hasPlaceholderAPI;
    /**
     * Null when no check has run or when the last lookup failed.
     */
    private String latestVersion;
    private String prefix;

    @Override
    public void onEnable() {
        super.onEnable();
        plugin = this;
        // This is checked only once, at enable, so PlaceholderAPI being enabled later is not seen
        // until the next enable.
        hasPlaceholderAPI = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
        // Minor version taken from the server implementation's package name (e.g. v1_12_R1 -> 12)
        serverVersion = Integer.parseInt(getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3].split("_")[1]);
        // A 1.13 server yields 13 and is treated as modern; otherwise isLegacy keeps its default
        // of false.
        if (serverVersion < 13) {
            isLegacy = true;
        }

        Logger.info(ChatColor.GREEN + "Starting plugin...");

        // The configs have to be loaded before the updater runs and before anything below reads
        // Prefix or the GUI files.
        loadConfigs();

        ConfigUpdater configUpdater = new ConfigUpdater();
        try {
            configUpdater.update(this);
        } catch (IOException e) {
            Logger.error("Failed to update config to the latest version.");
            e.printStackTrace();
        }

        // Check update
        if (getConfig().getBoolean("check-update")) {
            checkLatestVersion();
        }
        // latestVersion stays null when check-update is off or the request failed; in that case no
        // update message is logged and isUpToDate stays false.
        if (latestVersion != null) {
            if (latestVersion.equalsIgnoreCase(getDescription().getVersion())) {
                Logger.info(ChatColor.GREEN + "RepairGui is fully updated.");
                isUpToDate = true;
            } else {
                isUpToDate = false;
                Logger.info(ChatColor.YELLOW + "You do not have the most updated version of RepairGui! (v" + latestVersion + ")");
                Logger.info(ChatColor.YELLOW + "Currently Version: " + getDescription().getVersion());
                Logger.info(ChatColor.GREEN + "Latest Version: " + latestVersion);
                Logger.info(ChatColor.YELLOW + "Get the latest version at https://www.spigotmc.org/resources/repairgui.61719/");
            }
        }

        // Register placeholder
        if (hasPlaceholderAPI) {
            new PlaceholderRegistration(this).register();
        }

        // Register gui configs
        loadGuiConfigs();

        // Register commands
        RepairCommand command = new RepairCommand(this);
        // getCommand returns null for a command that is not declared in plugin.yml, so these three
        // names must be declared there.
        getCommand("repair").setExecutor(command);
        getCommand("multirepair").setExecutor(command);
        getCommand("repairgui").setExecutor(new AdminCommand(this));

        getServer().getPluginManager().registerEvents(new GuiInteractListener(), this);
        getServer().getPluginManager().registerEvents(new AnvilInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new AliasCommandListener(this), this);

        // Load metrics
        new Metrics(this, 3966);

        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Runs one tick after enable; if Vault or an economy provider is missing, the plugin
            // disables itself and the anvil cleanup is skipped.
            if (!setupEconomy()) {
                Logger.error("No Economy or Vault API plugin are found! Disabling plugin...");
                Bukkit.getPluginManager().disablePlugin(this);
                return;
            }

            // Keep only stored anvils whose world is loaded and whose block is still an anvil
            List<String> cleanedAnvilList = new ArrayList<>();
            int junkCount = 0;
            // Each entry is a location string. Entries whose world is not loaded, or whose block
            // no longer has an ANVIL type, count as junk. Each surviving block is tagged with
            // in-memory repairgui metadata, which has to be reapplied on every start.
            for (String storedLocation : FileUtils.getData().getConfiguration().getStringList("Anvil")) {
                Location loc = Utils.stringToLocation(storedLocation);

                if (loc.getWorld() == null) {
                    junkCount++;
                    continue;
                }
                Block block = loc.getBlock();
                // contains matches CHIPPED_ANVIL and DAMAGED_ANVIL as well as ANVIL.
                if (block.getType().toString().contains("ANVIL")) {
                    cleanedAnvilList.add(storedLocation);
                    block.setMetadata("repairgui", new FixedMetadataValue(this, true));
                } else junkCount++;
            }

            // The data file is rewritten and Storage reloaded only when something was removed; for
            // example, with 5 stored entries of which 2 are invalid, the 3 valid ones are written
            // back.
            if (junkCount != 0) {
                getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[RepairGui] Cleaned " + junkCount + " junk data.");
                FileManager dataManager = FileUtils.getData();
                dataManager.getConfiguration().set("Anvil", cleanedAnvilList);
                dataManager.save();
                Storage.load(dataManager);
            }
        }, 1L);
    }

    /**
     * With copyDefaults off, saveDefaultConfig writes the bundled config only when no file exists,
     * and reloadConfig then reads the file from disk.
     */
    public void loadConfigs() {
        getConfig().options().copyDefaults(false);
        saveDefaultConfig();
        reloadConfig();

        prefix = Utils.color(getConfig().getString("Prefix"));

        FileUtils.loadCustomConfigs(this, isLegacy);

        FileUtils.reloadConfigs();

        // This only logs an error; the custom cost settings stay enabled even without
        // PlaceholderAPI.
        if ((getConfig().getBoolean("repair-cost.single-repair.custom.enable") || getConfig().getBoolean("repair-cost.multi-repair.custom.enable")) && !hasPlaceholderAPI) {
            Logger.error("Custom costs require PlaceholderAPI to work! Please download PlaceholderAPI");
        }
    }

    /**
     * Also called by /repairgui reload after the configs are reloaded, which is why the prefix is
     * re-read here.
     */
    public void loadGuiConfigs() {
        prefix = Utils.color(getConfig().getString("Prefix"));

        SingleRepairGui.load(FileUtils.getRepairGuiFile().getConfiguration());

        MultiRepairGui.load(FileUtils.getMultiRepairGuiFile().getConfiguration());
    }

    @Override
    public void onDisable() {
        super.onDisable();

        // Closes every open menu whose holder is a RepairMenu, so no player is left inside a
        // repair GUI after the plugin stops.
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            InventoryHolder holder = view.getTopInventory().getHolder();
            if (holder instanceof RepairMenu) {
                player.closeInventory();
            }
        }
    }

    /**
     * Returns false when Vault is absent or no Economy provider is registered; the delayed task in
     * onEnable disables the plugin in that case.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        Logger.info("Economy plugin: " + economy.getName());
        return economy != null;
    }

    public static RepairGui getInstance() {
        return plugin;
    }

    public Economy getEconomy() {
        return economy;
    }

    /**
     * Needs setupEconomy to have succeeded; economy stays null until the delayed task has run.
     */
    public double getPlayerMoney(Player p) {
        return economy.getBalance(p);
    }

    public void checkLatestVersion() {
        try {
            // The first line of the response is taken as the latest version string.
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=61719").openConnection();
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestMethod("GET");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                latestVersion = reader.readLine();
            }
        } catch (IOException e) {
            getServer().getConsoleSender().sendMessage(ChatColor.RED + "Failed to check for an update on spigot.");
            latestVersion = null;
        }
        // If latestVersion is null, equalsIgnoreCase returns false, so a failed lookup marks the
        // plugin as not up to date; the comparison ignores case.
        isUpToDate = getDescription().getVersion().equalsIgnoreCase(latestVersion);
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isUpToDate() {
        return isUpToDate;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean hasPlaceholderAPI() {
        return hasPlaceholderAPI;
    }

    /**
     * The minor version parsed in onEnable, for example 16 on a 1.16 server.
     */
    public int getServerVersion() {
        return serverVersion;
    }
}
