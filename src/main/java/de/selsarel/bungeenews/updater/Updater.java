/*
 * Checks whether SpigotMC reports a different release of this plugin and writes the result to the
 * console. The updater flag in the config file can stop the check, but if that file cannot be read
 * the check goes ahead anyway. Network, read and parse failures all end in one failure message.
 */
package de.selsarel.bungeenews.updater;

import de.selsarel.bungeenews.configuration.Config;
import de.selsarel.bungeenews.main.Main;
import de.selsarel.bungeenews.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Updater{
	private static Main plugin = Main.getPluginInstance();
	
	public static void Update(String resourceId){
		try{
			try{
				Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder() , Config.filename + ".yml"));
				if(!conf.getBoolean(Config.upd)){
					Utils.ConsoleMsg("§8[§4UPDATER§8] §cDon't check for updates, because you disabled it!");
					return;
				}
			}catch(Exception ex){
				Utils.ConsoleMsg("§cUnable to read the config file! Someone destroyed it!");
			}
			
		    HttpURLConnection connection = (HttpURLConnection)new URL("http://www.spigotmc.org/api/general.php").openConnection();
		    
		    connection.setDoOutput(true);
		    connection.setRequestMethod("POST");
		    // The form body names the resource to look up, and the same id is used in the download
		    // hint below.
		    connection.getOutputStream().write(("key=YOUR_API_KEY&resource=" + resourceId).getBytes("UTF-8"));
		    
		    String oldVersion = plugin.getDescription().getVersion();
		    // Only the first response line is used, with letters and spaces stripped, so a reply
		    // of v1.4 Beta becomes 1.4.
		    String newVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine().replaceAll("[a-zA-Z ]", "");
	
		    // This is plain string inequality, so any differing version, older or newer, is
		    // reported as a new one.
		    if(!newVersion.equals(oldVersion)){
				Utils.ConsoleMsg("§c#####################################################################");
				Utils.ConsoleMsg("§cThere is a new version of§a " + plugin.getDescription().getName() + " §4available on SpigotMC");
				Utils.ConsoleMsg("§aDownload it here:§e https://www.spigotmc.org/resources/" + resourceId + "/updates");
				Utils.ConsoleMsg("§c#####################################################################");
				return;
		    }
		    
		    Utils.ConsoleMsg("§8[§2UPDATER§8] §aYou are using the latest version of " + plugin.getDescription().getName() + "!");
		}catch(Exception e){
			Utils.ConsoleMsg("§8[§4UPDATER§8] §cFailed to check updates for " + plugin.getDescription().getName() + "! §ePlease check the internet connection! Or is SpigotMC down?");
		}
	}

}
