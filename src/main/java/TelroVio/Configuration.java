/*
 * Loads plugin settings from the main config file, fills in missing prefix and message keys with
 * defaults, saves them back and caches the texts with '&' colour codes translated. It also keeps
 * the placed workbench blocks as "world:x:y:z" strings under WorkbenchLocations; logging and
 * unlogging write the file at once and reread it, while the lookup reads only the config in
 * memory. Prefix and messages are read once per instance, in the constructor.
 */
package TelroVio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;

public class Configuration {

    /**
     * Keyed by the five short names put in the constructor, without the "Messages." path part;
     * values already hold section-sign colour codes.
     */
    private Map<String,String> messages = new HashMap<>();
    private String prefix;

    public Configuration() {
        // Reads the file first, so the save below keeps the edits made to it since the last load.
        Main.getInstance().reloadConfig();
        // With copyDefaults on, each default added below is written into the saved file only where
        // the key is missing, so values set by the user survive the save.
        Main.getInstance().getConfig().options().copyDefaults(true);
        Main.getInstance().getConfig().addDefault("Prefix","&7[&cTelroVio&7] ");
        Main.getInstance().getConfig().addDefault("Messages.InventoryName","Workbench 4x4");
        Main.getInstance().getConfig().addDefault("Messages.ItemName","&6Advanced Workbench");
        Main.getInstance().getConfig().addDefault("Messages.RecipeName","%prefix% &7Enter a name in the chat for your recipe");
        Main.getInstance().getConfig().addDefault("Messages.RecipeSaved","%prefix% &7Recipe has been saved as &6%name%");
        Main.getInstance().getConfig().addDefault("Messages.RecipeAlreadyExist","%prefix% &cA Recipe with the Name &6%name% &cdoes already exist!");
        Main.getInstance().saveConfig();
        // Rereads the file just written, so the values read below are the saved ones.
        Main.getInstance().reloadConfig();
        // '&' codes become section-sign codes, e.g. "&7[" becomes "§7[", which chat shows in grey.
        prefix = ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Prefix"));
        messages.put("InventoryName",ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Messages.InventoryName")));
        messages.put("ItemName",ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Messages.ItemName")));
        messages.put("RecipeName",ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Messages.RecipeName")));
        messages.put("RecipeSaved",ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Messages.RecipeSaved")));
        messages.put("RecipeAlreadyExist",ChatColor.translateAlternateColorCodes('&',Main.getInstance().getConfig().getString("Messages.RecipeAlreadyExist")));
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMessage(String path) {
        // path must be one of the five cached keys; %prefix% is replaced on every call, while
        // other placeholders such as %name% are left in place.
        return messages.get(path).replace("%prefix%",prefix);
    }

    public void logWorkbench(Block block) {
        List<String> locationList = Main.getInstance().getConfig().getStringList("WorkbenchLocations");
        // A block in world "world" at x 10, y 64, z -5 gives "world:10:64:-5"; unlogWorkbench and
        // isWorkbench build the same string, so all three must stay in step.
        String path = block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
        // There is no duplicate check: logging the same block twice stores two equal entries.
        locationList.add(path);
        Main.getInstance().getConfig().set("WorkbenchLocations",locationList);
        Main.getInstance().saveConfig();
        Main.getInstance().reloadConfig();
    }

    public boolean unlogWorkbench(Block block) {
        List<String> locationList = Main.getInstance().getConfig().getStringList("WorkbenchLocations");
        String path = block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
        if(locationList.contains(path)) {
            // List.remove(Object) drops only the first equal entry, so if the block was logged
            // twice one entry remains and isWorkbench still reports true.
            locationList.remove(path);
            Main.getInstance().getConfig().set("WorkbenchLocations",locationList);
            Main.getInstance().saveConfig();
            Main.getInstance().reloadConfig();
            return true;
        }
        // False means the block was not in the list, and the file is left untouched.
        return false;
    }

    public boolean isWorkbench(Block block) {
        // Reads the config already in memory; nothing is loaded from disk here.
        List<String> locationList = Main.getInstance().getConfig().getStringList("WorkbenchLocations");
        String path = block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
        return locationList.contains(path);
    }
}
