// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {

    private final Inventory inventory;
    private final Inventory clickedInventory;
    private final int slot;
    private final InventoryAction action;
    private final HumanEntity whoClicked;

    /**
     * Takes both inventories as given, where Bukkit derives them from an InventoryView and the raw
     * slot.
     */
    public InventoryClickEvent(Inventory inventory, Inventory clickedInventory, int slot, InventoryAction action, HumanEntity whoClicked) {
        this.inventory = inventory;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.action = action;
        this.whoClicked = whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }
}
