package de.selsarel;

import static de.selsarel.ProxyRun.CONFIG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enabling and disabling the plug-in, and what it does with its data folder at start. */
public class StartIT {

	@Test
	public void freshDataFolderGetsDefaultConfigAndEmptyFiles() throws Exception {
		// No config is written here, so the plug-in creates its default one. Unlike CONFIG, that
		// file has AutoStart true and StartDelay 1.
		ProxyRun proxy = new ProxyRun().start();
		assertTrue(proxy.since().contains("Plugin enabled!"));
		String config = proxy.read("config.yml");
		for (String entry : new String[] { "Update: true", "Version: '" + System.getProperty("pluginVersion") + "'",
				"Prefix: '&8[&aBungeeNews&8] '", "AutoStart: true", "StartDelay: 1", "Interval: 5", "Enabled: false",
				"String: ''" }) {
			assertTrue(entry + " in\n" + config, config.contains(entry));
		}
		assertEquals("", proxy.read("messages.yml"));
		assertEquals("", proxy.read("motds.yml"));
		proxy.stop();
	}

	@Test
	public void disablePrintsBanner() throws Exception {
		ProxyRun proxy = new ProxyRun().start();
		String all = proxy.stop();
		// Searching only after the enable banner makes sure the disable banner came later.
		assertTrue(all, all.substring(all.indexOf("Plugin enabled!")).contains("Plugin disabled!"));
	}

	@Test
	public void autoStartRunsRotationWhenThereAreMessages() throws Exception {
		ProxyRun proxy = new ProxyRun().write("config.yml", CONFIG.replace("AutoStart: false", "AutoStart: true"))
				.write("messages.yml", "0:\n  message: Hello\n").start();
		assertTrue(proxy.since().contains("AutoStart: §aStartet messages automatically!"));
		proxy.send("bn start", "Start: §eMessages already running!");
		proxy.stop();

		// Same auto-start config, but no messages are written, so nothing is started.
		proxy = new ProxyRun().write("config.yml", CONFIG.replace("AutoStart: false", "AutoStart: true")).start();
		assertTrue(proxy.since().contains("AutoStart: §cCould not find any messages!"));
		proxy.send("bn stop", "There is nothing to stop!");
		proxy.stop();
	}

	@Test
	public void configOfAnotherVersionIsResetOnlyWhenUpdateIsOn() throws Exception {
		// The version becomes 0.9 and the prefix is changed, so a recreated file can be told apart
		// from a kept one.
		String old = CONFIG.replaceFirst("Version: '.*'", "Version: '0.9'").replace("&8[&aBungeeNews&8] ", "&c[Old] ");
		ProxyRun proxy = new ProxyRun().write("config.yml", old).start();
		assertTrue(proxy.since().contains("recreating the configuration file"));
		String config = proxy.read("config.yml");
		assertTrue(config, config.contains("Version: '" + System.getProperty("pluginVersion") + "'"));
		// Recreating writes the defaults, so AutoStart is true again even though the old file had
		// it false.
		assertTrue(config, config.contains("Prefix: '&8[&aBungeeNews&8] '") && config.contains("AutoStart: true"));
		proxy.stop();

		// With Update off, the old file is kept as it is.
		proxy = new ProxyRun().write("config.yml", old.replace("Update: true", "Update: false")).start();
		assertFalse(proxy.since().contains("recreating"));
		assertTrue(proxy.read("config.yml").contains("&c[Old] "));
		proxy.stop();
	}
}
