// Part of the stand-in game server: sync tasks run on ticks, async tasks on a small pool the next tick waits for.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> started = new ArrayList<>();
    /**
     * Bukkit runs async tasks on an unbounded pool and its ticks never wait for them; here at most
     * four run at once and each tick waits.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                server.print("A task of " + plugin.getName() + " failed: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // CraftBukkit repeats a timer with period 0 every tick; here period 0 runs the task only
        // once.
        return schedule(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        requireEnabled(plugin);
        Task async = new Task(plugin, task, currentTick, 0);
        synchronized (started) {
            started.add(pool.submit(async::run));
        }
        return async;
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        requireEnabled(plugin);
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    private static void requireEnabled(Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException for a disabled plug-in.
            throw new IllegalStateException(plugin.getName() + " is disabled and cannot schedule tasks");
        }
    }

    /** Blocks until every async task started so far has finished. */
    void waitForAsync() {
        List<Future<?>> running;
        synchronized (started) {
            running = new ArrayList<>(started);
            started.clear();
        }
        for (Future<?> future : running) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /** Advances one tick and runs the sync tasks due by then, in the order they fell due. */
    void runDueTasks() {
        long tick = ++currentTick;
        List<Task> due;
        synchronized (tasks) {
            due = tasks.stream().filter(t -> t.nextRun <= tick).sorted(Comparator.comparingLong(t -> t.nextRun))
                    .toList();
        }
        for (Task task : due) {
            task.run();
            if (task.period > 0) {
                task.nextRun = tick + task.period;
            } else {
                task.cancelled = true;
            }
        }
        synchronized (tasks) {
            tasks.removeIf(t -> t.cancelled);
        }
    }

    void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            // Only sync tasks are dropped, so async tasks already submitted still run; Bukkit
            // cancels a plug-in's pending async tasks as well.
            tasks.removeIf(t -> t.plugin == plugin);
        }
    }

    /** Lets the async tasks already started finish, then stops the pool. */
    void shutdown() {
        waitForAsync();
        pool.shutdown();
    }
}
