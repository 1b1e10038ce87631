// Stands in for the server's Event.
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners that take it. */
public abstract class Event {
}
