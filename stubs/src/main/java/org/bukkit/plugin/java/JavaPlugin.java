// Part of the stand-in game server: the base class of a plug-in loaded from a jar or a classes directory.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    /** What the plug-in being made gets, set while its constructor (and its field initialisers) run. */
    private record Loading(PluginDescriptionFile description, File dataFolder, File source) {
    }

    private static Loading loading;

    private final PluginDescriptionFile description;
    private final File dataFolder;
    /** The plug-in's jar or classes directory; null for a plug-in the server made in code. */
    private final File source;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;
    private volatile boolean enabled;

    protected JavaPlugin() {
        if (loading == null) {
            throw new IllegalStateException(getClass().getName() + " can only be made by the server");
        }
        description = loading.description();
        dataFolder = loading.dataFolder();
        source = loading.source();
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Bukkit.getServer().getConsoleSender().sendMessage(
                        "[" + getName() + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        description.getCommands().forEach((name, properties) -> {
            Object usage = properties.get("usage");
            Object aliases = properties.get("aliases");
            List<String> aliasList = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases));
            commands.put(name.toLowerCase(Locale.ROOT),
                    new PluginCommand(name, usage == null ? "" : String.valueOf(usage), aliasList, this));
        });
    }

    /** Makes a plug-in whose description and data folder are ready while its fields are initialised. */
    public static synchronized <T extends JavaPlugin> T instantiate(Class<T> type, PluginDescriptionFile description,
                                                                    File dataFolder, File source)
            throws ReflectiveOperationException {
        loading = new Loading(description, dataFolder, source);
        try {
            return type.getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Enabling marks the plug-in enabled, then runs onEnable; disabling runs onDisable, then marks it. */
    public final void setEnabled(boolean enable) {
        if (enable == enabled) {
            return;
        }
        if (enable) {
            enabled = true;
            onEnable();
        } else {
            // isEnabled() stays true while onDisable runs. Bukkit sets it false first.
            try {
                onDisable();
            } finally {
                enabled = false;
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    /** The command declared in plugin.yml under this name, or null. */
    public PluginCommand getCommand(String name) {
        // Only the declared name matches here. Bukkit's lookup through the server also finds
        // aliases.
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A resource of the plug-in's own jar or directory, or null when it has none by that name. */
    public InputStream getResource(String name) {
        if (source == null) {
            return null;
        }
        try {
            if (source.isDirectory()) {
                File file = new File(source, name);
                return file.isFile() ? new FileInputStream(file) : null;
            }
            try (JarFile jar = new JarFile(source)) {
                JarEntry entry = jar.getJarEntry(name);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource into the data folder; an existing file stays unless replace is set. */
    public void saveResource(String path, boolean replace) {
        String resourcePath = path.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in "
                    + getName());
        }
        File out = new File(dataFolder, resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                // Silent here. Bukkit logs a warning when the file already exists.
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }

    /** config.yml of the data folder, with the bundled config.yml as its defaults. */
    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        FileConfiguration fresh = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            try (Reader reader = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
                fresh.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                logger.severe("Could not read the bundled config.yml: " + e);
            }
        }
        config = fresh;
    }

    /** Writes the bundled config.yml only when the data folder has none. */
    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }
}
