// Part of the stand-in game server: the options of a configuration file (copy defaults, header).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private boolean copyDefaults;
    private String header;

    YamlConfigurationOptions() {
    }

    /**
     * Public in Bukkit, like header(); package-private here.
     */
    boolean copyDefaults() {
        return copyDefaults;
    }

    /** With true, the defaults count as content: getKeys lists them and saving writes them. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    String header() {
        return header;
    }

    /** Text written as '# ' comment lines at the top of the saved file. */
    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
