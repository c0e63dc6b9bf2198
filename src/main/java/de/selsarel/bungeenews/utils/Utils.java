/*
 * Sends chat and console text for the plugin, putting the prefix stored under Config.pf in the
 * main config file before each message and translating & color codes. The config is read from disk
 * on every call, so prefix edits apply without a restart. When that read fails, sM and ConsoleMsg
 * still deliver the text without the prefix and then call Config.getFile, while noPerm only logs
 * an error code. It also holds the argument helpers that MotdManager uses to build and check
 * command input.
 */
package de.selsarel.bungeenews.utils;

import de.selsarel.configuration.Config;
import de.selsarel.main.Main;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Utils{
	
	private static Main plugin = Main.getPluginInstance();
	public static String noPerm = "§cYou are not permitted to do that!";
	
	public static void sM(CommandSender sender, String msg){
		try{
	    	Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , Config.filename + ".yml"));
	    	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + msg));	   
		} catch (IOException e) {
			// Falls back to the bare message so the sender is still told.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
			try {
				Config.getFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public static void ConsoleMsg(String msg){
		try{
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , Config.filename + ".yml"));
	    	ProxyServer.getInstance().getConsole().sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + msg));	   
		} catch (IOException e) {
			// Same fallback as sM, aimed at the proxy console instead of a sender.
			ProxyServer.getInstance().getConsole().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
			try {
				Config.getFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public static void noPerm(CommandSender sender){
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , Config.filename + ".yml"));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + noPerm));	
		} catch (IOException e) {
			// The sender receives nothing here; only the console sees the U:2 code.
			Utils.reportError("U", 2);
		}	   
	}
	
	/**
	 * Joins args from index start onward with single spaces and always adds a trailing space:
	 * {"a","b","c"} with 1 gives "b c ".
	 */
	public static String Sum(String[] args, int start) {
		StringBuilder sum = new StringBuilder();
		
		// If start is not below args.length, the result is just " ".
		for(int i=start; i<args.length; i++){
			if(i != start){
				sum.append(" ");
			}
			sum.append(args[i]);
		}
		return sum.toString() + " ";
	}	
	
	/**
	 * Accepts anything Integer.parseInt parses, such as "-1" but not "1.5"; a null value is
	 * refused too.
	 */
	public static boolean isNumeric(String value) {
		try {
	        Integer.parseInt(value);
	        return true;
	    } catch (NumberFormatException nfe) {
	    	return false;
	    }
	}
	
	public static void reportError(String section, int id){
		
		// Writes three console lines, the first tagged section:id so the failing call can be told
		// apart, for example M:7 from addMotd.
		ProxyServer.getInstance().getConsole().sendMessage("§cSomething went wrong! Please report this to the plugin author! §8[§e" + section + ":" + id + "§8]");
		ProxyServer.getInstance().getConsole().sendMessage("§aJust try again! I think i fixed it...");
		ProxyServer.getInstance().getConsole().sendMessage("§aJust write a message to the author and name him the number from above!");
		
	}
	
	public static void reloadFile(CommandSender sender, String filename){
		try {
			// The loaded configuration is not kept, so this only tests that the file can be read
			// and reports the outcome to the sender.
			ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , filename + ".yml"));
			sM(sender, "§aReloaded§e " + filename+ "§a!");
		} catch (IOException e) {
			e.printStackTrace();
			sM(sender, "§cError while reloading§e " + filename + "§c!");
		}
	}
	
}
