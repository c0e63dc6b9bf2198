/*
 * Keeps config.yml in the plugin's data folder. getFile creates it with defaults on first run, and
 * rewrites it with defaults when the stored Config.Version differs from the plugin version while
 * Config.Update is true. Nothing is cached: getBoolean and getString reload the file from disk on
 * every call. reloadConfig stops a running news schedule and starts it again when
 * MessageManager.checkStart agrees. Other classes use the key constants, for example ast for the
 * AutoStart flag.
 */
package de.selsarel.configuration;

import de.selsarel.main.Main;
import de.selsarel.bungeenews.messages.MessageManager;
import de.selsarel.bungeenews.messages.Schedule;
import de.selsarel.bungeenews.utils.Utils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {
	
	/**
	 * Read once, when the class first loads. Main.onEnable must set its instance before any Config
	 * member is used, or this stays null and every file access fails.
	 */
	private static Main plugin = Main.getPluginInstance(); 

    public static String pf = "General.Prefix";
    
    public static String ast = "Messages.AutoStart";
    public static String filename = "config";
    public static String sdl = "Messages.StartDelay";
    public static String dl = "Messages.Interval";

    public static void getFile() throws IOException {
        if (!plugin.getDataFolder().exists()) {
        	plugin.getDataFolder().mkdir();
        }
        File file = new File(plugin.getDataFolder(), filename+".yml");

            if (!file.exists()) {
                try {
                    // The new file is empty until onSetDefault loads it, writes the default keys
                    // and saves it.
                    file.createNewFile();
                    onSetDefault();
                } catch (IOException e) {
                    Utils.reportError("CON", 0);
                }
            } else {
             Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(),filename+".yml"));
			
             // A version mismatch alone changes nothing; the file's own Config.Update flag must be
             // true. onReset then writes the current version back, so the check passes on the next
             // start.
             if(!config.getString("Config.Version").equalsIgnoreCase(plugin.getDescription().getVersion())) {
            	 if(config.getBoolean("Config.Update")) {
            		 Utils.ConsoleMsg("You are using a other plugin version that the config does!");
            		 Utils.ConsoleMsg("§cI recreating the configuration file to update it! Settings will be reseted!");
            		 onReset();
            	 }
             }
            }
    }

    public static void onSetDefault() {
        try {
            Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));
            conf.set("Config.Update", true);
            conf.set("Config.Version", plugin.getDescription().getVersion());
            conf.set(pf, "&8[&aBungeeNews&8] ");
            conf.set(ast, true);
            conf.set(sdl, 1);
            conf.set(dl, 5);
            conf.set("Serverping.Enabled", false);
            conf.set("Serverping.String", "");
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename+".yml"));
        } catch (IOException e) {
            Utils.reportError("CON", 1);
        }
    }
    public static void onReset() throws IOException {
        Configuration conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));
        // Every top-level key is removed and saved first, because onSetDefault reloads from disk
        // and overwrites only its own keys; without this, keys outside the defaults would survive
        // the reset.
        for (String key : conf.getKeys()) {
        	conf.set(key, null);
        }
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, new File(plugin.getDataFolder(), filename+".yml"));
        onSetDefault();
    }
    
    public static boolean getBoolean(String path) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml")).getBoolean(path);
    }

    public static String getString(String path) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml")).getString(path);
    }

    public static void reloadConfig(CommandSender sender) {
        try {
        	// The loaded result is not kept, since every getter rereads the file; this load only
        	// confirms the file can be read before the schedule is touched.
        	ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), filename+".yml"));
        	Utils.sM(sender, "§aSucessfully reloaded the configuration file!");
        	 // The schedule counts as running when Schedule.task contains 1. It is cancelled and
        	 // the marker cleared, so the restart below cannot run a second one.
        	 if(Schedule.task.contains(1)) {
	            	ProxyServer.getInstance().getScheduler().cancel(Schedule.st);
	            	Schedule.task.clear();
	            }
        	if(MessageManager.checkStart(sender, "AutoStart")) {
        		Schedule.onNews();
        	}
        } catch (IOException e) {
        	// The schedule is left as it was, and getFile recreates a missing file with defaults.
        	Utils.ConsoleMsg("§aCould not find the config file! Try again...");
			try {
				getFile();
			} catch (IOException e1) {
				Utils.reportError("CON", 2);
			}
        }
    }
}
