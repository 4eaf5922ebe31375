// Part of the stand-in game server: a scheduled task.
package org.bukkit.scheduler;

/**
 * Bukkit's also has getTaskId and isCancelled.
 */
public interface BukkitTask {
    /** Stops the task from running again. */
    void cancel();
}
