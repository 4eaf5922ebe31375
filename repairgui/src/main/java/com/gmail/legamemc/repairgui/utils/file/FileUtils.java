/*
 * Holds the plugin's three shared FileManager instances in static fields. Each getter returns null
 * until loadCustomConfigs has run, so that call must come first.
 */
package com.gmail.legamemc.repairgui.utils.file;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.data.Storage;

import java.io.File;

public class FileUtils {

    private static FileManager repairGuiFile;
    private static FileManager multiRepairGuiFile;
    private static FileManager data;

    public static void loadCustomConfigs(RepairGui plugin, boolean useLegacy) {
        // Both GUI files sit in a "gui" subfolder and follow the legacy flag, while the data file
        // never does.
        repairGuiFile = new FileManager(plugin.getDataFolder().getPath() + File.separator + "gui", "gui/", "repair", useLegacy);
        multiRepairGuiFile = new FileManager(plugin.getDataFolder().getPath() + File.separator + "gui", "gui/", "multirepair", useLegacy);
        data = new FileManager(plugin.getDataFolder().getPath(), "", "data", false);
    }

    public static FileManager getRepairGuiFile() {
        return repairGuiFile;
    }

    public static FileManager getMultiRepairGuiFile() {
        return multiRepairGuiFile;
    }

    public static FileManager getData() {
        return data;
    }

    public static void reloadConfigs() {
        FileManager.reloadConfigs(repairGuiFile, multiRepairGuiFile, data);
        // Storage is rebuilt only after data has been reloaded from disk, so it reads the current
        // file contents.
        Storage.load(data);
    }

}
