// Stand-in for the DashBoard gear library's share server: a TCP server that shares devices by
// slot with DashBoard clients, one JSON object per line each way.
//   {"slot":0,"get":OID}                      -> {"slot":0,"oid":OID,"value":[...]}
//   {"slot":0,"set":OID,"value":V[,"index":I]} -> the device's requestParamChange
//   {"slot":0,"cmd":ID,"args":{...}}          -> {"slot":0,"cmd":ID,"result":true|false}
//   a request it can't serve                  -> {"error":"..."}
// Every value set on a shared device's parameters goes to all clients as {"slot","oid","value"}.
package com.tallarix.gear.sharecentre;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.cmd.Command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JsonShareServer {

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<Integer, Device> shared = new ConcurrentHashMap<>();
	private final Map<Integer, Device.ParamListener> reporters = new ConcurrentHashMap<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private volatile ServerSocket serverSocket;
	private volatile boolean closed = false;
	private int port;

	public JsonShareServer(int port) {
		this.port = port;
	}

	public synchronized void setPort(int port) {
		this.port = port;
	}

	/** Listens on the port, unless it already does. */
	public synchronized void start() throws IOException {
		if (closed) {
			throw new IOException("share server closed");
		}
		if (serverSocket != null && !serverSocket.isClosed() && (port == 0 || serverSocket.getLocalPort() == port)) {
			return;
		}
		if (serverSocket != null) {
			serverSocket.close();
		}
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		serverSocket = socket;
		Thread acceptor = new Thread(() -> accept(socket), "Share server " + socket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void close() {
		closed = true;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		for (Integer slot : shared.keySet()) {
			unshareDevice(slot);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void shareDevice(int slot, Device device) {
		Device old = shared.put(slot, device);
		if (old == device) {
			return;
		}
		if (old != null) {
			old.removeParamListener(reporters.remove(slot));
		}
		Device.ParamListener reporter = (d, p, type) -> broadcast(report(slot, p));
		reporters.put(slot, reporter);
		device.addParamListener(reporter);
	}

	public void unshareDevice(int slot) {
		Device device = shared.remove(slot);
		Device.ParamListener reporter = reporters.remove(slot);
		if (device != null && reporter != null) {
			device.removeParamListener(reporter);
		}
	}

	public Device getSharedDevice(int slot) {
		return shared.get(slot);
	}

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				clients.add(client);
				Thread reader = new Thread(() -> serve(client), "Share client " + client.getRemoteSocketAddress());
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// the socket closed
			}
		}
	}

	private void serve(Socket client) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isBlank()) {
					Map<String, Object> answer = answer(line);
					if (answer != null) {
						send(client, answer);
					}
				}
			}
		} catch (IOException e) {
			// the client left
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private Map<String, Object> answer(String line) {
		Map<String, Object> request;
		try {
			request = mapper.readValue(line, new TypeReference<Map<String, Object>>() { });
		} catch (IOException e) {
			return error("bad JSON: " + e.getMessage());
		}
		Object slot = request.get("slot");
		Device device = slot instanceof Number ? shared.get(((Number) slot).intValue()) : null;
		if (device == null) {
			return error("no device in slot " + slot);
		}
		try {
			if (request.get("cmd") instanceof String) {
				@SuppressWarnings("unchecked")
				Map<String, Object> args = request.get("args") instanceof Map ? (Map<String, Object>) request.get("args") : null;
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("slot", device.getSlot());
				answer.put("cmd", request.get("cmd"));
				answer.put("result", device.executeCommand(new Command((String) request.get("cmd"), args)));
				return answer;
			}
			String oid = request.get("get") instanceof String ? (String) request.get("get") : (String) request.get("set");
			Param<?> param = oid == null ? null : device.locateParam(oid);
			if (param == null) {
				return error("no parameter " + oid + " in slot " + slot);
			}
			if (request.containsKey("get")) {
				return report(device.getSlot(), param);
			}
			if (request.get("index") instanceof Number) {
				device.requestParamChange(param, ((Number) request.get("index")).intValue(), request.get("value"));
			} else {
				device.requestParamChange(param, request.get("value"));
			}
			return null;
		} catch (Exception e) {
			return error(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	private static Map<String, Object> report(int slot, Param<?> param) {
		Map<String, Object> report = new LinkedHashMap<>();
		report.put("slot", slot);
		report.put("oid", param.getOid().getStrOID());
		report.put("value", param.getValue());
		return report;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("error", message);
		return error;
	}

	private void broadcast(Map<String, Object> message) {
		for (Socket client : clients) {
			send(client, message);
		}
	}

	private void send(Socket client, Map<String, Object> message) {
		try {
			byte[] line = (mapper.writeValueAsString(message) + "\n").getBytes(StandardCharsets.UTF_8);
			synchronized (client) {
				OutputStream out = client.getOutputStream();
				out.write(line);
				out.flush();
			}
		} catch (IOException e) {
			clients.remove(client);
		}
	}
}
