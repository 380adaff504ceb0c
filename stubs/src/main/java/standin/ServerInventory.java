// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of live stacks; addItem fills only the first storage slots. */
public class ServerInventory implements Inventory {

    private final ItemStack[] items;
    private final String name;
    private final int storage;

    public ServerInventory(int size, String name, int storage) {
        this.items = new ItemStack[size];
        this.name = name;
        this.storage = storage;
    }

    public int getSize() {
        return items.length;
    }

    public String getName() {
        return name;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public void clear(int index) {
        items[index] = null;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            int amount = added[i].getAmount();
            int max = added[i].getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < storage && amount > 0; slot++) {
                    ItemStack item = items[slot];
                    if (pass == 0 && added[i].isSimilar(item) && item.getAmount() < max) {
                        int moved = Math.min(amount, max - item.getAmount());
                        item.setAmount(item.getAmount() + moved);
                        amount -= moved;
                    } else if (pass == 1 && item == null) {
                        items[slot] = withAmount(added[i], Math.min(amount, max));
                        amount -= items[slot].getAmount();
                    }
                }
            }
            if (amount > 0) {
                left.put(i, withAmount(added[i], amount));
            }
        }
        return left;
    }

    static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /**
     * Unlike CraftBukkit's inventories, which keep Object's toString, this lists the name and each
     * filled slot.
     */
    public String toString() {
        StringBuilder text = new StringBuilder(name);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }

    static class PlayerSlots extends ServerInventory implements PlayerInventory {

        PlayerSlots(String owner) {
            super(41, owner + "'s inventory", 36);
        }
    }
}
