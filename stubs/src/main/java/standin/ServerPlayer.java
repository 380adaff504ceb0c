// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player standing at 0 64 0 in "world", holding permissions only while op. */
public class ServerPlayer implements Player {

    private final Server server;
    final String name;
    final PlayerInventory inventory;
    boolean op;
    boolean sneaking;
    GameMode gameMode = GameMode.SURVIVAL;
    ItemStack cursor;
    InventoryView view;

    ServerPlayer(Server server, String name) {
        this.server = server;
        this.name = name;
        this.inventory = new ServerInventory.PlayerSlots(name);
    }

    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        // Every permission follows op alone here, unlike Bukkit, which checks the player's
        // permission attachments and defaults.
        return op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        // No open event is fired in this stub, unlike Bukkit; only closing a view fires an event.
        closeInventory();
        view = new InventoryView() {
            public Inventory getTopInventory() {
                return top;
            }

            public Inventory getBottomInventory() {
                return inventory;
            }
        };
        server.out.println(name + " sees " + top.getName());
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            server.call(new InventoryCloseEvent(view.getTopInventory(), this));
            view = null;
            server.out.println(name + " closed the inventory");
        }
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public World getWorld() {
        return server.world;
    }

    public Location getLocation() {
        return new Location(server.world, 0, 64, 0);
    }
}
