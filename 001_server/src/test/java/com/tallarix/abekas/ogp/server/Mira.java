package com.tallarix.abekas.ogp.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallarix.abekas.ogp.server.device.AbekasDevice;
import com.tallarix.abekas.ogp.server.device.ServerFrame;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.sun.jna.Memory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The one server of a test run, joined as Application joins it (one device: the Mira stand-in
 * is one device for the whole JVM), with its media under H:/Video in the working directory.
 */
public final class Mira {

	public static final Path VIDEO = Paths.get("H:", "Video");
	public static final ServerFrame FRAME;
	public static final AbekasDevice DEVICE;
	public static final int PORT;

	static {
		try {
			// Written first, before the server or any client resolves a host name.
			writeHostsFile();
			if (Files.exists(VIDEO)) {
				try (Stream<Path> files = Files.walk(VIDEO)) {
					// Reverse order deletes each file before its directory, since File.delete does
					// nothing to a directory that still has entries.
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			Files.createDirectories(VIDEO.resolve("Folder"));
			// A clip file holds its length in frames: 250 frames shows as 00:00:05:00 at 50 frames
			// a second.
			Files.writeString(VIDEO.resolve("Clip1"), "250\n");
			Files.writeString(VIDEO.resolve("Folder").resolve("Clip2"), "500\n");
			FRAME = new ServerFrame();
			DEVICE = new AbekasDevice(FRAME, false);
			FRAME.addDevice(DEVICE);
			// Port 0 lets the system pick a free port. The probe is closed before startServer
			// binds that same port.
			try (ServerSocket probe = new ServerSocket(0)) {
				PORT = probe.getLocalPort();
			}
			FRAME.startServer(PORT);
		} catch (IOException e) {
			// A failure here fails every test class that touches Mira, because the class cannot be
			// loaded after its initializer throws.
			throw new ExceptionInInitializerError(e);
		}
	}

	private Mira() {
	}

	/** What the Mira stand-in holds: a channel's speed (1.0 is play). */
	public static double speed(int channel) {
		Memory speed = new Memory(8);
		AbekasDLL.getAbekas().mira_channel_speed(1, channel, speed);
		return speed.getDouble(0);
	}

	public static int position(int channel) {
		Memory position = new Memory(4);
		AbekasDLL.getAbekas().mira_channel_position(1, channel, position);
		return position.getInt(0);
	}

	public static String clip(int channel) {
		ReturnString clip = new ReturnString();
		clip.bufsize = 1000;
		// bufsize counts wide characters at two bytes each, so 1000 characters need 2000 bytes.
		clip.buf = new Memory(clip.bufsize * 2);
		AbekasDLL.getAbekas().mira_channel_clip(1, channel, clip);
		return clip.buf.getWideString(0);
	}

	/** Waits until the condition holds; false after the timeout. */
	public static boolean eventually(BooleanSupplier condition, long millis) throws InterruptedException {
		// Polls every 20 ms until the deadline.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		// A last check after the deadline counts a condition that came true during the final
		// sleep. With millis of 0 or less, this is the only check.
		return condition.getAsBoolean();
	}

	/** The file -Djdk.net.hosts.file names: localhost, and this host's name at its first non-loopback address. */
	private static void writeHostsFile() throws IOException {
		// trim drops the newline that the hostname command prints.
		String host = new String(new ProcessBuilder("hostname").start().getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		Files.writeString(Paths.get("hosts"), "127.0.0.1 localhost\n" + nonLoopbackAddress().getHostAddress() + " " + host + "\n");
	}

	/** The machine's first non-loopback IPv4 address. */
	public static InetAddress nonLoopbackAddress() throws SocketException {
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nic.getInetAddresses())) {
				// Only IPv4 addresses are taken, and the first one in the order NetworkInterface
				// lists them.
				if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
					return address;
				}
			}
		}
		// Thrown from the static initializer, this fails Mira.
		throw new SocketException("no non-loopback address");
	}

	/** A DashBoard client of the share server: one JSON object per line each way. */
	public static final class Client implements AutoCloseable {

		private static final ObjectMapper JSON = new ObjectMapper();
		private final Socket socket;
		/**
		 * received keeps every message in arrival order for await. latest keeps, per OID, the last
		 * value reported.
		 */
		private final LinkedBlockingQueue<Map<String, Object>> received = new LinkedBlockingQueue<>();
		private final Map<String, List<?>> latest = new ConcurrentHashMap<>();

		public Client() throws IOException {
			socket = new Socket("localhost", PORT);
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = in.readLine()) != null) {
						Map<String, Object> message = JSON.readValue(line, new TypeReference<Map<String, Object>>() { });
						// Only reports that carry an OID update latest. Command answers and errors
						// go only to the queue.
						if (message.get("oid") instanceof String) {
							latest.put((String) message.get("oid"), (List<?>) message.get("value"));
						}
						received.add(message);
					}
				} catch (IOException e) {
					// closed
				}
			});
			// A daemon thread, so a client that is never closed does not keep the JVM running. The
			// thread ends when the socket closes or the stream ends.
			reader.setDaemon(true);
			reader.start();
			// once an answer comes, the server has taken this client in and reports to it
			try {
				get("mira.host");
			} catch (InterruptedException e) {
				// Wrapped so that the constructor throws only IOException.
				throw new IOException(e);
			}
		}

		public void send(Object... keysAndValues) throws IOException {
			Map<String, Object> request = new LinkedHashMap<>();
			// Every request is for slot 0, the device ShareServerTest finds at getSharedDevice(0).
			// Keys and values alternate, and a key given later replaces an earlier one.
			request.put("slot", 0);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				request.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			OutputStream out = socket.getOutputStream();
			// The newline ends the request, one JSON object per line.
			out.write((JSON.writeValueAsString(request) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** The first message, from now on, that the test wants; null after the timeout. */
		public Map<String, Object> await(Predicate<Map<String, Object>> wanted, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			// The timeout covers the whole wait, not each message. Messages that are not wanted
			// are taken off the queue, so a later await never sees them.
			for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
				Map<String, Object> message = received.poll(left, TimeUnit.MILLISECONDS);
				if (message != null && wanted.test(message)) {
					return message;
				}
			}
			return null;
		}

		/** Runs a command with its arguments (names and values) and answers its result. */
		public boolean cmd(String id, Object... args) throws IOException, InterruptedException {
			Map<String, Object> arguments = new LinkedHashMap<>();
			for (int i = 0; i < args.length; i += 2) {
				arguments.put((String) args[i], args[i + 1]);
			}
			send("cmd", id, "args", arguments);
			// An error message also ends the wait and counts as false.
			Map<String, Object> answer = await(m -> id.equals(m.get("cmd")) || m.containsKey("error"), 15000);
			// A timeout also answers false.
			return answer != null && Boolean.TRUE.equals(answer.get("result"));
		}

		/** Sets a parameter's value. */
		public void set(String oid, Object value) throws IOException {
			send("set", oid, "value", value);
		}

		/** The parameter's elements as the server holds them now. */
		public List<?> get(String oid) throws IOException, InterruptedException {
			send("get", oid);
			Map<String, Object> report = await(m -> oid.equals(m.get("oid")), 5000);
			return report == null ? null : (List<?>) report.get("value");
		}

		/** The last reported elements of the OID once the test wants them; null after the timeout. */
		public List<?> awaitValue(String oid, Predicate<List<?>> wanted, long millis) throws InterruptedException {
			// Unlike await, this also sees reports that came before the call, because latest keeps
			// them.
			return eventually(() -> latest.get(oid) != null && wanted.test(latest.get(oid)), millis) ? latest.get(oid) : null;
		}

		/** The first report of the OID.*/
		public Map<String, Object> report(String oid, long millis) throws InterruptedException {
			return await(m -> oid.equals(m.get("oid")), millis);
		}

		public void clear() {
			// Only the queue is emptied; latest keeps its values.
			received.clear();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
