/*
 * Main plugin class. On enable it works out the server's minor version from the server
 * implementation's package name, prepares the data folders and config, and wires up the command
 * executors and event listeners. It then checks for a newer release and defers economy setup and a
 * full config reload to later ticks. Static fields hold the single instance, the version flags and
 * the chat prefix, which other classes read through static getters once onEnable has run.
 * reloadAllConfig refreshes the prefix, settings, messages, enchantments and both selector menus
 * in a fixed order, and it serves both startup and any CommandSender that asks. The update check
 * sets latestVersion and isUpToDate, and onJoin later reads them to notify admins.
 */
package com.gmail.legamemc.enchantgui;

import com.elmakers.mine.bukkit.api.magic.MagicAPI;
import com.gmail.legamemc.enchantgui.api.EnchantGuiAPI;
import com.gmail.legamemc.enchantgui.api.economy.IEconomy;
import com.gmail.legamemc.enchantgui.command.Commands;
import com.gmail.legamemc.enchantgui.config.Messages;
import com.gmail.legamemc.enchantgui.config.Settings;
import com.gmail.legamemc.enchantgui.gui.EnchantmentSelector;
import com.gmail.legamemc.enchantgui.gui.ItemSelector;
import com.gmail.legamemc.enchantgui.handler.EconomyHandler;
import com.gmail.legamemc.enchantgui.hook.VaultEconomy;
import com.gmail.legamemc.enchantgui.listener.AliasCommand;
import com.gmail.legamemc.enchantgui.listener.EnchantListener;
import com.gmail.legamemc.enchantgui.listener.EnchantTableInteractEvent;
import com.gmail.legamemc.enchantgui.listener.GuiClickEvent;
import com.gmail.legamemc.enchantgui.listener.GuiInteractEvent;
import com.gmail.legamemc.enchantgui.listener.SwordBlockingEvent;
import com.gmail.legamemc.enchantgui.manager.EnchantmentManager;
import com.gmail.legamemc.enchantgui.updater.ConfigUpdater;
import com.gmail.legamemc.enchantgui.utils.FileUtils;
import com.gmail.legamemc.enchantgui.utils.Logger;
import com.gmail.legamemc.enchantgui.utils.Utils;
import com.gmail.legamemc.enchantgui.utils.enchantment.EnchantmentSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class EnchantGui extends JavaPlugin implements Listener, EnchantGuiAPI {
    /**
     * Assigned in the constructor, so it is already set when onEnable runs and calls getInstance
     * during version parsing.
     */
    private static EnchantGui instance = null;

    private static String prefix;

    private Economy economy = null;
    /**
     * Captured at construction; sendUpdate compares its version string with the one fetched from
     * Spigot.
     */
    private PluginDescriptionFile pdf = this.getDescription();
    private String latestVersion = "";
    /**
     * Starts true and is cleared only by sendUpdate on a version mismatch; onJoin reads it to
     * decide whether to notify admins.
     */
    private boolean isUpToDate = true;
    /**
     * Created only when OldCombatMechanics is present and stays null otherwise, so callers should
     * check hasCombatPlugin before using getCombats.
     */
    private HashMap<Player, BukkitTask> combats;
    private boolean hasCombatPlugin;
    /**
     * getEnchantmentsSettings returns this same map rather than a copy, so callers share it and
     * can change it.
     */
    private final HashMap<Enchantment, EnchantmentSettings> enchantmentsSettings = new HashMap<>();

    // Read only by the older screen (gui/EnchantInventory, player/Settings, inventory/CheckInventory); nothing sets them.
    public FileConfiguration enchantmentData;
    public List<Enchantment> enchantments;
    public boolean magicAPI;
    public MagicAPI magic;

    /**
     * Set once in onEnable from the parsed server version and read through the static getters.
     */
    private static boolean isLegacy;
    private static boolean above1_16;
    private static int serverVersionNumber;

    public EnchantGui() {
        instance = this;
    }

    public static boolean isLegacy() {
        return isLegacy;
    }

    public static boolean isAbove1_16() {
        return above1_16;
    }

    public static int getServerVersionNumber() {
        return serverVersionNumber;
    }

    public void onEnable(){
        super.onEnable();

        isLegacy = false;
        // Takes the minor version from the server class package: for
        // org.bukkit.craftbukkit.v1_16_R3 the dots become commas, the fourth segment is v1_16_R3,
        // and its second underscore part gives 16. A package with fewer segments or a non-numeric
        // part throws out of onEnable here.
        serverVersionNumber = Integer.parseInt(EnchantGui.getInstance().getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3].split("_")[1]);
        // With 16, legacy is false because 16 is not below 13, and above1_16 is true; 12 would
        // give legacy true and above1_16 false.
        isLegacy = serverVersionNumber < 13;
        above1_16 = serverVersionNumber >= 16;

        //Check GUI Folder before load configs
        if (!(new File(getInstance().getDataFolder(), "gui").exists())) {
            (new File(getInstance().getDataFolder(), "gui")).mkdirs();
        }

        //Load Config
        this.loadConfig();

        //Update config with missing value
        if (ConfigUpdater.updateNew(this)) {
            // Re-reads config.yml so the in-memory config matches the file the updater just
            // rewrote.
            this.reloadConfig();
            Logger.info("config.yml has been updated");
        }

        //Check the GUI files
        FileUtils.checkFiles();

        //Create the enchantments folder if missing
        File enchantmentDirectory = new File(getDataFolder(), "enchantments");
        if (!enchantmentDirectory.exists()) {
            enchantmentDirectory.mkdirs();
        }

        Commands commands = new Commands(this);

        // One Commands object serves both /enchantgui and /enchant, but only /enchantgui gets tab
        // completion.
        this.getCommand("enchantgui").setExecutor(commands);
        this.getCommand("enchantgui").setTabCompleter(commands);

        this.getCommand("enchant").setExecutor(commands);
        // The alias listener is registered only when alias-commands.enable is true at startup;
        // reloadAllConfig never adds or removes it later.
        if (this.getConfig().getBoolean("alias-commands.enable")) {
            this.getServer().getPluginManager().registerEvents(new AliasCommand(this), this);
        }

        //Register the listeners
        this.getServer().getPluginManager().registerEvents(new GuiClickEvent(), this);
        this.getServer().getPluginManager().registerEvents(new GuiInteractEvent(), this);
        this.getServer().getPluginManager().registerEvents(new EnchantTableInteractEvent(this), this);
        // Registers this class so that onJoin receives join events.
        this.getServer().getPluginManager().registerEvents(this, this);

        if (this.getServer().getPluginManager().getPlugin("OldCombatMechanics") != null) {
            this.getServer().getPluginManager().registerEvents(new SwordBlockingEvent(this), this);
            this.combats = new HashMap<>();
            this.hasCombatPlugin = true;
        }

        try {
            // Parses the version a second time. Versions 12 and up get EnchantListener, and a
            // parse failure is printed and only skips that listener.
            String nmsVersion = this.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
            String versionNumberString = nmsVersion.split("_")[1];
            int versionNumber = Integer.parseInt(versionNumberString);

            if (versionNumber >= 12) this.getServer().getPluginManager().registerEvents(new EnchantListener(this), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Loading of metrics (bStats plugin id)
        new Metrics(this, 0);

        //Checking for updates.
        if (checkVersion()) {
            sendUpdate();
        }

        // Deferred one tick so it runs after onEnable returns, with the economy set up before the
        // reload. reloadAllConfig schedules its own task, so the configs actually load one tick
        // after that.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            setupVaultEconomy();
            reloadAllConfig(getServer().getConsoleSender());
        }, 1L);
    }

    public boolean checkVersion() {
        try {
            URL api = new URL("https://api.spigotmc.org/legacy/update.php?resource=63088");
            HttpURLConnection c = (HttpURLConnection) api.openConnection();
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestMethod("GET");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader((c
                    .getInputStream())))) {
                // The first line of the response body is taken as the latest released version.
                latestVersion = reader.readLine();
            }
            return true;
        } catch (IOException e) {
            this.getServer().getConsoleSender().sendMessage(ChatColor
                    .RED + "Failed to check for an update on spigot.");
            // A failed fetch leaves latestVersion null and returns false, which keeps sendUpdate
            // from running.
            latestVersion = null;
        }
        return false;
    }

    public void sendUpdate() {
        String prefix = "[EnchantGui] ";

        // When check-update is off nothing is reported and isUpToDate stays true.
        if (!this.getConfig().getBoolean("check-update")) return;
        // Exact string comparison, so any difference counts as outdated: a local 1.2 against a
        // fetched 1.3 sets isUpToDate false, and so would a local 1.4.
        if (latestVersion.equals(pdf.getVersion())) {
            this.getServer().getConsoleSender().sendMessage(ChatColor
                    .GREEN + "EnchantGui is fully updated.");
        } else {
            isUpToDate = false;
            this.getServer().getConsoleSender().sendMessage(prefix + ChatColor
                    .YELLOW + "You do not have the most updated version of EnchantGui! (v" + latestVersion + ")");
            this.getServer().getConsoleSender().sendMessage(prefix + ChatColor
                    .YELLOW + "Currently Version: " + pdf.getVersion());
            this.getServer().getConsoleSender().sendMessage(prefix + ChatColor
                    .GREEN + "Latest Version: " + latestVersion);
            this.getServer().getConsoleSender().sendMessage(ChatColor
                    .GREEN + "Get the latest version at " + "https://www.spigotmc.org/resources/enchantgui.63088/");
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // All three must hold: the admin permission, check-update on, and a mismatch found at
        // startup by sendUpdate.
        if (p.hasPermission("enchantgui.admin")
                && this.getConfig().getBoolean("check-update")
                && !isUpToDate) {
            // prefix is the colored value that reloadAllConfig assigns.
            TextComponent tPrefix = new TextComponent(prefix);
            TextComponent link = new TextComponent("Click me to download latest version!");
            link.setColor(net.md_5.bungee.api.ChatColor.GREEN);
            link.setUnderlined(true);
            link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/enchantgui.63088/"));
            tPrefix.addExtra(link);
            p.sendMessage(prefix + ChatColor
                    .GREEN + "You do not have the most updated version of EnchantGui (v" + latestVersion + ")!");
            // The plain text line and the clickable component are sent separately; the component
            // is the prefix followed by an underlined link that opens the resource page.
            p.spigot().sendMessage(tPrefix);
        }
    }

    public void onDisable(){
        super.onDisable();
    }

    public void loadConfig(){
        // copyDefaults fills missing keys from the bundled defaults in memory, and
        // saveDefaultConfig writes config.yml only when it does not exist yet.
        this.getConfig().options().copyDefaults(true);
        this.saveDefaultConfig();
    }

    private void setupVaultEconomy(){
        // Without Vault, or without a registered Economy provider, the method returns silently and
        // economy stays null.
        if(this.getServer().getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
            // Wraps the Vault economy so that EconomyHandler holds it alongside any backend added
            // through registerEconomy.
            EconomyHandler.addEconomy(new VaultEconomy(economy));
        }
    }

    public void reloadAllConfig(CommandSender sender) {
        // Runs on the next tick of the main thread, where the menus and listeners read what it
        // loads. reloadConfig comes first so every loader reads fresh values, and FileUtils
        // reloads before the selectors read its data.
        Bukkit.getScheduler().runTask(this, () -> {
            this.reloadConfig();
            prefix = Utils.color(this.getConfig().getString("prefix"));
            FileUtils.reloadAllConfig();
            Settings.load(this.getConfig());
            EnchantmentManager.loadEnchantments();
            Messages.load(this.getConfig());
            ItemSelector.load(FileUtils.getItemSelectorData());
            EnchantmentSelector.load(FileUtils.getEnchantmentSelectorData());
            // Reported to whoever requested the reload; at startup that is the console sender.
            sender.sendMessage(Utils.color(getPrefix()) + "config has been reloaded");
            sender.sendMessage(Utils.color(getPrefix()) + "Total loaded enchantments: " + EnchantmentManager.getSize());
        });
    }

    public double getPlayerMoney(Player player){
        // Calls the Vault economy directly, so it needs setupVaultEconomy to have found a
        // provider.
        return economy.getBalance(player);
    }

    public Economy getEconomy() {
        return economy;
    }

    public HashMap<Enchantment, EnchantmentSettings> getEnchantmentsSettings() {
        return enchantmentsSettings;
    }

    /**
     * Null until the first reloadAllConfig task has run, since only that task sets it.
     */
    public static String getPrefix() {
        return prefix;
    }

    public static EnchantGui getInstance() {
        return instance;
    }

    public HashMap<Player,BukkitTask> getCombats() {
        return this.combats;
    }
    public boolean hasCombatPlugin() {
        return this.hasCombatPlugin;
    }

    /**Set your plugin economy to EnchantGui*/
    public void registerEconomy(Plugin plugin, IEconomy economy){
        // Adds the backend to the same EconomyHandler store that the Vault wrapper goes into.
        EconomyHandler.addEconomy(economy);
    }
}
