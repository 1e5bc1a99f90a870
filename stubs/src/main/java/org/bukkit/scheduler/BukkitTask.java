// Stand-in for the Paper API: a task on the main-thread scheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
