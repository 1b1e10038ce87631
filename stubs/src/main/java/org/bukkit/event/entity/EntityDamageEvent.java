// Stands in for the server's EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An entity is hurt. */
public class EntityDamageEvent extends Event {

    /** What dealt the damage. */
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE
    }

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    /**
     * Returns the raw damage, unlike Bukkit, where armour and other modifiers reduce it.
     */
    public double getFinalDamage() {
        return damage;
    }
}
