// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String toString() {
        // Bukkit prints a Location{world=...} form instead.
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
