// Stands in for the server's Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

/** An online player. */
public final class Player extends Entity {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    /**
     * Bukkit's Player is an interface; this stub builds players directly.
     */
    public Player(String name, Location location) {
        super(EntityType.PLAYER, null, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
