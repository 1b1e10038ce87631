// Stands in for the server's Projectile.
package org.bukkit.entity;

/** A shot, such as an arrow, leaving its shooter. */
public final class Projectile extends Entity {

    private final Entity shooter;

    public Projectile(EntityType type, Entity shooter) {
        super(type, null, shooter.getLocation());
        this.shooter = shooter;
    }

    /** Wider than Entity, as on the server, where not only entities shoot. */
    public Object getShooter() {
        return shooter;
    }
}
