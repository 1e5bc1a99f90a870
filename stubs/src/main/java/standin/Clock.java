// Stand-in for the server's schedulers: the Bukkit, global region and entity schedulers share one tick clock.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Clock implements BukkitScheduler, GlobalRegionScheduler {
    private final class Task implements ScheduledTask, BukkitTask {
        final Consumer<ScheduledTask> body;
        final Player owner;
        final Runnable retired;
        final long period;
        long due;
        boolean cancelled;

        Task(Consumer<ScheduledTask> body, Player owner, Runnable retired, long delay, long period) {
            // Every task here refuses a delay under one tick, as Paper's region and entity
            // schedulers do. Bukkit's runTaskLater instead accepts a delay of 0 or less and runs
            // the task on the next tick.
            if (delay < 1) throw new IllegalArgumentException("Delay must be at least one tick");
            this.body = body; this.owner = owner; this.retired = retired; this.due = tick + delay; this.period = period;
            tasks.add(this);
        }

        @Override
        public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** Advances one tick and runs the tasks due on it, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due != tick) continue;
            if (task.owner != null && !task.owner.isOnline()) {
                task.cancelled = true;
                if (task.retired != null) task.retired.run();
                continue;
            }
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) task.due += task.period; else task.cancelled = true;
        }
        tasks.removeIf(task -> task.cancelled);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        return new Task(t -> task.run(), null, null, delayTicks, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return new Task(task, null, null, delayTicks, 0);
    }

    /** A scheduler whose tasks retire when the player is offline. */
    public EntityScheduler forEntity(Player player) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return new Task(task, player, retired, 1, 0);
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
                return new Task(task, player, retired, initialDelayTicks, periodTicks);
            }
        };
    }
}
