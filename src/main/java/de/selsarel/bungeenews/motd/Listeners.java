/*
 * Answers each proxy ping with a random entry of MotdManager.motds as the description, with
 * %newline% turned into a line break and & color codes translated. When Serverping.Enabled is
 * true, it also sets a custom version text. Exceptions are swallowed; an empty map makes nextInt
 * throw before the response is touched.
 */
package de.selsarel.bungeenews.motd;

import de.selsarel.configuration.Config;

import java.util.Random;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class Listeners implements Listener{
	
	@EventHandler(priority = EventPriority.HIGHEST)
    public void onPing(ProxyPingEvent event) {
		try{
	        ServerPing ping = event.getResponse();
	        final Random random = new Random();
	        // Relies on loadMotds keying the map densely from 0, so with 3 entries the index is 0,
	        // 1 or 2.
	        int index = random.nextInt(MotdManager.motds.size());
			String motd = ChatColor.translateAlternateColorCodes('&', 
					MotdManager.motds.get(index).replace("%newline%", "\n"));
			
			if(Config.getBoolean("Serverping.Enabled")){
				String versionText = Config.getString("Serverping.String");
				
				if(versionText.length() > 1){
					ping.setVersion(new ServerPing.Protocol(versionText.replace("&", "§"), 47));
				}
			}
	
			ping.setDescription(motd);
	        event.setResponse(ping);
		}catch(Exception e){}
    }

}
