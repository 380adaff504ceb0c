/*
 * Turns workbenches placed from a specially named item into a 4x4 crafting table with its own
 * screen. Placing such an item logs the block in the plugin configuration, and breaking or
 * exploding a logged block unlogs it and drops the named item again. Right-clicking a logged block
 * opens a 54-slot screen with 16 empty grid slots, 4 empty output slots and panes everywhere else,
 * and the screen is tracked in openTables until it is closed. Click and drag handlers guard the
 * pane and output slots, and each change schedules updateInventory to show a recipe preview in
 * slot 24. Taking that result consumes the grid ingredients in a task run one tick later.
 */
package TelroVio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every inventory event reaches these handlers, so each table rule first checks membership in
 * openTables, the one piece of state they all share.
 */
public class TableHandler implements Listener {

    /** The screens opened below and not yet closed. A container that only shares their title is none of them. */
    private final Set<Inventory> openTables = new HashSet<>();

    @EventHandler(ignoreCancelled = true)
    public void placeAdvancedTable(BlockPlaceEvent e) {
        ItemStack itemStack = e.getItemInHand();

        // Only an item whose display name equals the configured ItemName message registers the
        // placed block, and an item without meta or a display name is ignored.
        if (itemStack != null && itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName() && itemStack.getItemMeta().getDisplayName().equals(Main.getInstance().getConfiguration().getMessage("ItemName"))) {
            Main.getInstance().getConfiguration().logWorkbench(e.getBlock());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void breakAdvancedTable(BlockBreakEvent e) {
        if (e.getBlock().getType() == Material.WORKBENCH) {
            // unlogWorkbench reports whether the block had been logged, so a plain workbench falls
            // through to the normal break.
            boolean removed = Main.getInstance().getConfiguration().unlogWorkbench(e.getBlock());

            if (removed) {
                // Cancelling stops the normal break and its plain workbench drop, so the block is
                // cleared by hand and the named item is dropped instead. Creative players get no
                // drop.
                e.setCancelled(true);
                e.getBlock().setType(Material.AIR);

                if (e.getPlayer().getGameMode() != GameMode.CREATIVE) {
                    e.getBlock().getWorld().dropItem(e.getBlock().getLocation(), ItemStackUtils.getItem(Material.WORKBENCH, 1, 0, Main.getInstance().getConfiguration().getMessage("ItemName")));
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void explodeAdvancedTable(BlockExplodeEvent e) {
        // Every block in the blast is offered to unlogWorkbench, whatever its type.
        for (int i = 0; i < e.blockList().size(); i++) {
            Block block = e.blockList().get(i);
            boolean removed = Main.getInstance().getConfiguration().unlogWorkbench(block);

            if (removed) {
                // Removing the logged block from the list keeps the explosion from dropping a
                // plain workbench. i is stepped back because the next block has moved into index
                // i. With blocks [a, b, c] and b logged, b is removed at i = 1, i drops to 0, and
                // the loop's i++ reaches c at index 1.
                e.blockList().remove(block);
                i--;
                block.setType(Material.AIR);
                block.getWorld().dropItem(block.getLocation(), ItemStackUtils.getItem(Material.WORKBENCH, 1, 0, Main.getInstance().getConfiguration().getMessage("ItemName")));
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void explodeAdvancedTable(EntityExplodeEvent e) {
        // This works the same as the block explosion above, for explosions caused by entities.
        for (int i = 0; i < e.blockList().size(); i++) {
            Block block = e.blockList().get(i);
            boolean removed = Main.getInstance().getConfiguration().unlogWorkbench(block);

            if (removed) {
                e.blockList().remove(block);
                i--;
                block.setType(Material.AIR);
                block.getWorld().dropItem(block.getLocation(), ItemStackUtils.getItem(Material.WORKBENCH, 1, 0, Main.getInstance().getConfiguration().getMessage("ItemName")));
            }
        }
    }

    @EventHandler
    public void clickAdvancedTable(PlayerInteractEvent e) {
        Player player = e.getPlayer();

        // A sneaking player gets the event untouched, so the normal workbench behaviour applies.
        if (e.getClickedBlock() != null
            && e.getClickedBlock().getType() == Material.WORKBENCH
            && e.getAction() == Action.RIGHT_CLICK_BLOCK
            && !player.isSneaking()
            && Main.getInstance().getConfiguration().isWorkbench(e.getClickedBlock())) {

            // Cancelling keeps the vanilla 3x3 crafting screen from opening.
            e.setCancelled(true);
            // The screen has six rows of nine, so a slot index is row * 9 + column. The grid ids
            // cover rows 1-4 and columns 1-4 (10 is row 1, column 1), and the output ids cover
            // rows 2-3 and columns 6-7 (24 is row 2, column 6).
            Inventory inventory = Bukkit.createInventory(null, 6 * 9, Main.getInstance().getConfiguration().getMessage("InventoryName"));

            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, ItemStackUtils.getItem(Material.STAINED_GLASS_PANE, 1, 7, " "));
            }

            int[] fieldIds = {10, 11, 12, 13, 19, 20, 21, 22, 28, 29, 30, 31, 37, 38, 39, 40};
            int[] outputIds = {24, 25, 33, 34};

            for (int id : fieldIds) {
                inventory.clear(id);
            }

            for (int id : outputIds) {
                inventory.clear(id);
            }

            // Only inventories in openTables get the table rules in the click, drag, close and
            // update code.
            openTables.add(inventory);
            player.openInventory(inventory);
        }
    }

    @EventHandler
    public void clickAdvancedTable(InventoryClickEvent e) {
        // A click outside any inventory window has no clicked inventory and is ignored.
        if (e.getClickedInventory() == null) {
            return;
        }

        if (e.getInventory() == null) {
            return;
        }

        // These flags are read from the top inventory before the click is applied, whether or not
        // it is a table, and they only take effect once the set checks below pass.
        boolean changedTop = e.getInventory().getItem(22) != null;
        boolean changedBottom = e.getInventory().getItem(31) != null;
        boolean filledOutput = e.getInventory().getItem(24) != null
                || e.getInventory().getItem(25) != null
                || e.getInventory().getItem(33) != null
                || e.getInventory().getItem(34) != null;

        // A shift-click made in the player's own inventory is refused while slot 22 or 31 of the
        // table holds an item.
        if ((changedTop || changedBottom) && e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // The custom inventory is recognised as one of the open tables, here and in every
            // handler below.
            if (openTables.contains(e.getInventory()) && !openTables.contains(e.getClickedInventory())) {
                e.setCancelled(true);
            }
        }

        // A double-click that gathers items onto the cursor is refused while any output slot is
        // filled, so it cannot pull the preview out without the crafting task running.
        if (filledOutput && e.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            if (openTables.contains(e.getInventory())) {
                e.setCancelled(true);
            }
        }

        // Only clicks inside the table itself reach the slot rules below.
        if (openTables.contains(e.getClickedInventory())) {
            int[] fieldIds = {10, 11, 12, 13, 19, 20, 21, 22, 28, 29, 30, 31, 37, 38, 39, 40};
            int[] outputIds = {24, 25, 33, 34};

            boolean containsField = ArrayUtils.contains(fieldIds, e.getSlot());
            boolean containsOutput = ArrayUtils.contains(outputIds, e.getSlot());

            // A plain pickup is allowed, so the game moves the shown result onto the cursor. A
            // shift-click is cancelled, and the task below adds the result to the player's
            // inventory instead.
            if (containsOutput) {
                if (e.getAction().name().startsWith("PICKUP")
                    || e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {

                    if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                        e.setCancelled(true);
                    }

                    // The task runs one tick later, after the pickup has been applied, and
                    // consumes the grid ingredients for the result that was taken.
                    new BukkitRunnable() {
                        int repeats = 1;

                        public void run() {
                            // A shift-click crafts up to 64 times. Each repeat matches the grid
                            // again, so repeats after the grid runs short change nothing.
                            if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                repeats = 64;
                            }

                            // Recipes are tried in the order getRecipes returns them, and all
                            // repeats of one recipe run before the next recipe is tried.
                            for (CraftingRecipe craftingRecipe : Main.getInstance().getRecipeHandler().getRecipes()) {
                                for (int repeatId = 0; repeatId < repeats; repeatId++) {
                                    int row = 0;
                                    int column = 0;
                                    // requiredAmounts maps each matched grid slot to the count its
                                    // recipe cell needs, which is 0 for a null ingredient over an
                                    // empty slot.
                                    Map<Integer, Integer> requiredAmounts = new HashMap<>();
                                    int matchingSlots = 0;

                                    // Walk the 4x4 grid row by row and match each slot against the recipe shape
                                    for (int fieldId : fieldIds) {
                                        ItemStack itemStack = e.getInventory().getItem(fieldId);

                                        // A slot matches when the shape character at its row and
                                        // column is a key of the ingredient map and either both
                                        // ingredient and slot are empty or the slot holds a
                                        // similar stack at least as large. A shape character
                                        // missing from the map never matches, so that recipe never
                                        // reaches 16.
                                        for (Character character : craftingRecipe.getIngredientMap().keySet()) {
                                            // Each shape string is read at column 0-3, so every
                                            // row must be at least 4 characters long.
                                            if (character == craftingRecipe.getShape()[row].charAt(column)) {
                                                if ((craftingRecipe.getIngredient(character) == null && itemStack == null)
                                                    || (itemStack != null
                                                    && craftingRecipe.getIngredient(character) != null
                                                    && craftingRecipe.getIngredient(character).getType() == itemStack.getType()
                                                    && itemStack.getAmount() >= craftingRecipe.getIngredient(character).getAmount()
                                                    && itemStack.isSimilar(craftingRecipe.getIngredient(character)))) {
                                                    matchingSlots++;
                                                    if ((craftingRecipe.getIngredient(character) == null && itemStack == null)) {
                                                        requiredAmounts.put(fieldId, 0);
                                                    } else {
                                                        requiredAmounts.put(fieldId, craftingRecipe.getIngredient(character).getAmount());
                                                    }
                                                }
                                            }
                                        }

                                        // fieldIds are listed row by row, so column wraps after 4
                                        // and row advances. The fifth entry, slot 19, is read at
                                        // row 1, column 0 of the shape.
                                        column++;

                                        if (column >= 4) {
                                            column = 0;
                                            row++;
                                        }
                                    }

                                    // Each recipe match removes the recipe amount from every
                                    // matching slot. On a shift-click, an ingredient is consumed
                                    // only while the player's inventory can take the full result
                                    // amount; a pickup takes the result onto the cursor.
                                    if (matchingSlots == 16) {
                                        int removedSlots = 0;
                                        // The player's inventory is not changed until the result is
                                        // handed over, so its room is counted once for this craft.
                                        int freeRoom = getFreeRoom(e.getWhoClicked().getInventory(), craftingRecipe.getResult());

                                        for (int fieldId : fieldIds) {
                                            ItemStack itemStack = e.getInventory().getItem(fieldId);
                                            // Every grid slot has an entry here, because all 16
                                            // matched.
                                            int requiredAmount = requiredAmounts.get(fieldId);

                                            if (itemStack != null) {
                                                int currentAmount = itemStack.getAmount();

                                                if (currentAmount >= requiredAmount) {
                                                    int newAmount = currentAmount - requiredAmount;

                                                    if (e.getAction() != InventoryAction.MOVE_TO_OTHER_INVENTORY || freeRoom >= craftingRecipe.getResult().getAmount()) {
                                                        if (newAmount == 0) {
                                                            e.getInventory().clear(fieldId);
                                                        } else {
                                                            itemStack.setAmount(newAmount);
                                                        }

                                                        // removedSlots counts only non-empty slots that were
                                                        // consumed, because empty slots are skipped.
                                                        removedSlots++;
                                                    }
                                                }
                                            }
                                        }

                                        if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                            // The result is handed over only when at least as many
                                            // slots were consumed as there are ingredient map
                                            // entries, and that count includes any entry for an
                                            // empty cell.
                                            if (removedSlots >= craftingRecipe.getIngredientMap().size()) {
                                                ItemStack result = craftingRecipe.getResult();

                                                if (freeRoom > 0) {
                                                    // addItem returns the stacks that did not fit. If
                                                    // any are left, repeatId is set to repeats so this
                                                    // recipe stops repeating, and the leftovers are
                                                    // dropped at the player.
                                                    Map<Integer, ItemStack> lostItems = e.getWhoClicked().getInventory().addItem(result);

                                                    if (!lostItems.isEmpty()) {
                                                        repeatId = repeats;

                                                        for (ItemStack lostItemStack : lostItems.values()) {
                                                            e.getWhoClicked().getWorld().dropItem(e.getWhoClicked().getLocation(), lostItemStack);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // This recomputes the preview from what is left in the grid.
                            updateInventory(e.getInventory());
                        }
                    }.runTask(Main.getInstance());
                } else {
                    // Any other action on an output slot, such as placing or swapping an item, is
                    // refused.
                    e.setCancelled(true);
                }
            }

            // The pane slots of the table cannot be taken or changed.
            if (!containsField && !containsOutput) {
                e.setCancelled(true);
            }

        }

        // This runs for every click, and updateInventory ignores inventories that are not tables.
        updateInventory(e.getInventory());
    }

    @EventHandler
    public void dragAdvancedTable(InventoryDragEvent e) {
        if (e.getInventory() == null) {
            return;
        }

        if (openTables.contains(e.getInventory())) {
            int[] outputIds = {24, 25, 33, 34};

            boolean cancel = false;

            // Drag keys are raw slots. In the top inventory they equal the slot index, and the
            // player's inventory starts at 54, so only table slots can match an output id. The
            // whole drag is refused if it touches any output slot.
            for (Integer slot : e.getNewItems().keySet()) {
                boolean containsOutput = ArrayUtils.contains(outputIds, slot);

                if (containsOutput) {
                    cancel = true;
                }
            }

            e.setCancelled(cancel);
        }

        updateInventory(e.getInventory());
    }

    @EventHandler
    public void closeInventory(InventoryCloseEvent e) {
        // remove returns true only for a table screen. Only grid items are dropped at the player's
        // location, not output slots, which hold just the preview set by updateInventory.
        if (openTables.remove(e.getInventory())) {
            HumanEntity player = e.getPlayer();

            int[] fieldIds = {10, 11, 12, 13, 19, 20, 21, 22, 28, 29, 30, 31, 37, 38, 39, 40};

            for (int id : fieldIds) {
                ItemStack itemStack = e.getInventory().getItem(id);

                if (itemStack != null && itemStack.getType() != Material.AIR) {
                    player.getWorld().dropItem(player.getLocation(), itemStack);
                }
            }
        }
    }

    /**
     * The preview is built one tick later, after the pending click or drag has changed the grid.
     * The outputs are cleared, and then each recipe is matched as in the click task but without
     * recording amounts. A full match puts the result in slot 24, so a later matching recipe
     * overwrites an earlier one.
     */
    public void updateInventory(Inventory inventory) {
        if (openTables.contains(inventory)) {
            new BukkitRunnable() {
                int[] fieldIds = {10, 11, 12, 13, 19, 20, 21, 22, 28, 29, 30, 31, 37, 38, 39, 40};

                public void run() {
                    int[] outputIds = {24, 25, 33, 34};

                    for (int id : outputIds) {
                        inventory.clear(id);
                    }

                    for (CraftingRecipe craftingRecipe : Main.getInstance().getRecipeHandler().getRecipes()) {
                        int row = 0;
                        int column = 0;
                        int matchingSlots = 0;

                        for (int fieldId : fieldIds) {
                            ItemStack itemStack = inventory.getItem(fieldId);

                            for (Character character : craftingRecipe.getIngredientMap().keySet()) {
                                if (character == craftingRecipe.getShape()[row].charAt(column)) {
                                    if ((craftingRecipe.getIngredient(character) == null && itemStack == null)
                                        || (itemStack != null
                                        && craftingRecipe.getIngredient(character) != null
                                        && craftingRecipe.getIngredient(character).getType() == itemStack.getType()
                                        && itemStack.getAmount() >= craftingRecipe.getIngredient(character).getAmount()
                                        && itemStack.isSimilar(craftingRecipe.getIngredient(character)))) {
                                        matchingSlots++;
                                    }
                                }
                            }

                            column++;

                            if (column >= 4) {
                                column = 0;
                                row++;
                            }
                        }

                        if (matchingSlots == 16) {
                            inventory.setItem(outputIds[0], craftingRecipe.getResult());
                        }
                    }
                }
            }.runTask(Main.getInstance());
        }
    }

    /**
     * Counts how many items of the result's type still fit in slots 0-35, the hotbar and main
     * storage of the player inventory passed in. Each empty slot adds 64, and each partial stack
     * of the same type, compared by type only, adds its maximum size minus its amount. For
     * example, two empty slots and a stack of 60 with maximum 64 give 64 + 64 + 4 = 132. A null
     * result counts empty slots only.
     */
    private int getFreeRoom(Inventory inventory, ItemStack result) {
        int room = 0;

        for (int i = 0; i < 36; i++) {
            ItemStack itemStack = inventory.getItem(i);

            if (itemStack == null) {
                room = room + 64;
            } else {
                if (result != null) {
                    if (itemStack.getType() == result.getType() && itemStack.getAmount() < itemStack.getMaxStackSize()) {
                        room = room + (itemStack.getMaxStackSize() - itemStack.getAmount());
                    }
                }
            }
        }

        return room;
    }

}
