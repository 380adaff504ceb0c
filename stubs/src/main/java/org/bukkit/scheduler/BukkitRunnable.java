// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Ignores plugin; Bukkit rejects a second schedule.
     */
    public BukkitTask runTask(Plugin plugin) {
        return Bukkit.getServer().runTask(this);
    }
}
