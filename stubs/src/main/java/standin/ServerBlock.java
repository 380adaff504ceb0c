// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class ServerBlock implements Block {

    private final ServerWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;

    ServerBlock(ServerWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        // Unlike Bukkit, this stub prints each type change to the server's output.
        world.server.out.println("block " + x + " " + y + " " + z + " is now " + type);
    }

    public ServerWorld getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
