// Stands in for the server's EventPriority.
package org.bukkit.event;

/** When a handler runs; MONITOR only watches the outcome. */
public enum EventPriority {
    NORMAL, MONITOR
}
