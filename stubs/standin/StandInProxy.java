// Stand-in for the BungeeCord proxy (not part of the plug-in). The real proxy is the plug-in's
// host and is not served; this does its part with the API's own PluginManager: it loads and
// enables the plug-in jars in its plugins folder, keeps online players, runs their and the
// console's commands, answers pings through ProxyPingEvent and runs scheduled tasks. Methods that
// neither the plug-in nor the PluginManager calls throw UnsupportedOperationException.
//
// Console lines on standard input: "join <name> [permission ...]", "as <name> <command line>",
// "ping", "end", or a console command such as "bn set message Hello".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy extends ProxyServer {

	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final StandInScheduler scheduler = new StandInScheduler();
	private final CommandSender console = StandInSender.console();
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	/**
	 * Only isLogCommands is answered here, always with false, and every other method throws; the
	 * real proxy's config answers all of them from its config file.
	 */
	private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ProxyConfig.class }, (self, method, args) -> {
				if (method.getName().equals("isLogCommands")) {
					return false;
				}
				throw new UnsupportedOperationException(method.toString());
			});

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "plugins"));
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("end")) {
			proxy.runLine(line.trim());
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
		proxy.scheduler.stop();
	}

	private void runLine(String line) {
		String[] words = line.split(" +");
		if (line.isEmpty()) {
			return;
		} else if (words[0].equals("join") && words.length > 1) {
			players.put(words[1], StandInSender.player(words[1], Arrays.asList(words).subList(2, words.length)));
		} else if (words[0].equals("as") && words.length > 2) {
			ProxiedPlayer player = players.get(words[1]);
			String command = line.split(" +", 3)[2];
			if (player == null) {
				System.out.println(words[1] + " is not online.");
			} else if (!pluginManager.dispatchCommand(player, command)) {
				System.out.println("Unknown command: " + command);
			}
		} else if (words[0].equals("ping")) {
			ServerPing ping = new ServerPing(new ServerPing.Protocol(getName() + " " + getGameVersion(), getProtocolVersion()),
					new ServerPing.Players(100, players.size(), null), "Stand-in proxy", (String) null);
			// The event gets null for the pinging connection here, unlike the real proxy, which
			// passes the client's connection.
			pluginManager.callEvent(new ProxyPingEvent(null, ping, (event, error) -> {
				System.out.println("Description: " + event.getResponse().getDescriptionComponent().toLegacyText());
				System.out.println("Version: " + event.getResponse().getVersion().getName());
			}));
		} else if (!pluginManager.dispatchCommand(console, line)) {
			System.out.println("Unknown command: " + line);
		}
	}

	@Override public String getName() { return "StandIn"; }
	@Override public String getVersion() { return "1.0"; }
	@Override public String getGameVersion() { return "1.8.x-1.21.x"; }
	@Override public int getProtocolVersion() { return 47; }
	@Override public Logger getLogger() { return logger; }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public StandInScheduler getScheduler() { return scheduler; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	@Override public CommandSender getConsole() { return console; }
	@Override public ProxyConfig getConfig() { return config; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	@Override public int getOnlineCount() { return players.size(); }
	/**
	 * Always empty here, while the real proxy gives the commands disabled in its config.
	 */
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

	@Override
	public void broadcast(String message) {
		console.sendMessage(message);
		players.values().forEach(player -> player.sendMessage(message));
	}

	@Override
	public void broadcast(BaseComponent... message) {
		console.sendMessage(message);
		players.values().forEach(player -> player.sendMessage(message));
	}

	@Override
	public void broadcast(BaseComponent message) {
		broadcast(new BaseComponent[] { message });
	}

	/**
	 * From here on each method throws, where the real proxy answers or acts; stop, for one, shuts
	 * the real proxy down.
	 */
	@Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
