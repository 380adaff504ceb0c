// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event implements Cancellable {

    private final Inventory inventory;
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(Inventory inventory, Map<Integer, ItemStack> newItems) {
        this.inventory = inventory;
        this.newItems = newItems;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Returns the map itself, so handlers can edit it; Bukkit's is unmodifiable.
     */
    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }
}
