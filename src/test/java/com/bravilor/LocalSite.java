package com.bravilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the local stand-in of the app's web site (stubs/server) once for the test JVM, in its own
 * process, and reads what it recorded.
 */
public final class LocalSite {

	private static Process process;

	private LocalSite() {
	}

	public static synchronized void start() throws IOException, InterruptedException {
		if (answers())
			return;
		File[] records = new File(System.getProperty("site.records")).listFiles();
		for (File file : records == null ? new File[0] : records)
			file.delete();
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dsite.records=" + System.getProperty("site.records"),
				"-cp", System.getProperty("site.classes"), "site.Site",
				System.getProperty("site.dir") + File.separator + "data",
				System.getProperty("site.keystore"), "changeit")
				.redirectErrorStream(true).start();
		Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.contains("site ready"))
			System.out.println(line);
		if (line == null)
			throw new IOException("the local site did not start");
		Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
		drain.setDaemon(true);
		drain.start();
	}

	/** Stops the site this JVM started, as a connection that drops or a server that is down; start() brings it back. */
	public static synchronized void stop() throws InterruptedException {
		if (process != null)
			process.destroy();
		while (process != null && (process.isAlive() || answers()))
			Thread.sleep(50);
	}

	private static boolean answers() {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The lines the site recorded in one of its records files (none when it has not written it). */
	public static List<String> records(String file) throws IOException {
		Path path = Paths.get(System.getProperty("site.records"), file);
		return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : new ArrayList<String>();
	}
}
