/*
 * Plugin entry point. onEnable stores the instance first, then makes sure config.yml and the
 * message and motd files exist, loads the motds, and starts the news schedule when AutoStart
 * allows. Only then does it register the listener and the /bungeenews command. onDisable only
 * logs.
 */
package de.selsarel.main;

import de.selsarel.configuration.Config;
import de.selsarel.messages.Commands;
import de.selsarel.bungeenews.messages.MessageManager;
import de.selsarel.bungeenews.motd.Listeners;
import de.selsarel.bungeenews.motd.MotdManager;
import de.selsarel.bungeenews.utils.Utils;

import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

	private static Main instance;
	
	public static Main getPluginInstance() {
		return instance;
	}
	
	@Override
	public void onEnable() {
		// This must come first: Config captures getPluginInstance() in a static field when it is
		// first used, so an earlier use would leave that field null.
		instance = this;
		
		 try {
			Config.getFile();
		} catch (IOException e) {
			Utils.reportError("M", 0);
		}
		
		 
		  Utils.ConsoleMsg("§8########################");
		  Utils.ConsoleMsg("§aPlugin enabled!");
		  Utils.ConsoleMsg("§8########################");
		
		  MessageManager.getFile(MessageManager.filename);
		  MessageManager.getFile(MotdManager.filename);
		  MotdManager.loadMotds();
		  
		  try {
			// The console is the sender here. The AutoStart flag lives in config.yml, so this call
			// must follow Config.getFile.
			MessageManager.onAutoStart(ProxyServer.getInstance().getConsole());
		} catch (IOException e) {
			Utils.reportError("M", 1);
		}
		  getProxy().getPluginManager().registerListener(this, new Listeners());
		  getProxy().getPluginManager().registerCommand(this, new Commands());
	}
	
	@Override
	public void onDisable() {
		
		Utils.ConsoleMsg("§8########################");
		Utils.ConsoleMsg("§aSave all files...");
		Utils.ConsoleMsg("§cPlugin disabled!");
		Utils.ConsoleMsg("§8########################");
		  
	}
	
}
