// Stands in for the server's PluginManager.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The enabled plug-ins and their event handlers. */
public final class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {}

    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(JavaPlugin plugin) {
        enabled.add(plugin);
        plugin.onEnable();
    }

    /** Calls onDisable, then drops the plug-in's handlers and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            handlers.removeIf(handler -> handler.plugin == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }

    /** Disables every plug-in, the last enabled first, as a stopping server does. */
    public void disablePlugins() {
        while (!enabled.isEmpty()) {
            disablePlugin(enabled.get(enabled.size() - 1));
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Hands the event to each handler whose parameter takes it. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException failed) {
                    throw new IllegalStateException(failed.getCause());
                }
            }
        }
    }
}
