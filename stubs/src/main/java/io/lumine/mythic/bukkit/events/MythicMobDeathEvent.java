// Stands in for MythicMobs' MythicMobDeathEvent.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** A mythic mob has died; the killer is null when no player killed it. */
public final class MythicMobDeathEvent extends Event {

    private final MythicMob mobType;
    private final Entity entity;
    private final double mobLevel;
    private final Entity killer;

    public MythicMobDeathEvent(MythicMob mobType, Entity entity, double mobLevel, Entity killer) {
        this.mobType = mobType;
        this.entity = entity;
        this.mobLevel = mobLevel;
        this.killer = killer;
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

    public Entity getKiller() {
        return killer;
    }
}
