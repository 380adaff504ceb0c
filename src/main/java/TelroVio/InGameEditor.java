/*
 * Runs a chest-based recipe editor: open shows a 54-slot menu of filler panes with a 4x4 empty
 * grid, one empty output slot, a skull label and a save button. The click handler recognises the
 * menu by its title and stops players from taking the decoration. When save is pressed with an
 * output item and at least one grid item, it reads the menu into a CraftingRecipe and parks it
 * under the player. That player's next chat line becomes the recipe name and is passed to save, so
 * the steps must come in the order open, save click, then chat.
 */
package TelroVio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InGameEditor
implements Listener{
	
	/**
	 * Pending recipes keyed by player, written by the click handler and read by the chat handler;
	 * AsyncPlayerChatEvent may fire off the main server thread, and the concurrent map lets both
	 * handlers use it.
	 */
	private Map<Player, CraftingRecipe> namedPlayers = new ConcurrentHashMap<Player, CraftingRecipe>();
	
	public void open(Player player){
		
		Inventory inventory = Bukkit.createInventory(null, 54, "§6InGame Editor §7( §8ACT §7)");
		
		for(int i = 0 ; i < inventory.getSize() ; i++){
			// Every slot starts as a filler pane; the grid and output slots are cleared afterwards
			// so only those end up empty.
			inventory.setItem(i, ItemStackUtils.getItem(Material.STAINED_GLASS_PANE, 1, 7, " "));
			
		}
		ItemStack itemStack = ItemStackUtils.getItem(Material.SKULL_ITEM, 1, 3, "         §6Result", "§7Insert the Result Item");
		ItemMeta meta = itemStack.getItemMeta();
		ItemStackUtils.addTexture(itemStack, meta, "eyJ0aW1lc3RhbXAiOjE0OTU3NTIwMTE5NjIsInByb2ZpbGVJZCI6IjY4ZjU5YjliNWIwYjRiMDVhOWYyZTFkMTQwNWFhMzQ4IiwicHJvZmlsZU5hbWUiOiJNSEZfQXJyb3dEb3duIiwic2lnbmF0dXJlUmVxdWlyZWQiOnRydWUsInRleHR1cmVzIjp7IlNLSU4iOnsidXJsIjoiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS8yZGFkZDc1NWQwODUzNzM1MmJmN2E5M2UzYmI3ZGQ0ZDczMzEyMWQzOWYyZmI2NzA3M2NkNDcxZjU2MTE5NGRkIn19fQ==");
		itemStack.setItemMeta(meta);
		// Slot 15 is row 1, column 6, directly above the output slot 24.
		inventory.setItem(15, itemStack);
		
		inventory.setItem(43, ItemStackUtils.getItem(Material.INK_SACK, 1, 10, "        §aSave", "§7Click here to save", "§7the Custom Recipe"));
		
		// Slot numbers are row*9+column: 10 is row 1 column 1 and 40 is row 4 column 4, so the
		// sixteen ids form a 4x4 block; the click handler repeats the same lists and both must
		// change together.
		int[] fieldIds = {10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40};
		int[] outputIds = {24};
		for(int id : fieldIds){
			inventory.clear(id);
		}
		for(int id : outputIds){
			inventory.clear(id);
		}
		
		player.openInventory(inventory);
	}
	
	@EventHandler
	public void clickEditor(InventoryClickEvent e){
		if(e.getClickedInventory() == null) return;
		// The editor is identified by its title alone; clicks in the player's own inventory have a
		// different clicked inventory and pass untouched.
		if(e.getClickedInventory().getName().equalsIgnoreCase("§6InGame Editor §7( §8ACT §7)")){
			
			int[] fieldIds = {10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40};
			int[] outputIds = {24};
			
			boolean containsField = ArrayUtils.contains(fieldIds, e.getSlot());
			boolean containsOutput = ArrayUtils.contains(outputIds, e.getSlot());
			// Only grid and output slots stay free to edit, so panes, the label and the save
			// button cannot be picked up; slot 43 is therefore always cancelled before its save
			// logic runs.
			if(!containsField && !containsOutput){
				e.setCancelled(true);
			}
			if(e.getSlot() == 43){
				boolean filled = false;
				// One non-null grid slot is enough; an empty grid or an empty output does nothing
				// and the menu stays open.
				for(int fieldId : fieldIds){
					if(e.getClickedInventory().getItem(fieldId) != null){
						filled = true;
					}
				}
				if(e.getClickedInventory().getItem(24) != null){
					if(filled){
						Player player = (Player) e.getWhoClicked();

						CraftingRecipe craftingRecipe = new CraftingRecipe();
						craftingRecipe.load(e.getClickedInventory());
						// A second valid save before naming replaces the earlier pending recipe
						// for that player.
						namedPlayers.put(player, craftingRecipe);
						player.sendMessage(Main.getInstance().getConfiguration().getMessage("RecipeName"));
						player.closeInventory();
						
					}
				}
			}
			
		}
		
	}
	
	@EventHandler
	public void nameEditorRecipe(AsyncPlayerChatEvent e){
		String name = e.getMessage();
		Player player = e.getPlayer();
		if(namedPlayers.containsKey(player)){
			// Cancelling keeps the name out of public chat; chat from players not in the map is
			// left alone.
			e.setCancelled(true);
			// save returns false when the name is taken or the file cannot be written; the player
			// stays in the map and the next chat line is tried as a new name.
			boolean saved = namedPlayers.get(player).save(name);
			if(saved){
				player.sendMessage(Main.getInstance().getConfiguration().getMessage("RecipeSaved").replace("%name%", name));
				namedPlayers.remove(player);
			}else{
				player.sendMessage(Main.getInstance().getConfiguration().getMessage("RecipeAlreadyExist").replace("%name%", name));
			}
		}
	}

}
