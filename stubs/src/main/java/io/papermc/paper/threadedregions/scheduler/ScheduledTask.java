// Stand-in for the Paper API: a task on one of the region schedulers.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
