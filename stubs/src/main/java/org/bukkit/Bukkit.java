// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;

import standin.Server;
import standin.ServerInventory;
import standin.ServerMeta;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static String getBukkitVersion() {
        return "1.12.2-R0.1-SNAPSHOT";
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayer(name);
    }

    /**
     * The holder is ignored here, unlike Bukkit, whose inventory keeps it as its holder.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new ServerInventory(size, title, size);
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static ItemFactory getItemFactory() {
        return (first, second) -> ServerMeta.isEmpty(first) && ServerMeta.isEmpty(second) || first != null && first.equals(second);
    }
}
