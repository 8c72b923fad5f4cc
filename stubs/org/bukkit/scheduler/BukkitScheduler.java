// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks as the server's ticks advance: the tasks due on a tick run in the order they were made. */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The plugin argument is ignored; Bukkit rejects a null or disabled plugin.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    // --- the server's side ---

    /** One tick: runs each task that is due; a task made during the tick runs on a later one. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            if (task.period == 0) task.cancel();
            task.nextRun += task.period;
            task.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
