// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    Spigot spigot();

    ItemMeta clone();

    /** The older view of the unbreakable flag; a meta hands out one that reads and sets its own. */
    public static class Spigot {

        public boolean isUnbreakable() {
            throw new UnsupportedOperationException();
        }

        public void setUnbreakable(boolean unbreakable) {
            throw new UnsupportedOperationException();
        }
    }
}
