// Part of the stand-in game server: reads one console line and calls the host method of its verb.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

final class StandInConsole {
    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** A line that can't be read prints why and changes nothing; a line that is no verb is a console command. */
    void run(String line) {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.trim().split("\\s+");
        try {
            // These verbs are handled here before any command dispatch, so vanilla syntax doesn't
            // reach them: give takes a player, a MATERIAL and optional extras rather than targets
            // and an item id, and say needs a player before its text, where vanilla's say
            // broadcasts its whole message.
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "join" -> {
                    expect(words, 2, 3, "join <player> [op]");
                    if (words.length == 3 && !words[2].equalsIgnoreCase("op")) {
                        throw usage("join <player> [op]");
                    }
                    server.join(words[1], words.length == 3);
                }
                case "quit" -> {
                    expect(words, 2, 2, "quit <player>");
                    server.quit(player(words[1]));
                }
                case "perm" -> {
                    expect(words, 3, 4, "perm <player> <node> [false]");
                    boolean value = words.length == 3 || bool(words[3], "true", "false", "perm <player> <node> [false]");
                    player(words[1]).setPermission(words[2], value);
                }
                case "money" -> {
                    expect(words, 3, 3, "money <player> <amount>");
                    double amount = number(words[2], "money <player> <amount>");
                    server.setBalance(player(words[1]), amount);
                }
                case "level" -> {
                    expect(words, 3, 3, "level <player> <n>");
                    int level = integer(words[2], "level <player> <n>");
                    player(words[1]).setLevel(level);
                }
                case "give" -> give(words);
                case "hold" -> {
                    expect(words, 3, 3, "hold <player> <hotbar slot 0-8>");
                    int slot = integer(words[2], "hold <player> <hotbar slot 0-8>");
                    player(words[1]).getInventory().setHeldItemSlot(slot);
                }
                case "offhand" -> {
                    expect(words, 3, 3, "offhand <player> <MATERIAL>");
                    Material type = material(words[2]);
                    player(words[1]).getInventory().setItem(40, new ItemStack(type));
                }
                case "sneak" -> {
                    expect(words, 3, 3, "sneak <player> on|off");
                    boolean on = bool(words[2], "on", "off", "sneak <player> on|off");
                    player(words[1]).setSneaking(on);
                }
                case "block" -> {
                    expect(words, 3, 3, "block <player> on|off");
                    boolean on = bool(words[2], "on", "off", "block <player> on|off");
                    player(words[1]).setBlocking(on);
                }
                case "say" -> {
                    String[] parts = line.trim().split("\\s+", 3);
                    expect(parts, 3, 3, "say <player> <text>");
                    server.say(player(parts[1]), parts[2]);
                }
                case "tab" -> {
                    // The partial line keeps its trailing space: "enchantgui enable " completes a new argument.
                    String[] parts = line.stripLeading().split(" +", 3);
                    expect(parts, 3, 3, "tab <player> <partial command line>");
                    server.tab(player(parts[1]), parts[2]);
                }
                case "setblock" -> {
                    expect(words, 5, 5, "setblock <x> <y> <z> <MATERIAL>");
                    int[] at = coordinates(words, 1, "setblock <x> <y> <z> <MATERIAL>");
                    server.setBlock(at[0], at[1], at[2], material(words[4]));
                }
                case "place" -> {
                    expect(words, 6, 6, "place <player> <x> <y> <z> <MATERIAL>");
                    int[] at = coordinates(words, 2, "place <player> <x> <y> <z> <MATERIAL>");
                    Material type = material(words[5]);
                    server.place(player(words[1]), at[0], at[1], at[2], type);
                }
                case "break" -> {
                    expect(words, 5, 5, "break <player> <x> <y> <z>");
                    int[] at = coordinates(words, 2, "break <player> <x> <y> <z>");
                    server.breakBlock(player(words[1]), at[0], at[1], at[2]);
                }
                case "interact" -> {
                    expect(words, 6, 6, "interact <player> left|right <x> <y> <z>");
                    boolean right = bool(words[2], "right", "left", "interact <player> left|right <x> <y> <z>");
                    int[] at = coordinates(words, 3, "interact <player> left|right <x> <y> <z>");
                    server.interact(player(words[1]), right, at[0], at[1], at[2]);
                }
                case "use" -> {
                    expect(words, 2, 2, "use <player>");
                    server.use(player(words[1]));
                }
                case "click" -> {
                    expect(words, 3, 4, "click <player> [inv] <slot>");
                    if (words.length == 4 && !words[2].equalsIgnoreCase("inv")) {
                        throw usage("click <player> [inv] <slot>");
                    }
                    int slot = integer(words[words.length - 1], "click <player> [inv] <slot>");
                    if (words.length == 4) {
                        server.clickInventory(player(words[1]), slot);
                    } else {
                        server.click(player(words[1]), slot);
                    }
                }
                case "drag" -> {
                    expect(words, 3, 3, "drag <player> <slot>");
                    int slot = integer(words[2], "drag <player> <slot>");
                    server.drag(player(words[1]), slot);
                }
                case "pickup" -> {
                    expect(words, 3, 4, "pickup <player> <MATERIAL> [amount]");
                    Material type = material(words[2]);
                    int amount = words.length == 4 ? positive(words[3], "pickup <player> <MATERIAL> [amount]") : 1;
                    server.pickup(player(words[1]), new ItemStack(type, amount));
                }
                case "close" -> {
                    expect(words, 2, 2, "close <player>");
                    player(words[1]).closeInventory();
                }
                case "show" -> {
                    expect(words, 2, 2, "show <player>");
                    server.show(player(words[1]));
                }
                case "wait" -> {
                    expect(words, 2, 2, "wait <ticks>");
                    int ticks = integer(words[1], "wait <ticks>");
                    if (ticks < 0) {
                        throw usage("wait <ticks>");
                    }
                    server.waitTicks(ticks);
                }
                case "stop" -> {
                    expect(words, 1, 1, "stop");
                    server.stop();
                }
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        } catch (RuntimeException e) {
            server.print("Error in \"" + line.trim() + "\": " + e);
            e.printStackTrace();
        }
    }

    /** give &lt;player&gt; &lt;MATERIAL&gt; [amount] [damage] [ENCHANTMENT:level]... */
    private void give(String[] words) {
        String usage = "give <player> <MATERIAL> [amount] [damage] [ENCHANTMENT:level]...";
        if (words.length < 3) {
            throw usage(usage);
        }
        StandInPlayer player = player(words[1]);
        Material type = material(words[2]);
        int next = 3;
        int amount = 1;
        int damage = 0;
        if (next < words.length && !words[next].contains(":")) {
            amount = positive(words[next++], usage);
        }
        if (next < words.length && !words[next].contains(":")) {
            damage = integer(words[next++], usage);
            if (damage < 0 || damage > Short.MAX_VALUE) {
                throw usage(usage);
            }
        }
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        for (; next < words.length; next++) {
            String[] pair = words[next].split(":");
            if (pair.length != 2) {
                throw usage(usage);
            }
            Enchantment enchantment = Enchantment.getByName(pair[0].toUpperCase(Locale.ROOT));
            if (enchantment == null) {
                throw new IllegalArgumentException("Unknown enchantment " + pair[0]);
            }
            enchantments.put(enchantment, positive(pair[1], usage));
        }
        ItemStack item = new ItemStack(type, amount);
        item.setDurability((short) damage);
        enchantments.forEach(item::addUnsafeEnchantment);
        server.give(player, item);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static Material material(String name) {
        Material type = Material.matchMaterial(name);
        if (type == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return type;
    }

    private static void expect(String[] words, int min, int max, String usage) {
        if (words.length < min || words.length > max) {
            throw usage(usage);
        }
    }

    private static IllegalArgumentException usage(String usage) {
        return new IllegalArgumentException("Usage: " + usage);
    }

    private static boolean bool(String word, String yes, String no, String usage) {
        if (word.equalsIgnoreCase(yes)) {
            return true;
        }
        if (word.equalsIgnoreCase(no)) {
            return false;
        }
        throw usage(usage);
    }

    private static int integer(String word, String usage) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw usage(usage);
        }
    }

    private static int positive(String word, String usage) {
        int value = integer(word, usage);
        if (value < 1) {
            throw usage(usage);
        }
        return value;
    }

    private static double number(String word, String usage) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw usage(usage);
        }
    }

    private static int[] coordinates(String[] words, int from, String usage) {
        return new int[] {integer(words[from], usage), integer(words[from + 1], usage), integer(words[from + 2], usage)};
    }
}
