// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit;

public enum Material {
    /**
     * Holds only these ten materials, where Bukkit's enum lists every block and item.
     */
    AIR(0), WORKBENCH(58), STAINED_GLASS_PANE(160), SKULL_ITEM(397), INK_SACK(351), APPLE(260), DIAMOND(264), STICK(280),
    POTION(373, 1), LEATHER_HELMET(298, 1);

    private final int id;
    private final int maxStackSize;

    Material(int id) {
        this(id, 64);
    }

    Material(int id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
