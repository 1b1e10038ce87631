// Stands in for the server's Listener.
package org.bukkit.event;

/** A holder of {@link EventHandler} methods. */
public interface Listener {
}
