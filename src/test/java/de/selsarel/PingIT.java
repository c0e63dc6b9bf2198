/*
 * Checks that a ping answer shows one of the stored MOTDs and, with Serverping enabled, the
 * configured text as the version name.
 */
package de.selsarel;

import static de.selsarel.ProxyRun.CONFIG;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Server-list pings answered with a stored MOTD. */
public class PingIT {

	@Test
	public void pingShowsAStoredMotdAndTheConfiguredVersionText() throws Exception {
		ProxyRun proxy = new ProxyRun()
				.write("config.yml", CONFIG.replace("Enabled: false", "Enabled: true").replace("String: ''", "String: '&eMy Network'"))
				.write("motds.yml", "0:\n  motd: '&bFirst%newline%&cline'\n1:\n  motd: '&aSecond'\n").start();
		String answer = proxy.send("ping", "Version: §eMy Network");
		// Either stored MOTD may be picked, so both are accepted; %newline% and & codes come back
		// as a line break and § codes.
		assertTrue(answer, answer.contains("§bFirst\n§cline") || answer.contains("§aSecond"));
		proxy.stop();
	}
}
