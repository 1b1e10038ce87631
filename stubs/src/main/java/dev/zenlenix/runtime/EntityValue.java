// Stands in for ZenleNix's EntityValue.
package dev.zenlenix.runtime;

import java.util.UUID;

/** A script's handle on an entity; the name may be null. */
public final class EntityValue {

    public final UUID id;
    public final String type;
    public final String name;

    public EntityValue(UUID id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return (name == null ? type : name + " the " + type) + " #" + id.toString().substring(0, 8);
    }
}
