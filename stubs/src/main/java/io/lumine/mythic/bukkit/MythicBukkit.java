// Stands in for the MythicMobs plug-in: what its mob, skill and item files define, the mobs alive, and its API.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.events.MythicMobSpawnEvent;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** MythicMobs, enabled as a plug-in; {@link #inst()} is null while it is not running. */
public final class MythicBukkit extends JavaPlugin implements Listener {

    private static MythicBukkit running;

    private final Map<String, MythicMob> mobs = new LinkedHashMap<>();
    private final Set<String> skills = new HashSet<>();
    private final Map<String, ItemStack> items = new LinkedHashMap<>();
    private final Map<UUID, ActiveMob> active = new LinkedHashMap<>();
    private final MobManager mobManager = new MobManager();
    private final APIHelper apiHelper = new APIHelper();
    private final ItemManager itemManager = new ItemManager();

    public static MythicBukkit inst() {
        return running;
    }

    @Override
    public void onEnable() {
        running = this;
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        running = null;
    }

    /** What a mob file would say: the mob spawns as that kind of entity. */
    public void addMob(String name, EntityType kind) {
        mobs.put(name, new MythicMob(name, kind));
    }

    public void addSkill(String name) {
        skills.add(name);
    }

    public void addItem(String name, String material, int maxStackSize) {
        items.put(name, new ItemStack(material, 1, maxStackSize));
    }

    public MobManager getMobManager() {
        return mobManager;
    }

    public APIHelper getAPIHelper() {
        return apiHelper;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    /** The server's death of one of its mobs becomes MythicMobs' own death event. */
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        ActiveMob mob = active.get(event.getEntity().getUniqueId());
        if (mob != null) {
            Bukkit.getPluginManager().callEvent(new MythicMobDeathEvent(mobs.get(mob.getMobType()),
                    event.getEntity(), mob.getLevel(), event.getKiller()));
        }
    }

    /** The mobs defined and the mobs alive. */
    public final class MobManager {

        public Optional<MythicMob> getMythicMob(String name) {
            return Optional.ofNullable(mobs.get(name));
        }

        public Collection<String> getMobNames() {
            return mobs.keySet();
        }

        public Collection<ActiveMob> getActiveMobs() {
            return active.values();
        }

        public Optional<ActiveMob> getActiveMob(UUID id) {
            return Optional.ofNullable(active.get(id));
        }
    }

    /** Spawning and casting for other plug-ins. */
    public final class APIHelper {

        /** Spawns the mob's entity, custom-named after it, and calls the spawn event. */
        public Entity spawnMythicMob(MythicMob mob, Location at, int level) {
            Entity made = Bukkit.addEntity(new Entity(mob.getEntityType(), mob.getInternalName(), at));
            active.put(made.getUniqueId(), new ActiveMob(mob.getInternalName(), made, level));
            Bukkit.getPluginManager().callEvent(new MythicMobSpawnEvent(mob, made, level));
            return made;
        }

        /** False for a skill no file defines. */
        public boolean castSkill(Entity caster, String skill) {
            if (!skills.contains(skill)) {
                return false;
            }
            System.out.println(caster.getName() + " casts " + skill);
            return true;
        }
    }

    /** The items defined. */
    public final class ItemManager {

        public Collection<String> getItemNames() {
            return items.keySet();
        }

        public Optional<ItemStack> getItem(String name) {
            return Optional.ofNullable(items.get(name));
        }

        /** A fresh stack of one, or null for an unknown name. */
        public ItemStack getItemStack(String name) {
            ItemStack item = items.get(name);
            return item == null ? null : item.clone();
        }
    }
}
