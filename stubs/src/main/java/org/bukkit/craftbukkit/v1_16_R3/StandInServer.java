// Part of the stand-in game server: the host, a Server that loads the plug-ins and plays players, blocks and menus.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.LegacyServer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.StandInInventory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
    private final File root;
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInEconomy economy = new StandInEconomy();
    private final StandInWorld world = new StandInWorld(this, "world");
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    private final Queue<String> queuedLines = new ConcurrentLinkedQueue<>();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private int heldTicks;
    private boolean takingQueuedLines;
    private volatile boolean stopped;

    protected StandInServer(File root) {
        this.root = root;
    }

    /**
     * Makes the server (the 1.12 one when legacy), installs it in Bukkit, adds the built-in Vault (with the
     * in-memory economy), PlaceholderAPI and, with combatPlugin, OldCombatMechanics, then loads the plug-in jars
     * or classes directories and enables everything in order. It does not tick.
     */
    public static StandInServer start(File root, boolean legacy, boolean combatPlugin, File... plugins) {
        StandInServer server = legacy ? new LegacyServer(root) : new StandInServer(root);
        Bukkit.setServer(server);
        PlaceholderAPI.unregisterAll();
        server.loadAndEnable(combatPlugin, plugins);
        return server;
    }

    private void loadAndEnable(boolean combatPlugin, File... files) {
        List<JavaPlugin> loaded = new ArrayList<>();
        try {
            JavaPlugin vault = pluginManager.addBuiltIn("Vault", "1.7");
            servicesManager.register(Economy.class, economy, vault);
            loaded.add(vault);
            loaded.add(pluginManager.addBuiltIn("PlaceholderAPI", "2.11"));
            if (combatPlugin) {
                JavaPlugin combat = pluginManager.addBuiltIn("OldCombatMechanics", "1.0");
                combat.getConfig().set("sword-blocking.enabled", true);
                loaded.add(combat);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the built-in plug-ins", e);
        }
        for (File file : files) {
            try {
                loaded.add(pluginManager.load(file));
            } catch (Exception | LinkageError e) {
                print("Could not load " + file + ": " + e);
                e.printStackTrace();
            }
        }
        loaded.forEach(pluginManager::enable);
    }

    File getRoot() {
        return root;
    }

    // ---- output

    /** Prints each line to System.out and keeps it for takeOutput; colour codes are stripped. */
    public void print(String text) {
        synchronized (output) {
            for (String line : ChatColor.stripColor(String.valueOf(text)).split("\n", -1)) {
                output.add(line);
                System.out.println(line);
            }
        }
    }

    /** The lines printed since the last call. */
    public List<String> takeOutput() {
        synchronized (output) {
            List<String> lines = List.copyOf(output);
            output.clear();
            return lines;
        }
    }

    // ---- Server

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        String serverPackage = getClass().getPackage().getName();
        return "stand-in " + serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
    }

    @Override
    public boolean getOnlineMode() {
        // Always false in this stub; a real server reports its configured online mode.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public StandInPlayer getPlayer(String name) {
        synchronized (players) {
            // Only the exact name, ignoring case, matches here; Bukkit's getPlayer(String) also
            // falls back to an online player whose name starts with the given text.
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return pluginManager.dispatch(sender, commandLine);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandInInventory(holder, InventoryType.CHEST, size, title);
    }

    @Override
    public Advancement getAdvancement(NamespacedKey key) {
        // Any key gives an advancement here, where Bukkit returns null for a key with no
        // advancement.
        return () -> key;
    }

    // ---- ticks and the console

    /** Runs ticks on the calling thread: each waits for started async tasks, takes queued lines, runs due tasks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && !stopped; i++) {
            scheduler.waitForAsync();
            takeQueuedLines();
            if (!stopped) {
                scheduler.runDueTasks();
            }
        }
    }

    /** Queues a console line for the next tick (console mode). */
    public void queue(String line) {
        queuedLines.add(line);
    }

    private void takeQueuedLines() {
        if (heldTicks > 0) {
            heldTicks--;
            return;
        }
        takingQueuedLines = true;
        try {
            String line;
            while (heldTicks == 0 && !stopped && (line = queuedLines.poll()) != null) {
                console(line);
            }
        } finally {
            takingQueuedLines = false;
        }
    }

    /** wait: a queued line holds the lines after it for the ticks; otherwise the ticks run now. */
    void waitTicks(int ticks) {
        if (takingQueuedLines) {
            heldTicks = ticks;
        } else {
            tick(ticks);
        }
    }

    /** Runs one console line: a verb of the stand-in's console, or else a command run as the console. */
    public void console(String line) {
        console.run(line);
    }

    /** Disables the plug-ins (last first), lets async tasks finish and prints "Server stopped". */
    public void stop() {
        if (stopped) {
            return;
        }
        pluginManager.disableAll();
        scheduler.shutdown();
        stopped = true;
        print("Server stopped");
    }

    public boolean isStopped() {
        return stopped;
    }

    // ---- players

    /** join: the player appears at 0.5 64 0.5 in "world" and PlayerJoinEvent is fired. */
    public StandInPlayer join(String name, boolean op) {
        if (getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(world, 0.5, 64, 0.5));
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** quit: PlayerQuitEvent, then the open menu is closed, then the player is gone. */
    public void quit(StandInPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        synchronized (players) {
            players.remove(player.getName().toLowerCase(Locale.ROOT));
        }
        print(player.getName() + " left the game");
    }

    public StandInEconomy getEconomy() {
        return economy;
    }

    /** money: sets the player's Vault balance. */
    public void setBalance(OfflinePlayer player, double amount) {
        economy.setBalance(player, amount);
    }

    /** give: adds the item to the inventory; what does not fit is dropped at the player's feet. */
    public void give(StandInPlayer player, ItemStack item) {
        print("[" + player.getName() + "] got " + describe(item));
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            world.dropItem(player.getLocation(), leftover);
        }
    }

    /** say: chat, or with a leading slash a command (PlayerCommandPreprocessEvent first). */
    public void say(StandInPlayer player, String text) {
        if (!text.startsWith("/")) {
            print("<" + player.getName() + "> " + text);
            return;
        }
        print(player.getName() + " issued server command: " + text);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            dispatchCommand(player, event.getMessage().substring(1));
        }
    }

    /** tab: prints and returns the completions of a partial command line (leading slash optional). */
    public List<String> tab(StandInPlayer player, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        List<String> completions = pluginManager.tabComplete(player, line);
        print("[" + player.getName() + "] completions: " + String.join(", ", completions));
        return completions;
    }

    // ---- blocks

    /** setblock: sets a block without any event. */
    public void setBlock(int x, int y, int z, Material type) {
        world.getBlockAt(x, y, z).setType(type);
    }

    /** place: sets the block and fires BlockPlaceEvent (cancelled: the old block is back); anvils may fall. */
    public boolean place(StandInPlayer player, int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            print("[" + player.getName() + "] could not place " + type + " at " + x + " " + y + " " + z);
            return false;
        }
        print("[" + player.getName() + "] placed " + type + " at " + x + " " + y + " " + z);
        if (type.name().contains("ANVIL")) {
            world.fallIfUnsupported(block);
        }
        return true;
    }

    /** break: fires BlockBreakEvent, then sets AIR unless it was cancelled. */
    public boolean breakBlock(StandInPlayer player, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        Material type = block.getType();
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] could not break " + type + " at " + x + " " + y + " " + z);
            return false;
        }
        block.setType(Material.AIR);
        print("[" + player.getName() + "] broke " + type + " at " + x + " " + y + " " + z);
        return true;
    }

    /** interact: a left or right click on a block; an uncancelled click on a table or anvil reaches vanilla. */
    public boolean interact(StandInPlayer player, boolean right, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        String type = block.getType().name();
        PlayerInteractEvent event = new PlayerInteractEvent(player,
                right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, heldItem(player), block);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && (type.contains("ENCHANT") || type.contains("ANVIL"))) {
            print("[" + player.getName() + "] uses the vanilla " + type);
        }
        return !event.isCancelled();
    }

    /** use: a right click in the air with the held item. */
    public void use(StandInPlayer player) {
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, heldItem(player), null));
    }

    private static ItemStack heldItem(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    // ---- menus

    /** click: a slot of the open view's top inventory (the menu, or the crafting grid with none open). */
    public boolean click(StandInPlayer player, int slot) {
        return clickSlot(player, true, slot);
    }

    /** click inv: a slot (player-inventory index) of the player's own inventory under the menu. */
    public boolean clickInventory(StandInPlayer player, int slot) {
        return clickSlot(player, false, slot);
    }

    private boolean clickSlot(StandInPlayer player, boolean top, int slot) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = top ? view.getTopInventory() : view.getBottomInventory();
        if (slot < 0 || slot >= clicked.getSize()) {
            throw new IllegalArgumentException("Slot " + slot + " is not one of the " + clicked.getSize() + " slots of "
                    + (top ? "the open view" : "the player's inventory"));
        }
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print("[" + player.getName() + "] clicked slot " + slot);
        }
        return !event.isCancelled();
    }

    /** drag: fires InventoryDragEvent on the open view; prints the drag when it was not cancelled. */
    public boolean drag(StandInPlayer player, int slot) {
        InventoryView view = player.getOpenInventory();
        int size = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        if (slot < 0 || slot >= size) {
            throw new IllegalArgumentException("Slot " + slot + " is not one of the " + size + " slots of the open view");
        }
        InventoryDragEvent event = new InventoryDragEvent(view);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print("[" + player.getName() + "] dragged into slot " + slot);
        }
        return !event.isCancelled();
    }

    /** pickup: fires PlayerPickupItemEvent; unless cancelled the item goes into the inventory. */
    public boolean pickup(StandInPlayer player, ItemStack item) {
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] could not pick up " + describe(item));
            return false;
        }
        print("[" + player.getName() + "] picked up " + describe(item));
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            world.dropItem(player.getLocation(), leftover);
        }
        return true;
    }

    /** show: the open menu's title and slots, the inventory's slots, level, exp and balance. */
    public void show(StandInPlayer player) {
        String prefix = "[" + player.getName() + "] ";
        if (player.hasMenuOpen()) {
            Inventory menu = player.getOpenInventory().getTopInventory();
            print(prefix + "menu: " + menu.getTitle());
            printSlots(prefix + "menu slot ", menu);
        } else {
            print(prefix + "menu: none");
        }
        printSlots(prefix + "inventory slot ", player.getInventory());
        print(prefix + "level " + player.getLevel() + ", exp " + player.getExp() + ", balance "
                + economy.getBalance(player));
    }

    private void printSlots(String prefix, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                print(prefix + slot + ": " + describe(item));
            }
        }
    }

    /** e.g. DIAMOND_SWORD x1 damage 10 enchantments DAMAGE_ALL:2 name "Blade" lore "a" | "b". */
    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(
                item.getType().name() + " x" + item.getAmount() + " damage " + item.getDurability());
        Map<Enchantment, Integer> enchantments = new HashMap<>(item.getEnchantments());
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof EnchantmentStorageMeta book) {
            enchantments.putAll(book.getStoredEnchants());
        }
        if (!enchantments.isEmpty()) {
            text.append(" enchantments ").append(enchantments.entrySet().stream()
                    .map(e -> e.getKey().getName() + ":" + e.getValue()).sorted().collect(Collectors.joining(",")));
        }
        if (meta != null && meta.hasDisplayName()) {
            text.append(" name \"").append(meta.getDisplayName()).append('"');
        }
        List<String> lore = meta == null ? null : meta.getLore();
        if (lore != null && !lore.isEmpty()) {
            text.append(" lore ").append(lore.stream().map(line -> "\"" + line + "\"").collect(Collectors.joining(" | ")));
        }
        return text.toString();
    }
}
