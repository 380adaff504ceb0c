// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public abstract class PotionEffectType {

    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();

    /**
     * Only these three exist, so getByName gives null for other vanilla names such as POISON.
     */
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED") {};
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("HEALTH_BOOST") {};
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY") {};

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name.toUpperCase());
    }

    public String getName() {
        return name;
    }
}
