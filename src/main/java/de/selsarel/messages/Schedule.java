/*
 * Broadcasts a randomly chosen entry from the messages file to every connected player on a
 * repeating timer. onNews reads the main config once, so the prefix and both delays are fixed when
 * the task is scheduled. The task itself re-reads the messages file on each run, so edits to it
 * take effect without rescheduling.
 */
package de.selsarel.messages;

import de.selsarel.configuration.Config;
import de.selsarel.main.Main;
import de.selsarel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Schedule {
	
	/**
	 * Each onNews call appends one element.
	 */
	public static ArrayList<Integer> task = new ArrayList<Integer>();

	/**
	 * Handle of the most recent schedule; each onNews call overwrites it.
	 */
	public static ScheduledTask st;
	
	private static Main plugin = Main.getPluginInstance();
	public static void onNews() throws IOException{
		Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),Config.filename + ".yml"));
		final File file = new File(plugin.getDataFolder(), MessageManager.filename + ".yml");
		task.add(1);
		// The first run comes after Config.sdl minutes, and later runs repeat every Config.dl
		// minutes.
		st = ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {
            public void run() {
            			if(!file.exists()){
            				return;
            			}
		                Random random = new Random();
		                Configuration conf;
                        try {
                                conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    		                	
    		                	if(conf.getKeys().size() <= 0){
    		                		return;
    		                	}

    		                	// Picks an index in 0..size-1, so 3 keys give 0, 1 or 2. Entries
    		                	// are looked up as id.message, so an id with no such entry makes
    		                	// text null and that run sends nothing.
    		                	int id = random.nextInt(conf.getKeys().size());
    		                    
    		                	String text = conf.getString(id+".message");

    		                	if(text == null){
    		                		return;
    		                	}
    		                	
    		                    // Color codes are translated once for all players, while %player%
    		                    // is filled in separately for each recipient below.
    		                    String message = ChatColor.translateAlternateColorCodes('&', config.getString(Config.pf) + ChatColor.GOLD + text.replace("%newline%", "\n"));

    		                    for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()){
                        			player.sendMessage(message.replace("%player%", player.getName()));
                        		}
                        } catch (IOException e) {
                        	// A read failure skips only this run, and the task keeps repeating.
                        	Utils.reportError("S",0);
                        }
                }
        }, config.getInt(Config.sdl), config.getInt(Config.dl), TimeUnit.MINUTES);
	}
}
