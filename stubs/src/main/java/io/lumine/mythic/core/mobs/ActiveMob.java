// Stands in for MythicMobs' ActiveMob.
package io.lumine.mythic.core.mobs;

import java.util.UUID;

import org.bukkit.entity.Entity;

/** A mythic mob alive in a world: its entity, its mob type and its level. */
public final class ActiveMob {

    private final String mobType;
    private final Entity entity;
    private double level;

    public ActiveMob(String mobType, Entity entity, double level) {
        this.mobType = mobType;
        this.entity = entity;
        this.level = level;
    }

    public String getMobType() {
        return mobType;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public UUID getUniqueId() {
        return entity.getUniqueId();
    }

    public Entity getEntity() {
        return entity;
    }

    /** The mob's skills would react to the signal; here a line says it came. */
    public void signalMob(Entity from, String signal) {
        System.out.println(mobType + " got the signal '" + signal + "' from " + from.getName());
    }
}
