// Stands in for MythicMobs' MythicMobSpawnEvent.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** A mythic mob has spawned. */
public final class MythicMobSpawnEvent extends Event {

    private final MythicMob mobType;
    private final Entity entity;
    private final double mobLevel;

    /**
     * Unlike MythicMobs' event, this stub declares no handler list for Bukkit to deliver it
     * through.
     */
    public MythicMobSpawnEvent(MythicMob mobType, Entity entity, double mobLevel) {
        this.mobType = mobType;
        this.entity = entity;
        this.mobLevel = mobLevel;
    }

    public MythicMob getMobType() {
        return mobType;
    }

    public Entity getEntity() {
        return entity;
    }

    public double getMobLevel() {
        return mobLevel;
    }
}
