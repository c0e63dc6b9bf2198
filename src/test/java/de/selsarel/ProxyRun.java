package de.selsarel;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the stand-in proxy (stubs/standin) in a process of its own, with the built plug-in
 * jar in a fresh plugins folder and its console on the process's standard input.
 */
public class ProxyRun {

	/** A config.yml of the plug-in's own version, with no auto-start and the first broadcast at once. */
	public static final String CONFIG = "Config:\n  Update: true\n  Version: '" + System.getProperty("pluginVersion") + "'\n"
			+ "General:\n  Prefix: '&8[&aBungeeNews&8] '\n"
			+ "Messages:\n  AutoStart: false\n  StartDelay: 0\n  Interval: 5\n"
			+ "Serverping:\n  Enabled: false\n  String: ''\n";
	/**
	 * The CONFIG prefix with & turned into §, as it appears in printed messages.
	 */
	public static final String PREFIX = "§8[§aBungeeNews§8] ";

	private final File plugins;
	/**
	 * StringBuffer is synchronized, which matters because the reader thread appends while the test
	 * thread reads.
	 */
	private final StringBuffer output = new StringBuffer();
	private Process process;
	private Writer console;
	/** Where the part of the output that await and since look at begins. */
	private int mark;

	public ProxyRun() throws IOException {
		plugins = Files.createTempDirectory("plugins").toFile();
		Files.copy(new File(System.getProperty("pluginJar")).toPath(), new File(plugins, "BungeeNews.jar").toPath());
		// The data folder exists before start, so write can place files in it first.
		new File(plugins, "BungeeNews").mkdir();
	}

	/** A file in the plug-in's data folder. */
	File file(String name) {
		return new File(plugins, "BungeeNews/" + name);
	}

	public ProxyRun write(String name, String yaml) throws IOException {
		Files.write(file(name).toPath(), yaml.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	/** Starts the proxy and waits until the plug-in is enabled. */
	public ProxyRun start() throws IOException {
		// Using the same class path lets the child load standin.StandInProxy; merging standard
		// error puts stack traces into the checked output.
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), "standin.StandInProxy",
				plugins.getPath()).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
				int c;
				while ((c = in.read()) != -1) {
					output.append((char) c);
				}
			} catch (IOException e) {
				output.append(e);
			}
		});
		// A daemon thread cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		await("Enabled plugin BungeeNews");
		return this;
	}

	/** Sends console lines, then waits until the output after them holds the expected text. */
	public String send(String lines, String expected) throws IOException {
		// The mark is set before writing, so nothing printed earlier can satisfy the wait.
		mark = output.length();
		console.write(lines + "\n");
		console.flush();
		return await(expected);
	}

	public String await(String expected) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (since().contains(expected)) {
				return since();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// fail throws, so the null below is never returned.
		fail("No \"" + expected + "\" in:\n" + since());
		return null;
	}

	/** The output since the last lines sent. */
	public String since() {
		return output.substring(mark);
	}

	/** Sends end and waits for the proxy to exit; returns all it printed. */
	public String stop() throws IOException, InterruptedException {
		// The proxy's input loop stops at end and then disables the plug-in.
		console.write("end\n");
		console.close();
		process.waitFor(20, TimeUnit.SECONDS);
		return output.toString();
	}
}
