// Stands in for the server's BukkitScheduler.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks waiting for the next tick, each with the plug-in that asked for it. */
public final class BukkitScheduler {

    private final Map<Runnable, JavaPlugin> pending = new LinkedHashMap<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        pending.put(task, plugin);
    }

    public void cancelTasks(JavaPlugin plugin) {
        pending.values().removeIf(owner -> owner == plugin);
    }

    /** One tick of the server: runs the tasks asked for before it. */
    public void tick() {
        Map<Runnable, JavaPlugin> due = new LinkedHashMap<>(pending);
        pending.clear();
        due.keySet().forEach(Runnable::run);
    }
}
