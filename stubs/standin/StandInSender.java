// Stand-in for the BungeeCord proxy (not part of the plug-in): the proxy's console and its online
// players. Each prints what it is sent; the console holds every permission, a player the ones it
// was given. Methods that neither the plug-in nor the PluginManager calls throw
// UnsupportedOperationException.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StandInSender implements InvocationHandler {

	private final String name;
	/** Null for the console, which holds every permission. */
	private final Set<String> permissions;

	private StandInSender(String name, Set<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public static CommandSender console() {
		return (CommandSender) Proxy.newProxyInstance(StandInSender.class.getClassLoader(),
				new Class<?>[] { CommandSender.class }, new StandInSender("CONSOLE", null));
	}

	public static ProxiedPlayer player(String name, Collection<String> permissions) {
		return (ProxiedPlayer) Proxy.newProxyInstance(StandInSender.class.getClassLoader(),
				new Class<?>[] { ProxiedPlayer.class }, new StandInSender(name, new HashSet<>(permissions)));
	}

	@Override
	public Object invoke(Object self, Method method, Object[] args) {
		switch (method.getName()) {
		case "getName":
		case "toString":
			return name;
		case "hashCode":
			return System.identityHashCode(self);
		case "equals":
			return self == args[0];
		case "hasPermission":
			return permissions == null || permissions.contains(args[0]);
		case "getPermissions":
			// Null for the console here, where the real console's getPermissions gives an empty
			// collection.
			return permissions;
		case "sendMessage":
		case "sendMessages":
			Object message = args[0];
			if (message instanceof String[]) {
				Arrays.stream((String[]) message).forEach(this::print);
			} else if (message instanceof BaseComponent[]) {
				print(BaseComponent.toLegacyText((BaseComponent[]) message));
			} else if (message instanceof BaseComponent) {
				print(((BaseComponent) message).toLegacyText());
			} else {
				print((String) message);
			}
			return null;
		default:
			// Any other method throws here, while a real player or console answers it.
			throw new UnsupportedOperationException(method.toString());
		}
	}

	private void print(String text) {
		System.out.println(permissions == null ? text : "[" + name + "] " + text);
	}
}
