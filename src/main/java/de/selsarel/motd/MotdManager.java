/*
 * Adds, clears and edits the motd entries that Listeners reads, stored in a YAML file as id.motd
 * under integer ids. Each method loads the file, changes it and saves it back, then replies to the
 * sender through Utils.sM. On failure it logs an error code via Utils.reportError and calls
 * MessageManager.getFile with the file name.
 */
package de.selsarel.motd;

import de.selsarel.main.Main;
import de.selsarel.messages.MessageManager;
import de.selsarel.utils.Utils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class MotdManager {
	
	/**
	 * Base name of the motd file; .yml is appended whenever a path is built.
	 */
	public static String filename = "motds";
	
	private static Main plugin = Main.getPluginInstance();
	/**
	 * Appends under id = current key count, e.g. 3 motds → id 3. On IOException it calls getFile
	 * and retries the whole method once, when getFile created the file.
	 */
	public static void addMotd(CommandSender sender, String[] args, int start){
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
			// Using the key count as the next id keeps the ids contiguous as long as entries are
			// only appended or all cleared together.
			int id = conf.getKeys().size();
			conf.set(id + ".motd", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(),filename + ".yml"));
			Utils.sM(sender, "§aYou sucessfully added a motd! §8[" + id + "§8]");
		} catch (IOException e) {
			if(MessageManager.getFile(filename))
				addMotd(sender, args, start);
			else
				Utils.reportError("M", 7);
		}
	}
	/**
	 * Uses its filename parameter rather than the static field, so it clears whichever file in the
	 * data folder it is given.
	 */
	public static void resetMotds(CommandSender sender, String filename){
		try{
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
			if (conf.getKeys().size() <= 0){
				Utils.sM(sender, "§cThere is nothing to reset!");
				return;
			}
			// The count is taken before clearing so that the reply can tell one entry from
			// several.
			int count = conf.getKeys().size();
			for(String key : conf.getKeys())
			{
	    		// Setting a key to null removes it, so after the save the file holds no entries.
	    		conf.set(key, null);
	    	}
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(),filename + ".yml"));
			if(count == 1){
				Utils.sM(sender, "§cYou reseted the motd sucessfully!");
			}else{
				Utils.sM(sender, "§cYou reseted all motds sucessfully!");
			}
		}catch (Exception e) { 
			Utils.reportError("M", 3);
			MessageManager.getFile(filename);
		}
	}
	
	public static void editMotd(CommandSender sender, String id, String[] args, int start, String filename){
		try {
			if(!Utils.isNumeric(args[2])){
				Utils.sM(sender, "§cYou have to use a number instead! §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
				return;
			}
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
			// Valid ids are 0..size-1, so with 3 entries ids 0 to 2 pass and 3 is rejected. A
			// non-numeric id throws NumberFormatException here, which the catch below turns into
			// error M:1.
			if(Integer.parseInt(id) < 0 || Integer.parseInt(id) > (conf.getKeys().size() - 1)){
				Utils.sM(sender, "§cCould not found this message! §8[" + id + "§8]");
				return;
			}
			conf.set(id + ".motd", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(),filename + ".yml"));
			Utils.sM(sender, "§aYou sucessfully edited it! §8[" + id + "§8]");
		} catch (Exception e) { 
			Utils.reportError("M", 1);
			MessageManager.getFile(filename);
		}
	}
}
