/*
 * Replaces the server list description with a random entry from the motd file on every proxy ping,
 * reloading the file each time so that changes apply immediately.
 */
package de.selsarel.motd;

import de.selsarel.main.Main;

import java.io.File;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class Listeners implements Listener {
	
	private static Main plugin = Main.getPluginInstance();
	
	/**
	 * HIGHEST runs after lower-priority handlers, so this description replaces theirs.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPing(ProxyPingEvent event){
			// Any exception, including a missing file, is swallowed, and the ping keeps the
			// response it already had.
			try{
				ServerPing ping = event.getResponse();

				Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), MotdManager.filename + ".yml"));

				if(conf.getKeys().size() == 0){return;}

				Random random = new Random();
				// The index range is 0..size-1, so every entry is reachable only when the entries
				// sit under consecutive integer keys starting at 0.
				int id = random.nextInt(conf.getKeys().size());
				String motd = conf.getString(id + ".motd");
				if(motd == null){return;}
				ping.setDescription(ChatColor.translateAlternateColorCodes('&', motd.replace("%newline%", "\n")));
			    
			    event.setResponse(ping);
		      }catch (Exception e) {}
	}
}
