// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PLACE_ALL, PLACE_ONE, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR
}
