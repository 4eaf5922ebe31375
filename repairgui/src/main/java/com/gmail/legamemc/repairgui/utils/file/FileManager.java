/*
 * Keeps one YAML file in memory as a FileConfiguration. When the file is missing, the constructor
 * first copies a bundled default out of the plugin jar, then loads it. Callers edit
 * getConfiguration() in place and call save(), which writes to disk and reloads. When legacy is
 * true, the constructor copies the "_LEGACY" resource and renames it to the plain file name.
 */
package com.gmail.legamemc.repairgui.utils.file;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.utils.Logger;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {

    private final File file;
    private FileConfiguration configuration;

    public FileManager(String path, String folder, String fileName, boolean legacy) {
        file = new File(path, fileName + ".yml");
        if (!file.exists()) {
            Logger.info("Creating " + fileName + ".yml...");
            // The false flag keeps saveResource from overwriting an existing file; for example,
            // folder "gui/" and fileName "repair" with legacy copies "gui/repair_LEGACY.yml".
            RepairGui.getInstance().saveResource(
                    folder + fileName + (legacy ? "_LEGACY.yml" : ".yml"),
                    false
            );
            if (legacy) {
                // The legacy resource is saved under its own name and moved to the regular file name
                File newFile = new File(path, fileName + "_LEGACY.yml");
                newFile.renameTo(file);
            }
        }
        configuration = YamlConfiguration.loadConfiguration(file);
        // Load errors are only printed, so a malformed file does not stop construction.
        reloadConfig();
    }

    public FileConfiguration getConfiguration() {
        return configuration;
    }

    public void reloadConfig() {
        try {
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            configuration.save(file);
            // Reloading right after writing makes the in-memory configuration reflect exactly what
            // was written.
            reloadConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads each manager in argument order; with no arguments it does nothing.
     */
    public static void reloadConfigs(FileManager... fileManagers) {
        for (FileManager fileManager : fileManagers) {
            fileManager.reloadConfig();
        }
    }

}
