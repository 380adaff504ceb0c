// Stand-in for the Minecraft server's authlib, written for TelroVio's tests and stand-in server.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {

    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    /**
     * Accepts a null id with a null name, unlike authlib, which throws when both are blank.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public boolean equals(Object other) {
        return other instanceof GameProfile && Objects.equals(id, ((GameProfile) other).id) && Objects.equals(name, ((GameProfile) other).name);
    }

    public int hashCode() {
        return Objects.hash(id, name);
    }

    public String toString() {
        return id + (name == null ? "" : " " + name) + " " + properties;
    }
}
