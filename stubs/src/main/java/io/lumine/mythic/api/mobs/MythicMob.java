// Stands in for MythicMobs' MythicMob.
package io.lumine.mythic.api.mobs;

import org.bukkit.entity.EntityType;

/** A mob that MythicMobs' files define, and the kind of entity it spawns as. */
public final class MythicMob {

    private final String internalName;
    private final EntityType entityType;

    public MythicMob(String internalName, EntityType entityType) {
        this.internalName = internalName;
        this.entityType = entityType;
    }

    public String getInternalName() {
        return internalName;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
