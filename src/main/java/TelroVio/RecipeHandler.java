/*
 * Loads custom recipes from YAML files in the plugin's recipes folder, writing one default file
 * the first time the folder is missing. For each file it reads a four-row Shape and then builds a
 * result stack and one stack per Ingredient key. Both kinds of stack go through the same sequence:
 * material and damage, durability, unbreakable, name, lore, enchantments, skull texture, potion
 * effects, item flags and leather colour. The finished CraftingRecipe is updated and added to a
 * list that getRecipes exposes. The server's minor version, read once per class, decides how the
 * unbreakable flag is set.
 */
package TelroVio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@SuppressWarnings("deprecation")
public class RecipeHandler {
	
	/**
	 * Filled once by the constructor in folder-listing order and never cleared; a fresh handler is
	 * needed to reread the files.
	 */
	private List<CraftingRecipe> craftingRecipeList = new ArrayList<CraftingRecipe>();
	
	/**
	 * Worked example: a Bukkit version of 1.12.2-R0.1-SNAPSHOT gives 1.12.2 before the dash, then
	 * 1#12#2 after the replace, and element 1 is 12.
	 */
	private static int versionId = Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].replace(".", "#").split("#")[1]);
	
	public RecipeHandler(){
		File recipesFolder = new File(Main.getInstance().getDataFolder(), "recipes");
		// A default recipe is written only when the folder itself is missing; an existing but
		// empty folder yields no recipes.
		if(!recipesFolder.exists()){
			recipesFolder.mkdirs();
			
			File defaultRecipe = new File(Main.getInstance().getDataFolder(), "recipes/defaultRecipe.yml");
			FileConfiguration recipeConfiguration = YamlConfiguration.loadConfiguration(defaultRecipe);

			// With copyDefaults on, the addDefault values below are written out as real keys when
			// the file is saved.
			recipeConfiguration.options().copyDefaults(true);

			// Four rows of four characters, like the editor's 4x4 grid; each character is matched
			// against a key under Ingredient, and X is the only one given an entry here.
			recipeConfiguration.addDefault("Shape", Arrays.asList("OOOO","OXXO","OXXO","OOOO"));

			recipeConfiguration.addDefault("Ingredient.X.TypeId", "APPLE");
			recipeConfiguration.addDefault("Ingredient.X.Amount", 1);
			recipeConfiguration.addDefault("Ingredient.X.Data", 0);
			recipeConfiguration.addDefault("Ingredient.X.DurabilityEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.Durability", 0);
			recipeConfiguration.addDefault("Ingredient.X.Unbreakable", false);
			recipeConfiguration.addDefault("Ingredient.X.DisplayNameEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.DisplayName", "");
			recipeConfiguration.addDefault("Ingredient.X.LoreEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.Lore", Arrays.asList("&cfirst lore", "&csecond lore"));
			recipeConfiguration.addDefault("Ingredient.X.EnchantmentsEnabled", false);
			// Entries read NAME:level and are split by the loader below.
			recipeConfiguration.addDefault("Ingredient.X.Enchantments", Arrays.asList("KNOCKBACK:1"));
			recipeConfiguration.addDefault("Ingredient.X.SkullEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.SkullTexture", "INSERT SKULL TEXTURE");
			recipeConfiguration.addDefault("Ingredient.X.PotionEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.Potions", Arrays.asList(""));
			recipeConfiguration.addDefault("Ingredient.X.ItemFlagsEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.ItemFlags", Arrays.asList(""));
			recipeConfiguration.addDefault("Ingredient.X.LeatherEnabled", false);
			recipeConfiguration.addDefault("Ingredient.X.LeatherColor.Red", 255);
			recipeConfiguration.addDefault("Ingredient.X.LeatherColor.Green", 255);
			recipeConfiguration.addDefault("Ingredient.X.LeatherColor.Blue", 255);

			recipeConfiguration.addDefault("Result.TypeId", "APPLE");
			recipeConfiguration.addDefault("Result.Amount", 4);
			recipeConfiguration.addDefault("Result.Data", 0);
			recipeConfiguration.addDefault("Result.DurabilityEnabled", false);
			recipeConfiguration.addDefault("Result.Durability", 0);
			recipeConfiguration.addDefault("Result.Unbreakable", false);
			recipeConfiguration.addDefault("Result.DisplayNameEnabled", true);
			recipeConfiguration.addDefault("Result.DisplayName", "&6Super Amazing Apple");
			recipeConfiguration.addDefault("Result.LoreEnabled", true);
			recipeConfiguration.addDefault("Result.Lore", Arrays.asList("&aA delicious apple"));
			recipeConfiguration.addDefault("Result.EnchantmentsEnabled", false);
			recipeConfiguration.addDefault("Result.Enchantments", Arrays.asList("KNOCKBACK:1"));
			recipeConfiguration.addDefault("Result.SkullEnabled", false);
			recipeConfiguration.addDefault("Result.SkullTexture", "INSERT SKULL TEXTURE");
			recipeConfiguration.addDefault("Result.PotionEnabled", false);
			// Entries read NAME:duration:amplifier:ambient:particles.
			recipeConfiguration.addDefault("Result.Potions", Arrays.asList("HEALTH_BOOST:100:1:false:true", "INVISIBILITY:20:1:true:true"));
			recipeConfiguration.addDefault("Result.ItemFlagsEnabled", false);
			recipeConfiguration.addDefault("Result.ItemFlags", Arrays.asList("HIDE_ENCHANTS"));
			recipeConfiguration.addDefault("Result.LeatherEnabled", false);
			recipeConfiguration.addDefault("Result.LeatherColor.Red", 255);
			recipeConfiguration.addDefault("Result.LeatherColor.Green", 255);
			recipeConfiguration.addDefault("Result.LeatherColor.Blue", 255);



			try {
				// Save writes the defaults and load rereads the file; a failure is only printed,
				// and the loop below still runs over whatever the folder holds.
				recipeConfiguration.save(defaultRecipe);
				recipeConfiguration.load(defaultRecipe);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Every file in the folder is parsed as a recipe regardless of its extension; a file that
		// throws stops the constructor, so the files after it are not loaded.
		for(File recipe : recipesFolder.listFiles()){
			
			CraftingRecipe craftingRecipe = new CraftingRecipe();

			// loadConfiguration logs a malformed file and returns an empty configuration, so the
			// problem surfaces at the Shape lookup below.
			FileConfiguration recipeConfiguration = YamlConfiguration.loadConfiguration(recipe);
			
			List<String> shape = recipeConfiguration.getStringList("Shape");
			// Exactly the first four list entries are used; a shorter Shape list throws
			// IndexOutOfBoundsException, and extra rows are ignored.
			craftingRecipe.shape(shape.get(0), shape.get(1), shape.get(2), shape.get(3));

			// TypeId may be a numeric id or a Material name such as APPLE; isNumber selects
			// Material.getMaterial for the first and Material.valueOf, which throws on an unknown
			// name, for the second.
			boolean resultValidNumber = isNumber(recipeConfiguration.getString("Result.TypeId"));
			String resultTypeId = recipeConfiguration.getString("Result.TypeId");
			int resultAmount = recipeConfiguration.getInt("Result.Amount");
			int resultData = recipeConfiguration.getInt("Result.Data");
			boolean resultDurabilityEnabled = recipeConfiguration.getBoolean("Result.DurabilityEnabled");
			int resultDurability = recipeConfiguration.getInt("Result.Durability");
			boolean resultUnbreakable = recipeConfiguration.getBoolean("Result.Unbreakable");
			boolean resultDisplayNameEnabled = recipeConfiguration.getBoolean("Result.DisplayNameEnabled");
			String resultDisplayName = recipeConfiguration.getString("Result.DisplayName");
			boolean resultLoreEnabled = recipeConfiguration.getBoolean("Result.LoreEnabled");
			List<String> resultLore = recipeConfiguration.getStringList("Result.Lore");
			boolean resultEnchantmentsEnabled = recipeConfiguration.getBoolean("Result.EnchantmentsEnabled");
			List<String> resultEnchantments = recipeConfiguration.getStringList("Result.Enchantments");
			boolean resultSkullEnabled = recipeConfiguration.getBoolean("Result.SkullEnabled");
			String resultSkullTexture = recipeConfiguration.getString("Result.SkullTexture");
			boolean resultPotionEnabled = recipeConfiguration.getBoolean("Result.PotionEnabled");
			List<String> resultPotions = recipeConfiguration.getStringList("Result.Potions");
			boolean resultItemFlagsEnabled = recipeConfiguration.getBoolean("Result.ItemFlagsEnabled");
			List<String> resultItemFlags = recipeConfiguration.getStringList("Result.ItemFlags");
			boolean resultLeatherEnabled = recipeConfiguration.getBoolean("Result.LeatherEnabled");
			int resultLeatherRed = recipeConfiguration.getInt("Result.LeatherColor.Red");
			int resultLeatherGreen = recipeConfiguration.getInt("Result.LeatherColor.Green");
			int resultLeatherBlue = recipeConfiguration.getInt("Result.LeatherColor.Blue");

			// Data becomes the stack's damage value; when DurabilityEnabled is true, Durability
			// then overwrites that same value.
			ItemStack itemStack = new ItemStack(resultValidNumber ? Material.getMaterial(Integer.valueOf(resultTypeId)) : Material.valueOf(resultTypeId), resultAmount, (short) resultData);
			if(resultDurabilityEnabled){
				itemStack.setDurability((short)resultDurability);
			}
			ItemMeta meta = itemStack.getItemMeta();
			// Above minor version 10 the unbreakable flag is set on the meta itself; older servers
			// only offer it through the spigot() view.
			if(versionId > 10){
				meta.setUnbreakable(resultUnbreakable);
			}else{
				meta.spigot().setUnbreakable(resultUnbreakable);
			}
			if(resultDisplayNameEnabled){
				// Codes written with & become section-sign colour codes, so &6 in the default name
				// becomes gold; lore lines are converted the same way one by one.
				meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', resultDisplayName));
			}
			if(resultLoreEnabled){
				List<String> resultColoredLore = new ArrayList<String>();
				for(String lore : resultLore){
					resultColoredLore.add(ChatColor.translateAlternateColorCodes('&', lore));
				}
				meta.setLore(resultColoredLore);
			}
			if(resultEnchantmentsEnabled){
				for(String enchantment : resultEnchantments){
					// Each entry is NAME:level, so KNOCKBACK:1 gives name KNOCKBACK and level 1.
					// The true argument allows levels above the enchantment's normal maximum. An
					// entry without a colon throws ArrayIndexOutOfBoundsException.
					String name = enchantment.split(":")[0];
					int level = Integer.valueOf(enchantment.split(":")[1]);
					meta.addEnchant(Enchantment.getByName(name), level, true);
				}
			}
			if(resultSkullEnabled){
				if(itemStack.getType() == Material.SKULL_ITEM){
					// The texture is applied only to SKULL_ITEM with data 3, the player-head
					// variant; other skull types ignore SkullEnabled.
					if(resultData == 3){
						ItemStackUtils.addTexture(itemStack, meta, resultSkullTexture);
					}
				}
			}
			if(resultPotionEnabled){
				// Potion and leather settings are skipped without notice when the item's meta is
				// not of that kind.
				if(meta instanceof PotionMeta){
					PotionMeta potionMeta = (PotionMeta) meta;
					for(String potion : resultPotions){
						// HEALTH_BOOST:100:1:false:true yields a duration of 100 ticks, amplifier
						// 1, not ambient, particles shown. Boolean.valueOf treats anything but
						// true, in any case, as false. The final true replaces an existing effect
						// of the same type.
						String name = potion.split(":")[0];
						int duration = Integer.valueOf(potion.split(":")[1]);
						int amplifier = Integer.valueOf(potion.split(":")[2]);
						boolean ambient = Boolean.valueOf(potion.split(":")[3]);
						boolean particles = Boolean.valueOf(potion.split(":")[4]);
						potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(name), duration, amplifier, ambient, particles), true);
					}
				}
			}
			if(resultItemFlagsEnabled){
				for(String itemFlag : resultItemFlags){
					// Names must match ItemFlag constants exactly; an unknown or blank name throws
					// IllegalArgumentException.
					meta.addItemFlags(ItemFlag.valueOf(itemFlag));
				}
			}
			if(resultLeatherEnabled){
				if(meta instanceof LeatherArmorMeta){
					LeatherArmorMeta leatherMeta = (LeatherArmorMeta) meta;
					// Color.fromRGB needs each channel in 0 to 255 and throws outside that range;
					// the default 255, 255, 255 is white.
					leatherMeta.setColor(Color.fromRGB(resultLeatherRed, resultLeatherGreen, resultLeatherBlue));
				}
			}
			// getItemMeta hands back a copy, so none of the edits above reach the stack until the
			// meta is set back.
			itemStack.setItemMeta(meta);
			craftingRecipe.setResult(itemStack);

			// Each top-level key under Ingredient stands for one shape character and is built by
			// the same steps as the result. A file without an Ingredient section makes
			// getConfigurationSection return null and throws.
			for(String charValue : recipeConfiguration.getConfigurationSection("Ingredient").getKeys(false)){
				boolean ingredientValidNumber = isNumber(recipeConfiguration.getString("Ingredient."+charValue+".TypeId"));
				String ingredientTypeId = recipeConfiguration.getString("Ingredient."+charValue+".TypeId");
				int ingredientAmount = recipeConfiguration.getInt("Ingredient."+charValue+".Amount");
				int ingredientData = recipeConfiguration.getInt("Ingredient."+charValue+".Data");
				boolean ingredientDurabilityEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".DurabilityEnabled");
				int ingredientDurability = recipeConfiguration.getInt("Ingredient."+charValue+".Durability");
				boolean ingredientUnbreakable = recipeConfiguration.getBoolean("Ingredient."+charValue+".Unbreakable");
				boolean ingredientDisplayNameEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".DisplayNameEnabled");
				String ingredientDisplayName = recipeConfiguration.getString("Ingredient."+charValue+".DisplayName");
				boolean ingredientLoreEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".LoreEnabled");
				List<String> ingredientLore = recipeConfiguration.getStringList("Ingredient."+charValue+".Lore");
				boolean ingredientEnchantmentsEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".EnchantmentsEnabled");
				List<String> ingredientEnchantments = recipeConfiguration.getStringList("Ingredient."+charValue+".Enchantments");
				boolean ingredientSkullEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".SkullEnabled");
				String ingredientSkullTexture = recipeConfiguration.getString("Ingredient."+charValue+".SkullTexture");
				boolean ingredientPotionEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".PotionEnabled");
				List<String> ingredientPotions = recipeConfiguration.getStringList("Ingredient."+charValue+".Potions");
				boolean ingredientItemFlagsEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".ItemFlagsEnabled");
				List<String> ingredientItemFlags = recipeConfiguration.getStringList("Ingredient."+charValue+".ItemFlags");
				boolean ingredientLeatherEnabled = recipeConfiguration.getBoolean("Ingredient."+charValue+".LeatherEnabled");
				int ingredientLeatherRed = recipeConfiguration.getInt("Ingredient."+charValue+".LeatherColor.Red");
				int ingredientLeatherGreen = recipeConfiguration.getInt("Ingredient."+charValue+".LeatherColor.Green");
				int ingredientLeatherBlue = recipeConfiguration.getInt("Ingredient."+charValue+".LeatherColor.Blue");

				ItemStack ingredientItemStack = new ItemStack(ingredientValidNumber ? Material.getMaterial(Integer.valueOf(ingredientTypeId)) : Material.valueOf(ingredientTypeId), ingredientAmount, (short) ingredientData);
				if(ingredientDurabilityEnabled){
					ingredientItemStack.setDurability((short)ingredientDurability);
				}
				ItemMeta ingredientMeta = ingredientItemStack.getItemMeta();
				if(versionId > 10){
					ingredientMeta.setUnbreakable(ingredientUnbreakable);
				}else{
					ingredientMeta.spigot().setUnbreakable(ingredientUnbreakable);
				}
				if(ingredientDisplayNameEnabled){
					ingredientMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', ingredientDisplayName));
				}
				if(ingredientLoreEnabled){
					List<String> ingredientColoredLore = new ArrayList<String>();
					for(String lore : ingredientLore){
						ingredientColoredLore.add(ChatColor.translateAlternateColorCodes('&', lore));
					}
					ingredientMeta.setLore(ingredientColoredLore);
				}
				if(ingredientEnchantmentsEnabled){
					for(String enchantment : ingredientEnchantments){
						String name = enchantment.split(":")[0];
						int level = Integer.valueOf(enchantment.split(":")[1]);
						ingredientMeta.addEnchant(Enchantment.getByName(name), level, true);
					}
				}
				if(ingredientSkullEnabled){
					if(ingredientItemStack.getType() == Material.SKULL_ITEM){
						if(ingredientData == 3){
							ItemStackUtils.addTexture(ingredientItemStack, ingredientMeta, ingredientSkullTexture);
						}
					}
				}
				if(ingredientPotionEnabled){
					if(ingredientMeta instanceof PotionMeta){
						PotionMeta potionMeta = (PotionMeta) ingredientMeta;
						for(String potion : ingredientPotions){
							String name = potion.split(":")[0];
							int duration = Integer.valueOf(potion.split(":")[1]);
							int amplifier = Integer.valueOf(potion.split(":")[2]);
							boolean ambient = Boolean.valueOf(potion.split(":")[3]);
							boolean particles = Boolean.valueOf(potion.split(":")[4]);
							potionMeta.addCustomEffect(new PotionEffect(PotionEffectType.getByName(name), duration, amplifier, ambient, particles), true);
						}
					}
				}
				if(ingredientItemFlagsEnabled){
					for(String itemFlag : ingredientItemFlags){
						ingredientMeta.addItemFlags(ItemFlag.valueOf(itemFlag));
					}
				}
				if(ingredientLeatherEnabled){
					if(ingredientMeta instanceof LeatherArmorMeta){
						LeatherArmorMeta leatherMeta = (LeatherArmorMeta) ingredientMeta;
						leatherMeta.setColor(Color.fromRGB(ingredientLeatherRed, ingredientLeatherGreen, ingredientLeatherBlue));
					}
				}
				ingredientItemStack.setItemMeta(ingredientMeta);
				// Only the key's first character is used, so a key written as XY registers under
				// X.
				craftingRecipe.setIngredient(charValue.charAt(0), ingredientItemStack);
			}
			// update runs only after the result and every ingredient are set, and only then does
			// the recipe join the list.
			craftingRecipe.update();
			craftingRecipeList.add(craftingRecipe);
		}
	}
	
	public List<CraftingRecipe> getRecipes(){
		// Returns the live list rather than a copy; changes made through it are seen by every
		// caller of this handler.
		return craftingRecipeList;
		
	}
	
	/**
	 * Accepts anything Integer.parseInt accepts, including negatives such as -1; null and
	 * non-numeric text return false.
	 */
	private boolean isNumber(String in){
		try{
			Integer.parseInt(in);
			return true;
		}catch(Exception ex){
			return false;
		}
	}

}
