// Stands in for the server's EntityDeathEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An entity dies; the killer is the player who dealt the last blow, or null. */
public final class EntityDeathEvent extends Event {

    private final Entity entity;
    private final Player killer;

    public EntityDeathEvent(Entity entity, Player killer) {
        this.entity = entity;
        this.killer = killer;
    }

    public Entity getEntity() {
        return entity;
    }

    public Player getKiller() {
        return killer;
    }
}
