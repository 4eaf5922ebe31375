// Part of the stand-in game server: runs plug-in tasks on server ticks (sync) or on a small pool (async).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Unlike here, Bukkit's async tasks never hold up a tick.
 */
public interface BukkitScheduler {
    /** Runs on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs after the delay in ticks (0 and 1 both mean the next tick). */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs after the delay, then every period ticks until cancelled. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs now on a pool thread; the next tick waits for it. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
