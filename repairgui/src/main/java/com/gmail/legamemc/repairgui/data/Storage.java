package com.gmail.legamemc.repairgui.data;

import com.gmail.legamemc.repairgui.RepairGui;
import com.gmail.legamemc.repairgui.utils.Utils;
import com.gmail.legamemc.repairgui.utils.file.FileManager;
import com.gmail.legamemc.repairgui.utils.file.FileUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps the placed-anvil locations in memory as strings built by Utils.locationToString and
 * mirrors every change to the "Anvil" list of the data file.
 */
public class Storage {

    private static List<String> anvilsLocation;
    private static BukkitTask task;

    /**
     * Must run before contains, add or remove, which all read the list loaded here. It is a
     * copy-on-write list, so a save can write it while the main thread edits it.
     */
    public static void load (FileManager fileManager) {
        anvilsLocation = new CopyOnWriteArrayList<>(fileManager.getConfiguration().getStringList("Anvil"));
    }

    public static boolean contains (Location location) {
        return anvilsLocation.contains(Utils.locationToString(location));
    }

    public static void add (Location location) {
        anvilsLocation.add(Utils.locationToString(location));
        update(anvilsLocation);
    }

    /**
     * Removes only the first matching entry, so a duplicated location needs one call per copy.
     */
    public static void remove (Location location) {
        anvilsLocation.remove(Utils.locationToString(location));
        update(anvilsLocation);
    }

    /**
     * Returns the live list, so a caller's edit changes what contains sees but is not saved until
     * the next add or remove.
     */
    public static List<String> getAnvilsLocation () {
        return anvilsLocation;
    }

    private static void update (List<String> anvilsLocation) {

        // The save runs off the main thread while the same list can still be edited on the main
        // thread; saves run one at a time, so each writes and reloads the file whole.
        Bukkit.getScheduler().runTaskAsynchronously(RepairGui.getInstance(), () -> {
            FileManager fileManager = FileUtils.getData();
            synchronized (fileManager) {
                FileConfiguration configuration = fileManager.getConfiguration();
                configuration.set("Anvil", anvilsLocation);
                fileManager.save();
            }
        });

    }

}
