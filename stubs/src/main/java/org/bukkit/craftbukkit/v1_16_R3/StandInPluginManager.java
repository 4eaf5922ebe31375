// Part of the stand-in game server: loads and enables plug-ins, runs events through their listeners, dispatches commands.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /** A plug-in the server makes in code (Vault, PlaceholderAPI, OldCombatMechanics); it has no jar. */
    public static class BuiltInPlugin extends JavaPlugin {
    }

    JavaPlugin addBuiltIn(String name, String version) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(
                Map.of("name", name, "version", version, "main", BuiltInPlugin.class.getName()));
        return add(JavaPlugin.instantiate(BuiltInPlugin.class, description, dataFolder(name), null));
    }

    /** Loads a plug-in from a jar or a classes directory holding plugin.yml. */
    JavaPlugin load(File file) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(readPluginYml(file));
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        JavaPlugin plugin = add(JavaPlugin.instantiate(main, description, dataFolder(description.getName()), file));
        loaders.add(loader);
        return plugin;
    }

    /** A plug-in's class loader that also finds the classes of the other loaded plug-ins. */
    private class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL url) {
            super(new URL[] {url}, StandInServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    try {
                        if (other != this) {
                            return other.findOwnClass(name);
                        }
                    } catch (ClassNotFoundException notThere) {
                        // Try the next plug-in.
                    }
                }
                throw e;
            }
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    private static Map<?, ?> readPluginYml(File file) throws IOException {
        // Bukkit loads plug-ins only from jar files; a classes directory holding plugin.yml is
        // accepted only by this stub.
        if (file.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                return new Yaml().load(in);
            }
        }
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new IOException(file + " holds no plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return new Yaml().load(in);
            }
        }
    }

    private File dataFolder(String name) {
        return new File(new File(server.getRoot(), "plugins"), name);
    }

    private JavaPlugin add(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            // Only the plain name and aliases are registered, and the first plug-in to claim one
            // keeps it; Bukkit also registers a fallback label of the form pluginname:command.
            commands.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
            for (String alias : command.getAliases()) {
                commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            }
        }
        return plugin;
    }

    /** Prints "[Name] Enabling Name vVersion" and runs onEnable; a plug-in whose onEnable fails is disabled. */
    void enable(JavaPlugin plugin) {
        server.print("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            server.print("Error occurred while enabling " + plugin.getName() + ": " + e);
            e.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /** Disables every plug-in, the last enabled first. */
    void disableAll() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            disablePlugin(all.get(i));
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin javaPlugin) || !javaPlugin.isEnabled()) {
            return;
        }
        server.print("[" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            javaPlugin.setEnabled(false);
        } catch (Throwable e) {
            server.print("Error occurred while disabling " + plugin.getName() + ": " + e);
            e.printStackTrace();
        }
        HandlerList.unregisterAll(plugin);
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        // A null name gives null here; Bukkit's manager fails on null and also turns spaces in the
        // name into underscores before looking it up.
        return name == null ? null : plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
            throw new IllegalStateException(plugin.getName() + " is disabled and cannot register listeners");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlerList(method.getParameterTypes()[0]).register(
                    new HandlerList.Registration(plugin, listener, method, handler.priority(), handler.ignoreCancelled()));
        }
    }

    /** The handler list from the static getHandlerList() of the event class or the nearest superclass having one. */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method getter = type.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the handler list of " + type.getName(), e);
            }
        }
        // Bukkit reports an event class without a static getHandlerList() with
        // IllegalPluginAccessException.
        throw new IllegalStateException(eventClass.getName() + " has no static getHandlerList()");
    }

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit, there is no check that asynchronous events are fired off the main thread
        // and synchronous ones on it.
        for (HandlerList.Registration registration : event.getHandlers().getRegistrations()) {
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("Could not pass " + event.getClass().getSimpleName() + " to "
                        + registration.plugin().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs "label args..." as the sender; false when no command has that name or alias. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            server.print("Command /" + commandLine + " failed: " + e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Completions of a partial command line: command names for the first word, then the command's completer,
     * or online player names matching the last word when it has none to give.
     */
    List<String> tabComplete(CommandSender sender, String partialLine) {
        String[] words = partialLine.split(" ", -1);
        String first = words[0].toLowerCase(Locale.ROOT);
        if (words.length == 1) {
            // Bukkit offers only the commands the sender has permission for; here every registered
            // name and alias is offered.
            return commands.keySet().stream().filter(name -> name.startsWith(first)).sorted().toList();
        }
        PluginCommand command = commands.get(first);
        if (command == null) {
            return List.of();
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> completions = command.tabComplete(sender, words[0], args);
        if (completions != null) {
            return completions;
        }
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        // Bukkit's default player-name completion also skips players the sender cannot see and
        // sorts the names case-insensitively.
        return server.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }
}
