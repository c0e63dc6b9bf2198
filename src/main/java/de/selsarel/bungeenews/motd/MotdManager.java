/*
 * Mirrors the MOTD entries of the YAML file named by filename, in the plugin data folder, into the
 * static motds map that Listeners reads. Each write path (add, edit, reset) loads the file,
 * changes it, saves it, tells the sender, then calls loadMotds so the map matches the file again.
 * Entries are top-level keys, each holding a motd value.
 */
package de.selsarel.bungeenews.motd;

import de.selsarel.main.Main;
import de.selsarel.bungeenews.messages.MessageManager;
import de.selsarel.bungeenews.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class MotdManager {
	
	public static String filename = "motds";
	private static Main plugin = Main.getPluginInstance();
	/**
	 * Keys are positions 0 to n-1 assigned by loadMotds, not the YAML keys.
	 */
	public static HashMap<Integer, String> motds = new HashMap<>();
	
	public static void addMotd(CommandSender sender, String[] args, int start){
		
		try{
					
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , filename + ".yml"));
					
			// The new key is the current key count, so with keys 0, 1 and 2 the motd is stored
			// under 3.
			int id = conf.getKeys().size();
			conf.set(id + ".motd", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename + ".yml"));
			Utils.sM(sender, "§aYou sucessfully added a motd! §8[" + id + "§8]");
			
			MotdManager.loadMotds();
			
		}catch(IOException e){
			// Calls MessageManager.getFile and, when that created the file, retries the whole add,
			// so the user still gets the add message.
			if(MessageManager.getFile(filename))
				addMotd(sender, args, start);
			else
				Utils.reportError("M", 7);
		}
		
	}
	
	public static void resetMotds(CommandSender sender, String filename){
		
		try{
			
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , filename + ".yml"));
			
		    
	    	if(conf.getKeys().size() <= 0){
	    		Utils.sM(sender, "§cThere is nothing to reset!");
	    		return;
	    	}
    		
	    	// Taken before clearing, and only used to choose between the singular and the plural
	    	// reply.
	    	int count = conf.getKeys().size();
	    	for(String key : conf.getKeys()){
	    		// Setting each top-level key to null clears that entry before the save.
	    		conf.set(key, null);
			}
	    		    	
	    	
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename + ".yml"));
			if(count == 1){
				
				Utils.sM(sender, "§cYou reseted the motd sucessfully!");
				
			}else{
				
				Utils.sM(sender, "§cYou reseted all motds sucessfully!");
				
			}
			
			MotdManager.loadMotds();
	    			
		}catch(Exception e){
			
			Utils.reportError("M", 3);
			MessageManager.getFile(filename);
			
		}
		
	}
	
	@SuppressWarnings("static-access")
	public static void editMotd(CommandSender sender, String id, String[] args, int start, String filename){
		
		try{
			
			if(!Utils.isNumeric(args[2])) {
		   		Utils.sM(sender, "§cYou have to use a number instead! §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
		   		return;
		   	}
			
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , filename + ".yml"));
			
	    	// Valid ids run from 0 to key count minus one, so with 3 keys an id of 3 is rejected.
	    	// A non-numeric id makes parseInt throw into the catch below.
	    	if(Integer.parseInt(id) < 0 || Integer.parseInt(id) > conf.getKeys().size() - 1){
	    		Utils.sM(sender, "§cCould not found this message! §8[" + id + "§8]");
				return;
	    	}
			
			// Overwrites only the motd value of an existing key, so the key set stays the same.
			conf.set(id + ".motd", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename + ".yml"));
			Utils.sM(sender, "§aYou sucessfully edited it! §8[" + id + "§8]");
			MotdManager.loadMotds();
			
			
		}catch(Exception e){
			
			Utils.reportError("M", 1);
			MessageManager.getFile(filename);
			
		}
		
	}
	
	public static void loadMotds(){
		
		try{
			// The file is loaded before the map is cleared, so a failed load leaves the previous
			// entries in place.
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , filename + ".yml"));
			int i = 0;
			motds.clear();
			
			// The counter keeps the map dense even when the YAML keys have gaps, which the random
			// pick in Listeners needs.
			for(String key : conf.getKeys()){
				
				
				motds.put(i, conf.getString(key + ".motd"));
				i++;
				
			}
			
		}catch(Exception ex){}
	}
	

}
