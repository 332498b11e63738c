/*
 * Every method finds the port by reading it from the app's serverUrl, and answers() counts any
 * accepted local connection as a live server. start() only launches a process after that probe
 * fails, then polls until it succeeds. stop() acts only on the process kept in the shared field.
 */
package com.norvira;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts stubs/server.py on the port of the app's serverUrl when nothing answers there, and stops
 * what it started, at the latest when the JVM ends. Shared by the tests and the Launcher.
 */
final class StubServer {

	private static Process process;

	static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		// The field is never reset to null, so the shutdown hook is registered once per JVM.
		if (process == null) {
			Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
		}
		process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port()))
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		// Up to 200 probes 50 ms apart give the script about ten seconds to start listening.
		for (int i = 0; i < 200 && !answers(); i++) {
			Thread.sleep(50);
		}
		if (!answers()) {
			throw new IllegalStateException("stubs/server.py did not answer; see target/server.log");
		}
	}

	/** Stops the server this class started, so that the app's requests find no answer. */
	static synchronized void stop() {
		if (process != null && process.isAlive()) {
			process.destroy();
			try {
				// Waiting for the process to exit means the port is closed by the time stop
				// returns.
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static int port() {
		// Uri.getPort gives -1 when serverUrl has no explicit port.
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.serverUrl)).getPort();
	}

	private static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", port())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
