// Stands in for the server's World.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** A loaded world, known by its name. */
public final class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The stack lands on the ground there; a line says so, as nothing else shows it. */
    public void dropItemNaturally(Location at, ItemStack stack) {
        System.out.println(name + ": " + stack + " dropped at " + at);
    }
}
