/*
 * Models a 4x4 shaped crafting recipe made of a four-line shape of single-character keys, a
 * key-to-ingredient map and a result stack. load builds one from the editor inventory's sixteen
 * grid slots and its output slot, giving slots with matching stacks one shared key, and save
 * writes it to a YAML file with every ingredient and the result serialised field by field, then
 * reloads the plugin. The setters return this so calls can be chained, and update gives each shape
 * key without an ingredient a null entry, which save then skips.
 */
package TelroVio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

public class CraftingRecipe {

    /**
     * Minor game version taken from the server version string: "1.12.2-R0.1-SNAPSHOT" is cut at
     * "-" to "1.12.2", the dots become '#', and the second part, 12, is parsed; save compares it
     * with 10.
     */
    private static int versionId = Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].replace(".","#").split("#")[1]);

    private ItemStack result;
    /**
     * Four strings, one per grid row; update reads four characters from each.
     */
    private String[] shape;
    /**
     * Keys are shape characters; a value may be null after update, meaning that key has no
     * ingredient.
     */
    private Map<Character,ItemStack> ingredients = new HashMap<>();

    public CraftingRecipe setResult(ItemStack result) {
        this.result = result;
        return this;
    }

    public CraftingRecipe setIngredient(char c, ItemStack itemStack) {
        this.ingredients.put(c, itemStack);
        return this;
    }

    public CraftingRecipe shape(String... shape) {
        this.shape = shape;
        return this;
    }

    public ItemStack getResult() {
        return result;
    }

    public String[] getShape() {
        return shape;
    }

    /**
     * Returns null both for an unknown key and for a key mapped to null.
     */
    public ItemStack getIngredient(char c) {
        if(ingredients.containsKey(c))
            return ingredients.get(c);
        return null;
    }

    /**
     * Returns the map held by this recipe, so changes made by the caller alter the recipe.
     */
    public Map<Character,ItemStack> getIngredientMap() {
        return ingredients;
    }

    /**
     * Reads exactly four characters per line, so every shape line must be at least four long or
     * charAt throws; existing entries are kept and only keys missing from the map get null.
     */
    public CraftingRecipe update() {
        for(String value:shape) {
            for(int i=0;i<4;i++) {
                char charValue = value.charAt(i);
                if(!ingredients.containsKey(charValue)) {
                    ingredients.put(charValue,null);
                }
            }
        }
        return this;
    }

    public void load(Inventory editorInventory) {
        // Editor grid slots row by row: four rows of four in a nine-wide inventory, so each row
        // starts nine slots after the one above.
        int[] fieldIds = {10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40};
        // Index 0 to 15 gives the key for a grid position; index 16, 'Q', marks an empty slot in
        // the shape.
        char[] availableChars = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q'};
        int[] outputIds = {24};
        String[] shapeLines = {"","","",""};
        Map<Integer,Character> usedSlots = new HashMap<>();
        int shapeLineId = 0;
        // Example row: slots 10 and 13 hold similar stacks, 11 and 12 are empty. Slot 10 (i=0)
        // takes 'A' and marks 13 as 'A', 11 and 12 each add 'Q', and 13 reuses 'A', giving "AQQA".
        // Each key is the letter of the first grid position where its item appears.
        for(int i=0; i<fieldIds.length; i++) {
            int slotId = fieldIds[i];
            if(editorInventory.getItem(slotId)==null) {
                shapeLines[shapeLineId] += availableChars[16];
                // After the fourth, eighth and twelfth position the next row begins; the last row
                // needs no step, which keeps shapeLineId within the four lines.
                if(i==3 || i==7 || i==11) {
                    shapeLineId++;
                }
            }else {
                if(!usedSlots.containsKey(slotId)) {
                    char ingredientCharacter = availableChars[i];
                    // Finds every other grid slot whose stack matches this one, so they all share
                    // this key in the shape.
                    List<Integer> similarSlotIds = getSimilarSlotIds(slotId,editorInventory);
                    if(!similarSlotIds.isEmpty()) {
                        for(Integer similarSlotId:similarSlotIds) {
                            usedSlots.put(similarSlotId,ingredientCharacter);
                        }
                    }
                    usedSlots.put(slotId,ingredientCharacter);
                    shapeLines[shapeLineId] += ingredientCharacter;
                    if(i==3 || i==7 || i==11) {
                        shapeLineId++;
                    }
                    // Only the first slot of each group stores its stack; later matching slots
                    // reuse the key without storing again.
                    setIngredient(ingredientCharacter,editorInventory.getItem(slotId));
                }else {
                    shapeLines[shapeLineId] += usedSlots.get(slotId);
                    if(i==3 || i==7 || i==11) {
                        shapeLineId++;
                    }
                }
            }
        }
        // 'Q' gets no entry in the ingredient map here; update would add it with a null value.
        shape(shapeLines[0],shapeLines[1],shapeLines[2],shapeLines[3]);
        // The result is the stack in slot 24; an empty output slot leaves the result null.
        setResult(editorInventory.getItem(outputIds[0]));
    }

    /**
     * Writes the recipe to recipes/<name>.yml and reloads the plugin. Returns false, without
     * writing, if the name resolves outside that folder or the file already exists, and false
     * if the file cannot be written.
     */
    public boolean save(String name) {
        File recipeFolder = new File(Main.getInstance().getDataFolder(), "recipes");
        File file = new File(recipeFolder, name + ".yml");
        // The folder check runs before exists(), so a name such as "../config" is refused before
        // any file outside the recipes folder is looked at.
        if(!isInsideFolder(recipeFolder, file) || file.exists()) {
            return false;
        }else {
            FileConfiguration fileConfiguration = YamlConfiguration.loadConfiguration(file);
            fileConfiguration.options().copyDefaults(true);
            // The shape is stored as a YAML list of its row strings.
            fileConfiguration.set("Shape", Arrays.asList(shape));
            for(Map.Entry<Character,ItemStack> ingredientEntry:ingredients.entrySet()) {
                Character character = ingredientEntry.getKey();
                ItemStack itemStack = ingredientEntry.getValue();
                // Null values, such as those added by update for empty keys, are left out of the
                // file.
                if(itemStack!=null) {
                    fileConfiguration.set("Ingredient." + character + ".TypeId",itemStack.getType().name());
                    fileConfiguration.set("Ingredient." + character + ".Amount",itemStack.getAmount());
                    // TypeId holds the material name rather than a number; Data is the legacy data
                    // byte of the stack.
                    fileConfiguration.set("Ingredient." + character + ".Data",itemStack.getData().getData());
                    fileConfiguration.set("Ingredient." + character + ".DurabilityEnabled",true);
                    fileConfiguration.set("Ingredient." + character + ".Durability",itemStack.getDurability());
                    // From 1.11 on, unbreakable is read from ItemMeta. Older versions read it
                    // through the spigot() accessor.
                    if(versionId > 10) {
                        fileConfiguration.set("Ingredient." + character + ".Unbreakable",itemStack.getItemMeta().isUnbreakable());
                    }else {
                        fileConfiguration.set("Ingredient." + character + ".Unbreakable",itemStack.getItemMeta().spigot().isUnbreakable());
                    }
                    boolean displayNameEnabled = false;
                    String displayName = "";
                    if(itemStack.hasItemMeta()) {
                        displayNameEnabled = itemStack.getItemMeta().hasDisplayName();
                        if(displayNameEnabled) {
                            // Section signs become '&' so the file holds the same '&' form used in
                            // the main config.
                            displayName = itemStack.getItemMeta().getDisplayName().replace("§", "&");
                        }
                    }
                    fileConfiguration.set("Ingredient." + character + ".DisplayNameEnabled",displayNameEnabled);
                    fileConfiguration.set("Ingredient." + character + ".DisplayName",displayName);
                    boolean loreEnabled = false;
                    List<String> lore = new ArrayList<>();
                    if(itemStack.hasItemMeta()) {
                        loreEnabled = itemStack.getItemMeta().hasLore();
                        if(loreEnabled) {
                            for(String loreValue:itemStack.getItemMeta().getLore()) {
                                lore.add(loreValue.replace("§", "&"));
                            }
                        }
                    }
                    fileConfiguration.set("Ingredient." + character + ".LoreEnabled",loreEnabled);
                    fileConfiguration.set("Ingredient." + character + ".Lore",lore);
                    boolean enchantmentsEnabled = itemStack.getEnchantments().size() > 0;
                    List<String> enchantments = new ArrayList<>();
                    for(Map.Entry<Enchantment,Integer> enchantment:itemStack.getEnchantments().entrySet()) {
                        // Each enchantment is stored as one "name:level" string, e.g. a level 3
                        // enchantment ends in ":3".
                        String enchantmentName = enchantment.getKey().getName();
                        Integer level = enchantment.getValue();
                        enchantments.add(enchantmentName + ":" + level);
                    }
                    fileConfiguration.set("Ingredient." + character + ".EnchantmentsEnabled",enchantmentsEnabled);
                    fileConfiguration.set("Ingredient." + character + ".Enchantments",enchantments);
                    // Only the skull item with data value 3 gets a texture; any other skull is
                    // saved with SkullEnabled false and an empty texture.
                    boolean skullEnabled = itemStack.getType() == Material.SKULL_ITEM && itemStack.getData().getData() == 3;
                    String skullTexture = "";
                    if(skullEnabled) {
                        skullTexture = ItemStackUtils.getTexture(itemStack);
                    }
                    fileConfiguration.set("Ingredient." + character + ".SkullEnabled",skullEnabled);
                    fileConfiguration.set("Ingredient." + character + ".SkullTexture",skullTexture);
                    boolean potionEnabled = false;
                    List<String> potions = new ArrayList<>();
                    if(itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof PotionMeta) {
                        potionEnabled = true;
                        // Only custom effects are listed, each as
                        // "type:duration:amplifier:ambient:particles"; a potion with none still
                        // gets PotionEnabled true and an empty list.
                        for(PotionEffect potionEffect:((PotionMeta) itemStack.getItemMeta()).getCustomEffects()) {
                            potions.add(potionEffect.getType().getName() + ":" + potionEffect.getDuration() + ":" + potionEffect.getAmplifier() + ":" + potionEffect.isAmbient() + ":" + potionEffect.hasParticles());
                        }
                    }
                    fileConfiguration.set("Ingredient." + character + ".PotionEnabled",potionEnabled);
                    fileConfiguration.set("Ingredient." + character + ".Potions",potions);
                    boolean itemFlagEnabled = false;
                    List<String> itemFlags = new ArrayList<>();
                    if(itemStack.hasItemMeta() && itemStack.getItemMeta().getItemFlags().size() > 0) {
                        itemFlagEnabled = true;
                        for(ItemFlag flag:itemStack.getItemMeta().getItemFlags()) {
                            itemFlags.add(flag.name());
                        }
                    }
                    fileConfiguration.set("Ingredient." + character + ".ItemFlagsEnabled",itemFlagEnabled);
                    fileConfiguration.set("Ingredient." + character + ".ItemFlags",itemFlags);
                    boolean leatherEnabled = false;
                    // Items without leather meta still write 255 for each channel, so every
                    // ingredient has a full LeatherColor section.
                    int leatherRed = 255;
                    int leatherGreen = 255;
                    int leatherBlue = 255;
                    if(itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof LeatherArmorMeta) {
                        leatherEnabled = true;
                        Color color = ((LeatherArmorMeta) itemStack.getItemMeta()).getColor();
                        leatherRed = color.getRed();
                        leatherGreen = color.getGreen();
                        leatherBlue = color.getBlue();
                    }
                    fileConfiguration.set("Ingredient." + character + ".LeatherEnabled",leatherEnabled);
                    fileConfiguration.set("Ingredient." + character + ".LeatherColor.Red",leatherRed);
                    fileConfiguration.set("Ingredient." + character + ".LeatherColor.Green",leatherGreen);
                    fileConfiguration.set("Ingredient." + character + ".LeatherColor.Blue",leatherBlue);
                }
            }
            // The result goes through the same field sequence as each ingredient, under Result
            // instead of Ingredient.<key>, so a change to one block should be matched in the
            // other.
            ItemStack itemStack = getResult();
            fileConfiguration.set("Result.TypeId",itemStack.getType().name());
            fileConfiguration.set("Result.Amount",itemStack.getAmount());
            fileConfiguration.set("Result.Data",itemStack.getData().getData());
            fileConfiguration.set("Result.DurabilityEnabled",true);
            fileConfiguration.set("Result.Durability",itemStack.getDurability());
            if(versionId > 10) {
                fileConfiguration.set("Result.Unbreakable",itemStack.getItemMeta().isUnbreakable());
            }else {
                fileConfiguration.set("Result.Unbreakable",itemStack.getItemMeta().spigot().isUnbreakable());
            }
            boolean displayNameEnabled = false;
            String displayName = "";
            if(itemStack.hasItemMeta()) {
                displayNameEnabled = itemStack.getItemMeta().hasDisplayName();
                if(displayNameEnabled) {
                    displayName = itemStack.getItemMeta().getDisplayName().replace("§", "&");
                }
            }
            fileConfiguration.set("Result.DisplayNameEnabled",displayNameEnabled);
            fileConfiguration.set("Result.DisplayName",displayName);
            boolean loreEnabled = false;
            List<String> lore = new ArrayList<>();
            if(itemStack.hasItemMeta()) {
                loreEnabled = itemStack.getItemMeta().hasLore();
                if(loreEnabled) {
                    for(String loreValue:itemStack.getItemMeta().getLore()) {
                        lore.add(loreValue.replace("§", "&"));
                    }
                }
            }
            fileConfiguration.set("Result.LoreEnabled",loreEnabled);
            fileConfiguration.set("Result.Lore",lore);
            boolean enchantmentsEnabled = itemStack.getEnchantments().size() > 0;
            List<String> enchantments = new ArrayList<>();
            for(Map.Entry<Enchantment,Integer> enchantment:itemStack.getEnchantments().entrySet()) {
                String enchantmentName = enchantment.getKey().getName();
                Integer level = enchantment.getValue();
                enchantments.add(enchantmentName + ":" + level);
            }
            fileConfiguration.set("Result.EnchantmentsEnabled",enchantmentsEnabled);
            fileConfiguration.set("Result.Enchantments",enchantments);
            boolean skullEnabled = itemStack.getType() == Material.SKULL_ITEM && itemStack.getData().getData() == 3;
            String skullTexture = "";
            if(skullEnabled) {
                skullTexture = ItemStackUtils.getTexture(itemStack);
            }
            fileConfiguration.set("Result.SkullEnabled",skullEnabled);
            fileConfiguration.set("Result.SkullTexture",skullTexture);
            boolean potionEnabled = false;
            List<String> potions = new ArrayList<>();
            if(itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof PotionMeta) {
                potionEnabled = true;
                for(PotionEffect potionEffect:((PotionMeta) itemStack.getItemMeta()).getCustomEffects()) {
                    potions.add(potionEffect.getType().getName() + ":" + potionEffect.getDuration() + ":" + potionEffect.getAmplifier() + ":" + potionEffect.isAmbient() + ":" + potionEffect.hasParticles());
                }
            }
            fileConfiguration.set("Result.PotionEnabled",potionEnabled);
            fileConfiguration.set("Result.Potions",potions);
            boolean itemFlagEnabled = false;
            List<String> itemFlags = new ArrayList<>();
            if(itemStack.hasItemMeta() && itemStack.getItemMeta().getItemFlags().size() > 0) {
                itemFlagEnabled = true;
                for(ItemFlag flag:itemStack.getItemMeta().getItemFlags()) {
                    itemFlags.add(flag.name());
                }
            }
            fileConfiguration.set("Result.ItemFlagsEnabled",itemFlagEnabled);
            fileConfiguration.set("Result.ItemFlags",itemFlags);
            boolean leatherEnabled = false;
            int leatherRed = 255;
            int leatherGreen = 255;
            int leatherBlue = 255;
            if(itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof LeatherArmorMeta) {
                leatherEnabled = true;
                Color color = ((LeatherArmorMeta) itemStack.getItemMeta()).getColor();
                leatherRed = color.getRed();
                leatherGreen = color.getGreen();
                leatherBlue = color.getBlue();
            }
            fileConfiguration.set("Result.LeatherEnabled",leatherEnabled);
            fileConfiguration.set("Result.LeatherColor.Red",leatherRed);
            fileConfiguration.set("Result.LeatherColor.Green",leatherGreen);
            fileConfiguration.set("Result.LeatherColor.Blue",leatherBlue);
            // A failed save is printed and returns false, without a reload.
            try {
                fileConfiguration.save(file);
                fileConfiguration.load(file);
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reload runs only after the file has been written, so the new recipe file is on disk
            // when it starts.
            Main.getInstance().reload();
            return true;
        }
    }

    /**
     * Type, data byte, durability, stack size, enchantments and meta must all match, so stacks of
     * 1 and 2 of the same item are not similar and get separate keys in load; a null on either
     * side is never similar.
     */
    public boolean isSimilar(ItemStack first, ItemStack second) {
        if(first==null || second==null) {
            return false;
        }
        boolean sameTypeId = first.getTypeId() == second.getTypeId();
        boolean sameDataId = first.getData().getData() == second.getData().getData();
        boolean sameDurability = first.getDurability() == second.getDurability();
        boolean sameAmount = first.getAmount() == second.getAmount();
        boolean sameHasItemMeta = first.hasItemMeta() == second.hasItemMeta();
        boolean sameEnchantments = first.getEnchantments().equals(second.getEnchantments());
        boolean sameItemMeta = true;
        // Meta is compared through the item factory only when both or neither stack has meta; if
        // that differs, sameHasItemMeta is already false.
        if(sameHasItemMeta) {
            sameItemMeta = Bukkit.getItemFactory().equals(first.getItemMeta(), second.getItemMeta());
        }
        return sameTypeId && sameDataId && sameDurability && sameAmount && sameHasItemMeta && sameEnchantments && sameItemMeta;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve ".." first, and the trailing separator stops a sibling
            // folder such as "recipes2" from passing the prefix test.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        }catch (IOException e) {
            // A path that cannot be resolved counts as outside, so save refuses it.
            return false;
        }
    }

    /**
     * Returns the other grid slots, never slot itself, whose stacks are similar to the one in
     * slot; empty slots are skipped.
     */
    private List<Integer> getSimilarSlotIds(int slot, Inventory editorInventory) {
        int[] fieldIds = {10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40};
        ItemStack itemStack = editorInventory.getItem(slot);
        List<Integer> similarIds = new ArrayList<>();
        for(int slotId:fieldIds) {
            if(slotId != slot) {
                ItemStack slotItemStack = editorInventory.getItem(slotId);
                if(slotItemStack!=null) {
                    if(isSimilar(slotItemStack,itemStack)) {
                        similarIds.add(slotId);
                    }
                }
            }
        }
        return similarIds;
    }
}
