// Stands in for ZenleNix's LocationValue.
package dev.zenlenix.runtime;

/** A script's place: a world's name and a position in it. */
public final class LocationValue {

    public final String world;
    public final double x;
    public final double y;
    public final double z;

    public LocationValue(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z + " in " + world;
    }
}
