// Stand-in for the server's scheduler: sync tasks run on the tick that is due; async ones run on
// threads of their own, started on their tick, and the tick waits for them. Safe from any thread.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Queues tasks in a map keyed by creation order, and tick() runs each due sync task inline and
 * hands each due async one to a thread pool. It then blocks until the async ones finish, unlike
 * Bukkit, whose async tasks never hold up the main tick.
 */
public class TickScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        final boolean async;
        long nextTick;

        Task(int id, Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.async = async;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }
    }

    private final Map<Integer, Task> tasks = new TreeMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private long currentTick;
    private int nextId = 1;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean isAsync) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, delay, period, isAsync);
        tasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1 here, so the task repeats every tick, while Bukkit turns a
        // period below -1 into -1 and runs the task once.
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(t -> t.plugin == plugin);
    }

    @Override
    public synchronized boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }

    /** One server tick: runs the due tasks in the order they were made. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks.values()) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.nextTick += task.period;
                    }
                }
            }
            due.stream().filter(t -> t.period <= 0).forEach(t -> tasks.remove(t.id));
        }
        List<Future<?>> running = new ArrayList<>();
        for (Task task : due) {
            if (task.async) {
                running.add(async.submit(task::run));
            } else if (task.period <= 0 || isQueued(task.id)) {
                task.run();
            }
        }
        for (Future<?> future : running) {
            try {
                future.get();
            } catch (Exception e) {
                Bukkit.getLogger().log(Level.WARNING, "Async task failed", e);
            }
        }
    }

    public void shutdown() {
        async.shutdownNow();
    }
}
