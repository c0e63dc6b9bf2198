/*
 * Stores broadcast texts in messages.yml as top-level keys "0", "1" and onward, each holding a
 * "message" entry, and controls the news schedule through Schedule.task and Schedule.st. Every
 * operation loads the file, changes it and saves it back, so no copy stays in memory. checkStart
 * gates every start: it needs at least one text and no running schedule, which is marked by 1 in
 * Schedule.task. After a failure, getFile recreates a missing file, and some callers then retry
 * once.
 */
package de.selsarel.messages;

import de.selsarel.configuration.Config;
import de.selsarel.main.Main;
import de.selsarel.utils.Utils;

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

	private static Main plugin = Main.getPluginInstance(); 
	public static String filename = "messages";

	public static void addMessage(CommandSender sender, String[] args, int start) {
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(plugin.getDataFolder(), filename + ".yml"));
			// Relies on keys running from 0 without gaps. With keys 0, 1 and 2 the count is 3, so
			// the new text becomes key 3.
			int id = conf.getKeys().size();
			conf.set(id + ".message", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf,
					new File(plugin.getDataFolder(), filename + ".yml"));
			Utils.sM(sender, "§aYou sucessfully added a message! §8[" + id + "§8]");
			// An id of 0 means the file held no texts before this one.
			if (id == 0) {
				Utils.sM(sender, "§aWe are ready so start! §8/§6BungeeNews §astart §eOr add some more!");
			}
		} catch (Exception e) {
			// The retry happens only when getFile actually created the file. A second failure on a
			// file that now exists reports an error instead of recursing again.
			if (getFile(filename)) {
				addMessage(sender, args, start);
			} else {
				Utils.reportError("M", 7);
			}
		}
	}

	/**
	 * The filename parameter hides the static field, so the file the caller names is the one
	 * edited. Commands passes args[2] as id, which is what the numeric check tests.
	 */
	public static void editMessage(CommandSender sender, String id, String[] args, int start, String filename) {
		try {
			if (!Utils.isNumeric(args[2])) {
				Utils.sM(sender,
						"§cYou have to use a number instead! §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
				return;
			}
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),filename+".yml"));
			
			// With three stored texts the valid ids are 0 to 2; "3" or "-1" is rejected without
			// touching the file.
			if (Integer.parseInt(id) < 0 || Integer.parseInt(id) > conf.getKeys().size() - 1) {
				Utils.sM(sender, "§cCould not found this message! §8[" + id + "§8]");
				return;
			}

			conf.set(id + ".message", Utils.Sum(args, start));
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(),filename+".yml"));
			Utils.sM(sender, "§aYou sucessfully edited it! §8[" + id + "§8]");
		}
		catch(Exception e) {
			Utils.reportError("M", 1);
			getFile(filename);
		}
	}

	public static boolean checkStart(CommandSender sender, String mode) {
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),filename+".yml"));
			// An empty or freshly created file has no keys, which blocks starting.
			if (conf.getKeys().size() <= 0) {
				Utils.sM(sender, "§a" + mode + ": §cCould not find any messages! §aUse §8/§aBungeeNews §eset §amessage + §8<§eMessage§8>");
				return false;
			} else {
				if (!Schedule.task.contains(1)) {
					return true;
				} else {
					Utils.sM(sender, "§a" + mode + ": §eMessages already running!");
					return false;
				}
			}
		} catch (IOException e) {
			Utils.reportError("M", 2);
			Utils.sM(sender, "§a" + mode + ": §cCould not start messages! Seems that file is damaged! Try again!");
			// Only a real file creation triggers the retry, so there is at most one retry; on a
			// new empty file it ends with the no-messages notice.
			if (getFile(filename)) {
				return MessageManager.checkStart(sender, mode);
			}
			return false;
		}
	}
	
	public static void resetMessages(CommandSender sender, String filename) {
		try {
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(plugin.getDataFolder(), filename + ".yml"));
			if (conf.getKeys().size() <= 0) {
				Utils.sM(sender, "§cThere is nothing to reset!");
				return;
			} else {
				// Setting each top-level key to null removes it, so the next added text starts
				// again at index 0.
				for (String key : conf.getKeys()) {
					conf.set(key, null);
				}
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf,
						new File(plugin.getDataFolder(), filename + ".yml"));
				Utils.sM(sender, "§cYou reseted all messages sucessfully!");
				 // With no texts left, a running schedule is cancelled and its marker cleared, the
				 // same way onStop does it.
				 if(Schedule.task.contains(1)) {
		            	ProxyServer.getInstance().getScheduler().cancel(Schedule.st);
		            	Schedule.task.clear();
		            	Utils.sM(sender, "§cStopped messages! §aUse §8/§6BungeeNews §astart §eto start!");
				 	 }
			}
		}catch(Exception e) {
			Utils.reportError("M", 3);
			getFile(filename);
		}
	}
	
	/**
	 * Creates an empty file when it is absent, then loads it so that an unreadable file is
	 * reported. Returns true when it created the file.
	 */
	public static boolean getFile(String filename) {
		// Stays false when the file already existed or createNewFile failed, so callers retry only
		// after a real creation.
		boolean created = false;
        if (!plugin.getDataFolder().exists()) {
        	plugin.getDataFolder().mkdir();
        }
        
        File file = new File(plugin.getDataFolder(), filename+".yml");
	if (!file.exists()) {
		try {
			created = file.createNewFile();
		} catch (IOException e) {
			Utils.reportError("M", 4);
		}
	}
        try {
        	// The loaded result is discarded; this load only turns an unreadable file into an
        	// error report.
        	ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));
		} catch (IOException e) {
			Utils.reportError("M", 5);
		}
		return created;
	}
	
	public static void onStop(CommandSender sender) {
		if(Schedule.task.contains(1)) {
        	ProxyServer.getInstance().getScheduler().cancel(Schedule.st);
        	Schedule.task.clear();
        	Utils.sM(sender, "§aStopped sucessfully!");
        } else {
        	Utils.sM(sender, "§cThere is nothing to stop!");
        }
	}
	
	public static void onStart(CommandSender sender) {
		try {
			  if(checkStart(sender, "Start")) {
	       		   Schedule.onNews();
	       		   Utils.sM(sender, "§aYou started it!");
	       	   }
		} catch (IOException e) {
			Utils.reportError("M", 6);
		}
	}
	
	public static void onAutoStart(CommandSender sender) throws IOException {
   	 // The AutoStart flag is read from config.yml, not from the messages file. An unreadable
   	 // config throws to the caller.
   	 Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),Config.filename+".yml"));
   	 	if(!config.getBoolean(Config.ast)) {
   	 		return;
   	 	}
   	   if(checkStart(sender, "AutoStart")) {
   		   Schedule.onNews();
   		   Utils.ConsoleMsg("§aAutoStart: §aStartet messages automatically! §eYou can change this in the config file!");
   	   }
	}
	
	/**
	 * Runs the same checks as editMessage, but takes the number from args[1] and writes nothing.
	 * The result tells whether id points at a stored text.
	 */
	public static boolean proofEdit(CommandSender sender, String id, String[] args) {
		try {
			if (!Utils.isNumeric(args[1])) {
				Utils.sM(sender,
						"§cYou have to use a number instead! §8/§eBn §6edit §8<§aNumber§8> §8<§eMessage§8>");
				return false;
			}
			Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),filename+".yml"));
			
			if (Integer.parseInt(id) < 0 || Integer.parseInt(id) > conf.getKeys().size() - 1) {
				Utils.sM(sender, "§cCould not found this message! §8[" + id + "§8]");
				return false;
			}
				return true;
		}
		catch(Exception e) {
			Utils.reportError("M", 1);
			getFile(filename);
			return false;
		}
	}
	
	public static void sendMessage(CommandSender sender, String playername, String[] args) {
			ProxiedPlayer player = ProxyServer.getInstance().getPlayer(playername);
			
			if(player == null) {
				Utils.sM(sender, "§cThis player is offline!");
				return;
			}
			
			// Compares the sender object with the resolved player, so a player who names
			// themselves is refused.
			if(sender == player) {
				Utils.sM(sender, "§cYou can not send yourself a message!");
				return;
			}
			
				String pname = player.getName();
			    // Placeholders are replaced before colour codes are translated: %newline% becomes
			    // a line break and %player% becomes the recipient's name, then &-codes become §
			    // codes.
			    String message = ChatColor.translateAlternateColorCodes('&', 
			    		Utils.Sum(args, 2)
			    		.replace("%newline%", "\n")
			    		.replace("%player%", pname));
			    player.sendMessage("§6"+sender.getName()+" §8§l->§a You §8>>§e "+message);
			    sender.sendMessage("§6You §8§l->§a "+pname+" §8>>§e "+message);
	}
}
