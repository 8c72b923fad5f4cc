// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.scheduler;

/**
 * Bukkit declares this an interface.
 */
public class BukkitTask {

    final Runnable task;
    /** Ticks between runs; 0 runs once. */
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) {
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }
}
