/*
 * Keeps the plugin's news messages in messages.yml under numeric keys 0, 1, 2 and so on, each with
 * a message entry, and serves the add, edit, reset, list, start, stop, private-send and broadcast
 * commands. Each storing method loads the YAML file fresh from the data folder, changes it and
 * saves it back, so no copy stays in memory. Starting runs checkStart and then Schedule.onNews.
 * Stopping and resetting cancel Schedule.st and clear Schedule.task, whose holding 1 is the shared
 * sign that the rotation runs.
 */
package de.selsarel.bungeenews.messages;

import de.selsarel.configuration.Config;
import de.selsarel.main.Main;
import de.selsarel.bungeenews.utils.Utils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class MessageManager {
	
	/**
	 * Taken once when the class loads and used in every method to find the data folder.
	 */
	private static Main plugin = Main.getPluginInstance();
	/**
	 * Stored without extension; each use appends ".yml", and Schedule reads it to find the same
	 * file.
	 */
	public static String filename = "messages";
	
	/**
	 * The new id is the current key count, so with messages 0 to 2 stored the new one becomes 3.
	 * The stored text is what Utils.Sum builds from args starting at index start.
	 */
	public static void addMessage(CommandSender s, String[] args, int start)
	{
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
			int id = conf.getKeys().size();
			conf.set(id + ".message", Utils.Sum(args, start));
			
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename + ".yml"));
			
			Utils.sM(s, "§aYou sucessfully added a message! §8["+id+"§8]");
			// An id of 0 means this was the first message, so the sender is told the rotation can
			// now start.
			if(id == 0)
			Utils.sM(s, "§aWe are ready so start! §8/§6BungeeNews §astart §eOr add some more!");
			return;
		} catch(Exception e) {
			// A failed load or save is answered by creating the folder and file, then repeating
			// the whole add once the file was created.
			if(getFile(filename))
				addMessage(s, args, start);
			else
				Utils.reportError("M", 7);
		}
	}
	
	/**
	 * Overwrites the text of an existing id in the given file, whose name parameter hides the
	 * static filename field.
	 */
	public static void editMessage(CommandSender s, String id, String[] args, int start, String filename)
	{
		try {
			// The number is checked at args[2], the position the usage text shows for it.
			if(!Utils.isNumeric(args[2]))
			{
				Utils.sM(s, "§cYou have to use a number instead! §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
				return;
			}
			
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
			
			// Valid ids run from 0 to key count minus one; with three messages, 0 to 2 pass.
			if(Integer.parseInt(id) < 0 || Integer.parseInt(id) > conf.getKeys().size() - 1) 
			{
				Utils.sM(s, "§cCould not found this message! §8["+id+"§8]");
				return;
			}
			
			conf.set(id + ".message", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename + ".yml"));
			
			Utils.sM(s,"§aYou sucessfully edited it! §8["+id+"§8]");
		} 
		catch(Exception e)
		{
			Utils.reportError("M", 1);
			getFile(filename);
		}
	}
	/**
	 * Returns true only when the file has at least one key and the rotation is not running; mode
	 * only prefixes the replies. On an IOException it retries once if getFile newly created the
	 * file, otherwise it returns false.
	 */
	public static boolean checkStart(CommandSender s, String mode)
	{
		try {

			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));

			if (conf.getKeys().size() <= 0) {
				Utils.sM(s, "§a" + mode + ": §cCould not find any messages! §aUse §8/§aBungeeNews §eset §amessage + §8<§eMessage§8>");
				return false;
			}
			
			if(Schedule.task.contains(1))
			{
				Utils.sM(s, "§a" + mode + ": §eMessages already running!");
				return false;
			}
			
			return true;

		} catch (IOException e) { 
			Utils.reportError("M", 2);
			Utils.sM(s, "§a" + mode + ": §cCould not start messages! Seems that file is damaged! Try again!");
			if(getFile(filename))
				return checkStart(s, mode);
		}
		
		return false;
	}
	/**
	 * Empties the given file by setting every top-level key to null and saving. If the rotation
	 * runs, it is also stopped because nothing is left to show.
	 */
	public static void resetMessages(CommandSender s, String filename)
	{
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));
				
			if(conf.getKeys().size() <= 0)
			{
				Utils.sM(s, "§cThere is nothing to reset!");
				return;
			}
					
			for(String key : conf.getKeys())
			{
				conf.set(key, null);
			}
				
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename+".yml"));
			Utils.sM(s, "§cYou reseted all messages sucessfully!");
					
			if(Schedule.task.contains(1))
			{
				ProxyServer.getInstance().getScheduler().cancel(Schedule.st);
				Schedule.task.clear();
				Utils.sM(s, "§cStopped messages! §aUse §8/§6BungeeNews §astart §eto start!");
			}
					
			return;
		} 
		catch (Exception e)
		{
			Utils.reportError("M", 3);
			getFile(filename);
		}
	}
	/**
	 * Makes sure the data folder and the file exist, then test-loads it; failures are reported
	 * with codes 4 and 5 rather than thrown. Returns true when it created the file.
	 */
	public static boolean getFile(String filename)
	{
		boolean created = false;
		if(!plugin.getDataFolder().exists())
    	{
    		plugin.getDataFolder().mkdir();
    	}      
        File file = new File(plugin.getDataFolder(), filename+".yml");     
        
        if(!file.exists())
        {
	        try {
				// createNewFile returns false if the file appeared in the meantime, so created
				// then stays false.
				created = file.createNewFile();
	        } catch (IOException e) {
				Utils.reportError("M", 4); //File creating
			}
        }
	        
	    
	        // The test load runs even for an existing file, so a file that cannot be read is
	        // reported with code 5 instead of being thrown.
	        try {
	        	ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));             
			} catch (IOException e) {
				Utils.reportError("M", 5);
			}    
		    return created;
	}
	
	/**
	 * Clearing task after cancelling lets checkStart allow a later start; with 1 left in the list
	 * every start would be refused as already running.
	 */
	public static void onStop(CommandSender s)
	{
		if(Schedule.task.contains(1))
		{
			ProxyServer.getInstance().getScheduler().cancel(Schedule.st);
			Schedule.task.clear();
			Utils.sM(s, "§aStopped sucessfully!");
		} 
		else
			Utils.sM(s, "§cThere is nothing to stop!");
	}
	public static void onStart(CommandSender s)
	{
		try {
			if(checkStart(s, "Start")){
				Schedule.onNews();
				Utils.sM(s, "§aYou started it!"); 
			}
		} catch (IOException e) { 
			Utils.reportError("M", 6);
		}
	}
	/**
	 * Reads the auto-start switch from the config file named by Config.filename and returns
	 * silently when it is off. An IOException from that load goes to the caller.
	 */
	public static void onAutoStart(CommandSender s) throws IOException
	{	
		Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), Config.filename + ".yml"));

		if (!config.getBoolean(Config.ast))
			return;

		if(checkStart(s, "AutoStart")) {
			Schedule.onNews();
			Utils.ConsoleMsg("§aAutoStart: §aStartet messages automatically! §eYou can change this in the config file!"); 
		}
	}

	/**
	 * Runs the same checks as editMessage without writing, but checks the number at args[1]. It
	 * returns true only for an id from 0 to key count minus one. A failing parse of id lands in
	 * the catch, reports code 1 and returns false.
	 */
	public static boolean proofEdit(CommandSender s, String id, String[] args) {
		try {
			if (!Utils.isNumeric(args[1])) {
				Utils.sM(s, "§cYou have to use a number instead! §8/§eBn §6edit §8<§aNumber§8> §8<§eMessage§8>");
				return false;
			}
			
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename + ".yml"));
				
			if(Integer.parseInt(id) < 0 || Integer.parseInt(id) > conf.getKeys().size() - 1) 
			{
				Utils.sM(s, "§cCould not found this message! §8["+id+"§8]");
				return false;
			}

			return true;
		} catch(Exception e)
		{
			Utils.reportError("M", 1);
			getFile(filename);
			return false;
		}
	}
	
	public static void sendMessage(CommandSender s, String playername, String[] args)
	{
		ProxiedPlayer p = ProxyServer.getInstance().getPlayer(playername);
		if(p == null)
		{
			Utils.sM(s, "§cThis player is offline!");
			return;
		}
		
		// Identity comparison: the sender and the looked-up player are the same object only when a
		// player targets themselves.
		if(s == p)
		{
			Utils.sM(s, "§cYou can not send yourself a message!");
			return;
		}
		
		String pname = p.getName();
		// %newline% becomes a line break and %player% the recipient's name before & colour codes
		// are translated.
		String message = ChatColor.translateAlternateColorCodes('&', Utils.Sum(args, 2).replace("%newline%", "\n").replace("%player%", pname));
		
		p.sendMessage("§6"+s.getName()+" §8§l->§a You §8>>§e "+message);
		s.sendMessage("§6You §8§l->§a "+pname+" §8>>§e "+message);
	}
	
	public static void broadcastMessage(CommandSender s, String[] args)
	{
		// The text starts at args[1], and %sender% is replaced with the sender's name before it
		// goes to every player on the proxy.
		String message = ChatColor.translateAlternateColorCodes('&', Utils.Sum(args, 1).replace("%newline%", "\n").replace("%sender%", s.getName()));
		ProxyServer.getInstance().broadcast("§8[§aBroadcast§8]§a "+message);
	}
	
	/**
	 * Prints every key of the given file with the value stored at key.mode. Placeholders are shown
	 * in upper case rather than filled in.
	 */
	public static void getList(CommandSender s, String file, String mode)
	{
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), file+".yml"));
			if(conf.getKeys().size() == 0) 
			{
				Utils.sM(s, "§cNothing there!");
				return;
			}
			
			for(String key : conf.getKeys())
			{
					s.sendMessage("§a"+key+":§e " + ChatColor.translateAlternateColorCodes('&', 
							conf.getString(key+"."+mode)
							.replace("%newline%", "%NEWLINE%")
							.replace("%player%", "%PLAYER%")
							));
			}
			return;
			} catch (IOException e) {
			Utils.sM(s, "§cError while loading String!");
		}
	}
}
