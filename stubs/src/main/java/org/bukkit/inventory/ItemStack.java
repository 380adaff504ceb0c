// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

import standin.ServerMeta;

/**
 * Keeps Object's equals and hashCode, unlike Bukkit, whose equals also compares amount and meta.
 */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private short durability;
    /** A copy of the meta last set, or null while it holds nothing. */
    private ItemMeta meta;

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public MaterialData getData() {
        return new MaterialData((byte) durability);
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : ServerMeta.of(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ServerMeta.isEmpty(itemMeta) ? null : itemMeta.clone();
        // Always true, even for a meta that does not suit the type, where Bukkit returns false.
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? new HashMap<>() : new HashMap<>(((ServerMeta) meta).getEnchants());
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability && Objects.equals(meta, other.meta);
    }

    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        return amount + " " + type + ":" + durability + (meta == null ? "" : " " + meta);
    }
}
