package de.selsarel;

import static de.selsarel.ProxyRun.CONFIG;
import static de.selsarel.ProxyRun.PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The /bungeenews (/bn) command, run by the console and by players. */
public class CommandsIT {

	/**
	 * Every test gets its own temporary plugins folder, so stored messages and motds never carry
	 * over between tests.
	 */
	private ProxyRun start() throws Exception {
		return new ProxyRun().write("config.yml", CONFIG).start();
	}

	@Test
	public void helpDependsOnPermissions() throws Exception {
		ProxyRun proxy = start();
		// The empty expected text makes send return at once. The joins only have to be processed
		// before the next line, and the proxy reads its lines in order.
		proxy.send("join None\njoin User bungeenews.use\njoin Admin bungeenews.config\njoin Both bungeenews.use bungeenews.config", "");
		proxy.send("as None bn", "[None] " + PREFIX + "§cYou are not permitted to do that!");
		String user = proxy.send("as User bn", "§4stop §8| §cStop the messages");
		// bungeenews.use alone shows stop but not set, and bungeenews.config alone shows reload
		// but not start; only both permissions together show both groups.
		assertTrue(user, user.startsWith("[User]") && !user.contains("§aset §8|"));
		String admin = proxy.send("as Admin bn", "§2reload §8| §aReload the config file");
		assertTrue(admin, admin.startsWith("[Admin]") && !admin.contains("§astart §8|"));
		String both = proxy.send("as Both bn", "§4stop §8| §cStop the messages");
		assertTrue(both, both.startsWith("[Both]") && both.contains("§aset §8|"));
		proxy.stop();
	}

	@Test
	public void setStoresUnderNextId() throws Exception {
		ProxyRun proxy = start();
		// Ids count up from 0 in each category: two messages get 0 and 1, while the first motd
		// again gets 0.
		proxy.send("bn set message Hello big world", "added a message! §8[0§8]");
		proxy.send("bn set message Second", "added a message! §8[1§8]");
		proxy.send("bn set motd &bWelcome", "added a motd! §8[0§8]");
		String messages = proxy.read("messages.yml");
		// The stored text keeps a trailing space after its last word, which these checks rely on.
		assertTrue(messages, messages.contains("'0':\n  message: 'Hello big world '") && messages.contains("'1':\n  message: 'Second '"));
		assertTrue(proxy.read("motds.yml").contains("motd: '&bWelcome '"));

		// A messages file that cannot be read is reported once instead of retried forever.
		proxy.file("messages.yml").delete();
		// A directory in place of messages.yml makes reading that file fail; the test only waits
		// for the marker printed for that failure.
		proxy.file("messages.yml").mkdir();
		proxy.send("bn set message Lost", "§8[§eM:7§8]");
		// Motds live in their own file, so they are still stored, with the next id 1.
		proxy.send("bn set motd Still", "added a motd! §8[1§8]");
		proxy.stop();
	}

	@Test
	public void editOverwritesAnEntryAndRefusesAnIdPastTheLast() throws Exception {
		ProxyRun proxy = start();
		// Both lines go in one send; waiting for id 1 makes sure both messages were stored before
		// the edit.
		proxy.send("bn set message One\nbn set message Two", "§8[1§8]");
		proxy.send("bn edit message 1 Changed text", "You sucessfully edited it! §8[1§8]");
		assertTrue(proxy.read("messages.yml").contains("'1':\n  message: 'Changed text '"));
		// Only ids 0 and 1 exist, so 2 is refused and the file stays unchanged.
		proxy.send("bn edit message 2 Nope", "Could not found this message! §8[2§8]");
		assertFalse(proxy.read("messages.yml").contains("Nope"));

		proxy.send("bn set motd Old", "added a motd!");
		proxy.send("bn edit motd 0 New", "You sucessfully edited it! §8[0§8]");
		// For one ping the proxy prints the Description line before the Version line, so once
		// Version shows up the motd text is already in the output.
		assertTrue(proxy.send("ping", "Version:").contains("New"));
		proxy.send("bn edit motd 1 Nope", "Could not found this message! §8[1§8]");
		proxy.stop();
	}

	@Test
	public void editRejectsAnIdThatIsNoWholeNumber() throws Exception {
		ProxyRun proxy = start();
		proxy.send("bn set message One", "added a message!");
		proxy.send("bn edit message one text", "You have to use a number instead!");
		// A decimal is refused like a word, so only whole numbers count as ids.
		proxy.send("bn edit message 0.5 text", "You have to use a number instead!");
		// An id with no text prints the usage, and the entry keeps its old text.
		proxy.send("bn edit message 0", "§aUse §8/§eBungeeNews §6edit");
		assertTrue(proxy.read("messages.yml").contains("message: 'One '"));
		proxy.stop();
	}

	@Test
	public void wrongOrMissingCategoryIsRefused() throws Exception {
		ProxyRun proxy = start();
		proxy.send("bn set news Hello", "§cWrong category!");
		proxy.send("bn set message", "§eUse: §8/§7BungeeNews §6set");
		proxy.send("bn edit news 0 Hello", "§cWrong category!");
		proxy.send("bn reset news", "§cWrong category!");
		proxy.send("bn reset", "§aUse: §8/§6BungeeNews §ereset");
		// messages.yml was created empty at start and none of the refused commands wrote to it.
		assertEquals("", proxy.read("messages.yml"));
		proxy.stop();
	}

	@Test
	public void resetMessagesStopsTheRotationAndResetMotdsLeavesTheProxyDescription() throws Exception {
		ProxyRun proxy = start();
		proxy.send("bn reset message", "There is nothing to reset!");
		proxy.send("bn set message One\nbn start", "You started it!");
		// Resetting messages while the rotation runs also stops it, as the later stop confirms by
		// finding nothing to stop; the file is left as an empty YAML map.
		proxy.send("bn reset message", "Stopped messages!");
		assertEquals("{}\n", proxy.read("messages.yml"));
		proxy.send("bn stop", "There is nothing to stop!");

		proxy.send("bn set motd Welcome", "added a motd!");
		assertTrue(proxy.send("ping", "Version:").contains("Welcome"));
		proxy.send("bn reset motd", "You reseted the motd sucessfully!");
		String ping = proxy.send("ping", "Version:");
		// After a motd reset the ping shows the proxy's own description again.
		assertTrue(ping, ping.contains("Stand-in proxy") && !ping.contains("Welcome"));
		proxy.stop();
	}

	@Test
	public void startIsRefusedWhileRunningAndStopCancels() throws Exception {
		ProxyRun proxy = start();
		proxy.send("join Player1", "");
		proxy.send("bn start", "Start: §cCould not find any messages!");
		proxy.send("bn set message News", "added a message!");
		// StartDelay is 0 in CONFIG, so start sends the first message to Player1 at once.
		proxy.send("bn start", "[Player1] " + PREFIX + "§6News");
		proxy.send("bn start", "Start: §eMessages already running!");
		proxy.send("bn stop", "Stopped sucessfully!");
		proxy.send("bn stop", "There is nothing to stop!");
		// After a stop, start works again.
		proxy.send("bn start", "You started it!");
		proxy.stop();
	}

	@Test
	public void rotationSendsEveryPlayerAMessageWithPrefixNameAndColours() throws Exception {
		ProxyRun proxy = start();
		proxy.send("join Player1\njoin Player2\nbn set message &aHi %player%%newline%bye", "added a message!");
		// %player% becomes each receiver's name, %newline% becomes a line break and &a becomes the
		// § colour code, all after the prefix and §6.
		proxy.send("bn start", "[Player1] " + PREFIX + "§6§aHi Player1\nbye ");
		// await keeps the mark set by the send, so Player2's copy may arrive after Player1's.
		proxy.await("[Player2] " + PREFIX + "§6§aHi Player2\nbye ");
		proxy.stop();
	}

	@Test
	public void reloadRestartsTheRotationWithTheCurrentConfig() throws Exception {
		// AutoStart with StartDelay 1 starts the rotation on its own, with one stored message.
		ProxyRun proxy = new ProxyRun().write("config.yml", CONFIG.replace("AutoStart: false", "AutoStart: true")
				.replace("StartDelay: 0", "StartDelay: 1")).write("messages.yml", "0:\n  message: News\n").start();
		proxy.send("join Player1", "");
		// The rewritten file has a new prefix; a broadcast that carries it shows that reload
		// restarted the rotation from this file.
		proxy.write("config.yml", CONFIG.replace("&8[&aBungeeNews&8] ", "&d[New] "));
		proxy.send("bn reload", "[Player1] §d[New] §6News");
		assertTrue(proxy.since().contains("§d[New] §aSucessfully reloaded the configuration file!"));
		proxy.stop();
	}

	@Test
	public void sendReachesBothSidesAndRefusesAnOfflinePlayer() throws Exception {
		ProxyRun proxy = start();
		proxy.send("join Player1 bungeenews.chat\njoin Player2", "");
		proxy.send("as Player1 bn send Player2 Hi &a%player%", "[Player1] §6You §8§l->§a Player2 §8>>§e Hi §aPlayer2 ");
		// The receiver's line names the sender, and in both lines %player% is replaced with the
		// receiver's name.
		assertTrue(proxy.since(), proxy.since().contains("[Player2] §6Player1 §8§l->§a You §8>>§e Hi §aPlayer2 "));
		proxy.send("as Player1 bn send Nobody Hi", "This player is offline!");
		proxy.send("as Player1 bn send Player1 Hi", "You can not send yourself a message!");
		proxy.send("as Player1 bn send Player2", "§aUse §8/§eBn §asend");
		proxy.stop();
	}

	@Test
	public void commandsWithoutTheirPermissionAreRefused() throws Exception {
		ProxyRun proxy = start();
		proxy.send("join Player1 bungeenews.use\njoin Player2", "");
		// bungeenews.use alone does not allow set, edit, reset or reload.
		for (String command : new String[] { "set message Hi", "edit message 0 Hi", "reset message", "reload" }) {
			proxy.send("as Player1 bn " + command, "[Player1] " + PREFIX + "§cYou are not permitted to do that!");
		}
		// A player with no permission at all cannot start, stop or send.
		for (String command : new String[] { "start", "stop", "send Player1 Hi" }) {
			proxy.send("as Player2 bn " + command, "[Player2] " + PREFIX + "§cYou are not permitted to do that!");
		}
		// None of the refused commands wrote to messages.yml.
		assertEquals("", proxy.read("messages.yml"));
		proxy.stop();
	}
}
