/*
 * Shared helpers for chat output and argument handling. sM, ConsoleMsg and noPerm each reload the
 * main config file on every call to prepend its prefix, then translate & color codes over the
 * prefix and message together. Sum and isNumeric parse command arguments, and reportError writes
 * fixed console lines without reading any config.
 */
package de.selsarel.utils;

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

public class Utils {
	
	private static Main plugin = Main.getPluginInstance();
	/**
	 * Already written with § codes, which translateAlternateColorCodes passes through unchanged.
	 */
	public static String noPerm = "§cYou are not permitted to do that!";
	
	public static void sM(CommandSender sender, String msg){
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), Config.filename + ".yml"));
			// Translating after joining means & codes inside msg are converted as well, not only
			// those in the prefix.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + msg));
		} catch (IOException e) {
			// If loading fails the message is never sent, and only the error code U:0 reaches the
			// console.
			Utils.reportError("U",0);
		}
	}
	public static void ConsoleMsg(String msg){
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), Config.filename + ".yml"));
			ProxyServer.getInstance().getConsole().sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + msg));
		} catch (IOException e) {
			Utils.reportError("U",1);
		}
	}
	
	public static void noPerm(CommandSender sender){
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), Config.filename + ".yml"));
	        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', conf.getString(Config.pf) + noPerm));
		} catch (IOException e) {
			Utils.reportError("U",2);
		}
	}
	
	/**
	 * Joins args from index start with single spaces and always adds a trailing space. For example,
	 * ["edit","1","Hi","all"] with start=2 gives "Hi all ". With start ≥ length it gives " ".
	 */
	public static String Sum(String[] args, int start){
		StringBuilder sum = new StringBuilder();
		for(int n = start; n < args.length; ++n){
            // A separator goes before every element except the first, so no leading space appears.
            if(n != start){
                sum.append(" ");
            }
            sum.append(args[n]);
        }
		return sum.toString() + " ";
	}
	
	/**
	 * True for anything Integer.parseInt parses, including "-1" but not "1.5". A null string is
	 * false too.
	 */
	public static boolean isNumeric(String string) {
	    try {
	        Integer.parseInt(string);
	    } catch(NumberFormatException nfe) {
	        return false;
	    }
	    return true;
	}
	
	public static void reportError(String section, int id){
		// Writes straight to the console without loading config, so it still works when the config
		// file cannot be read. Section and id mark the call site, for example M:7 from addMotd.
		ProxyServer.getInstance().getConsole().sendMessage("§cSomething went wrong! Please report this to the plugin author! §8[§e" + section + ":" + id + "§8]");
		ProxyServer.getInstance().getConsole().sendMessage("§aJust try again! I think i fixed it...");
		ProxyServer.getInstance().getConsole().sendMessage("§aJust write a message to the author and name him the number from above!");
	}
}
