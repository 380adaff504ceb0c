// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public abstract class Enchantment {

    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    /**
     * Only two exist here, so getByName gives null for other vanilla names, which Bukkit knows.
     */
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK") {};
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY") {};

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
