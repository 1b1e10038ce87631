// Stands in for the server's Bukkit: the running server's worlds, entities, plug-ins and tasks.
package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server, reached statically as plug-ins reach it. */
public final class Bukkit {

    private static final Map<String, World> worlds = new HashMap<>();
    private static final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {}

    /** Stops the server, disabling its plug-ins, and starts an empty one. */
    public static void reset() {
        pluginManager.disablePlugins();
        worlds.clear();
        entities.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    /** The world of that name, which comes into being when first named. */
    public static World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Any entity of any world, players too; null once it is removed. */
    public static Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public static Collection<Entity> getEntities() {
        return entities.values();
    }

    /** Puts an entity into the world at its location. */
    public static <T extends Entity> T addEntity(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    public static void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    public static Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    public static List<Player> getOnlinePlayers() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }
}
