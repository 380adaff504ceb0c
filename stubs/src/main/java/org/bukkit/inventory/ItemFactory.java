// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    boolean equals(ItemMeta meta1, ItemMeta meta2);
}
