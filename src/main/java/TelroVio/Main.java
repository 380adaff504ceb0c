/*
 * Plugin entry point that holds the static instance and its services. onEnable stores the instance
 * before reload, because RecipeHandler's constructor reads the data folder through getInstance. It
 * then registers both listeners and binds the telrovio command.
 */
package TelroVio;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main
extends JavaPlugin{
	
	private static Main instance;
	
	private RecipeHandler recipeHandler;
	private InGameEditor inGameEditor;
	private Configuration configuration;
	
	public void onEnable(){
		instance = this;
		reload();
		Bukkit.getPluginManager().registerEvents(new TableHandler(), this);
		Bukkit.getPluginManager().registerEvents(inGameEditor = new InGameEditor(), this);
		getCommand("telrovio").setExecutor(new Commands());
		
	}
	
	public void onDisable(){
		
	}
	
	public static Main getInstance(){
		return instance;
		
	}
	
	public RecipeHandler getRecipeHandler(){
		return recipeHandler;
		
	}
	
	public InGameEditor getInGameEditor(){
		return inGameEditor;
		
	}
	
	public Configuration getConfiguration(){
		return configuration;
		
	}
	
	/**
	 * Swaps in a fresh Configuration and a RecipeHandler that rereads every recipe file; the
	 * registered InGameEditor is kept, so its pending names survive.
	 */
	public void reload(){
		configuration = new Configuration();
		recipeHandler = new RecipeHandler();
		
	}

}
