// Part of the stand-in game server: a configuration kept as YAML, parsed and written by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** The file's configuration; a missing or unreadable file gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException e) {
            // A file that isn't there yet reads as empty.
        } catch (IOException | InvalidConfigurationException e) {
            // The failure is printed to standard error, where Bukkit logs it at SEVERE on the
            // server's logger.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Reads the reader to its end and closes it; unreadable text gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = reader) {
            StringWriter text = new StringWriter();
            in.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setSplitLines(false);
        LoaderOptions loader = new LoaderOptions();
        // A SafeConstructor and a plain Representer are used, so a map with a "==" key loads as a
        // section and serializable objects aren't written in their "==" form, unlike Bukkit's YAML
        // constructor and representer, which convert ConfigurationSerializable objects both ways.
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    @Override
    String saveToString() {
        StringBuilder out = new StringBuilder();
        String header = options().header();
        if (header != null) {
            for (String line : header.split("\n", -1)) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = values(options().copyDefaults());
        return values.isEmpty() ? out.toString() : out.append(yaml().dump(values)).toString();
    }

    /** Numeric keys become String keys; leading comment lines become the header. */
    @Override
    void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("The top level of the YAML is not a map", null);
        }
        getKeys(false).forEach(key -> set(key, null));
        if (data != null) {
            ((Map<?, ?>) data).forEach((key, value) -> set(String.valueOf(key), value));
        }
        List<String> header = new ArrayList<>();
        for (String line : contents.split("\r?\n", -1)) {
            if (!line.startsWith("#")) {
                break;
            }
            header.add(line.startsWith("# ") ? line.substring(2) : line.substring(1));
        }
        if (!header.isEmpty()) {
            options().header(String.join("\n", header));
        }
    }
}
