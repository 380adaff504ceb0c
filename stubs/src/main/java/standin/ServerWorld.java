// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The world "world": its blocks by x y z, AIR until set. */
public class ServerWorld implements World {

    final Server server;
    private final Map<String, ServerBlock> blocks = new HashMap<>();

    ServerWorld(Server server) {
        this.server = server;
    }

    public String getName() {
        return "world";
    }

    public ServerBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new ServerBlock(this, x, y, z));
    }

    public Item dropItem(Location location, ItemStack item) {
        ItemStack dropped = item.clone();
        // Only printed; Spigot spawns an item entity in the world.
        server.out.println("dropped " + dropped + " at " + location);
        return new Item() {
            public ItemStack getItemStack() {
                return dropped;
            }

            public World getWorld() {
                return ServerWorld.this;
            }

            public Location getLocation() {
                return location;
            }
        };
    }
}
