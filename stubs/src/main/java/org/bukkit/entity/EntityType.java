// Stands in for the server's EntityType.
package org.bukkit.entity;

/** The kinds of entity. */
public enum EntityType {
    PLAYER, ARROW, ZOMBIE, SKELETON
}
