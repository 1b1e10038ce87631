// Stands in for the server's Entity.
package org.bukkit.entity;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;

/** Something in a world with health, which blows take away. */
public class Entity {

    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private final String customName;
    private Location location;
    private double health = 20;
    private boolean dead;

    public Entity(EntityType type, String customName, Location location) {
        this.type = type;
        this.customName = customName;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public String getCustomName() {
        return customName;
    }

    /** The custom name, else the kind. */
    public String getName() {
        return customName != null ? customName : type.name().toLowerCase(Locale.ROOT);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location to) {
        location = to;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public void remove() {
        dead = true;
        Bukkit.removeEntity(this);
    }

    /**
     * A blow from {@code by}: the damage event's final damage comes off the health, and at none
     * left the entity dies, killed by the player whose blow or arrow it was.
     */
    public void damage(double amount, Entity by) {
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(by, this,
                by instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(hit);
        health -= hit.getFinalDamage();
        if (health <= 0) {
            dead = true;
            Object killer = by instanceof Projectile shot ? shot.getShooter() : by;
            Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, killer instanceof Player player ? player : null));
        }
    }
}
