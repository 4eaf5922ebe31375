// Part of the stand-in game server: a plug-in as other code sees it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    /** plugins/&lt;name&gt; under the server's directory. */
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    FileConfiguration getConfig();
}
