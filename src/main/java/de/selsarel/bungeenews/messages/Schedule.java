/*
 * Runs the repeating news broadcast. onNews adds 1 to task to mark the rotation as running, keeps
 * the scheduler handle in st so MessageManager can cancel it, and schedules the job. Each run
 * picks a random stored message and sends it with the configured prefix to every online player.
 */
package de.selsarel.bungeenews.messages;

import de.selsarel.configuration.Config;
import de.selsarel.main.Main;
import de.selsarel.bungeenews.utils.Utils;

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
	 * Used only as a running flag: onNews adds 1 and stopping or resetting clears it.
	 */
	public static ArrayList<Integer> task = new ArrayList<>();
	public static ScheduledTask st;
	private static Main plugin = Main.getPluginInstance();
	
	public static void onNews() throws IOException
	{
		// Read once per start, so a changed prefix or delay applies only after a stop and a new
		// start.
		final Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), Config.filename + ".yml"));
		final File f = new File(plugin.getDataFolder(), MessageManager.filename+".yml");
		task.add(1);
		st = ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable()
		{
			@Override
			public void run() {
				if(f.exists())
				{
					Random r = new Random();	
					try {
						// The messages file is reloaded on every run, so added or edited messages
						// appear without a restart.
						Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(f);
						if(conf.getKeys().size() <= 0)
						return;
							
						// nextInt(size) yields 0 to size minus one, so with 3 keys ids 0, 1 or 2
						// are drawn. An id without a message skips that run.
						int id = r.nextInt(conf.getKeys().size());
						if(conf.getString(id+".message") == null)
						return;
										
						String message = ChatColor.translateAlternateColorCodes('&',
								config.getString(Config.pf) + ChatColor.GOLD + (conf.getString(id+".message").replace("%newline%", "\n")));
								
						for(ProxiedPlayer allp : ProxyServer.getInstance().getPlayers())
						{
							allp.sendMessage(message.replace("%player%", allp.getName()));
						}
					} catch (IOException e) { Utils.reportError("S", 0); }
				}
				}}, 
				config.getInt(Config.sdl),
				config.getInt(Config.dl),
				TimeUnit.MINUTES);
	}
}
