// Part of the stand-in game server: a plug-in's plugin.yml (name, main, version, commands).
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();

    /** Takes plugin.yml as snakeyaml reads it; other keys (softdepend, ...) are ignored. */
    public PluginDescriptionFile(Map<?, ?> yaml) {
        // A missing key gives the string "null". Bukkit refuses such a file.
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, properties) ->
                    commands.put(String.valueOf(command), properties instanceof Map<?, ?> m ? m : Map.of()));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Command name to its properties (usage, aliases, ...), in plugin.yml order. */
    public Map<String, Map<?, ?>> getCommands() {
        return commands;
    }
}
