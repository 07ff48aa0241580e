/*
 * Stand-in for the account/cloud server and the update server, which can not be reached here (see
 * README). JDK only; run it as
 *   java stubs/standin/StandInServer.java PORT VERSION APK [OLDUID=NEWUID ...]
 * It publishes VERSION and the file APK, keeps the cameras added to it, answers the UID check from
 * the OLDUID=NEWUID mapping (any other UID is current), and keeps the Dropbox token pair that a
 * visit to its OAuth page makes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
	private static HttpServer server;
	private static String version;
	private static File apk;
	private static final Map<String, String> uidMapping = new ConcurrentHashMap<>();
	private static final Map<String, String> cameras = new ConcurrentHashMap<>();
	private static volatile String[] tokenPair;

	public static void main(String[] args) throws IOException {
		Map<String, String> mapping = new HashMap<>();
		for (int i = 3; i < args.length; i++)
			mapping.put(args[i].split("=")[0], args[i].split("=")[1]);
		start(Integer.parseInt(args[0]), args[1], new File(args[2]), mapping);
		System.out.println("stand-in server on 127.0.0.1:" + args[0] + ", version " + args[1]);
	}

	/** Starts anew on 127.0.0.1:port with nothing kept from an earlier start. */
	public static synchronized void start(int port, String newVersion, File newApk, Map<String, String> mapping)
			throws IOException {
		stop();
		version = newVersion;
		apk = newApk;
		uidMapping.clear();
		uidMapping.putAll(mapping);
		cameras.clear();
		tokenPair = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String port = String.valueOf(server.getAddress().getPort());
		byte[] body;
		int status = 200;
		if (path.equals("/update")) {
			body = version.getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/update/") && path.endsWith(".apk") && apk.isFile()) {
			body = Files.readAllBytes(apk.toPath());
		} else if (path.equals("/addCamera")) {
			body = json(addCamera(query));
		} else if (path.equals("/checkUid")) {
			String uid = query.getOrDefault("uid", "");
			body = uidMapping.getOrDefault(uid, uid).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/getAccessToken")) {
			String[] pair = tokenPair;
			body = json(pair == null ? "[\"RECEIVE_ACCESSTOKEN_FAIL_ACCESSTOKEN_NULL\"]"
					: "[\"RECEIVE_ACCESSTOKEN_OK\",{\"TokenKey\":\"" + pair[0] + "\"},{\"TokenSecret\":\"" + pair[1] + "\"}]");
		} else if (path.equals("/authOauthToken")) {
			body = json("[\"AUTHAUTH_TOKEN_OK\",{\"URL\":\"http://127.0.0.1:" + port + "/oauth\"}]");
		} else if (path.equals("/oauth")) {
			tokenPair = new String[] { UUID.randomUUID().toString(), UUID.randomUUID().toString() };
			body = "<html><body>RECEIVE_TOKEN_OK</body></html>".getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A camera is known by its UID, or by host:port when it has none (MJPEG). */
	private static String addCamera(Map<String, String> query) {
		String uid = query.getOrDefault("uid", "");
		String key = !uid.isEmpty() ? uid : query.getOrDefault("host", "") + ":" + query.getOrDefault("port", "");
		if (key.equals(":"))
			return "[\"ADD_FAIL\"]";
		if (cameras.containsKey(key.toUpperCase()))
			return "[\"CAMERA_HAS_ADDED\"]";
		String id = String.valueOf(cameras.size() + 1);
		cameras.put(key.toUpperCase(), id);
		return "[\"ADD_OK\",{\"cameraUid\":\"" + uid + "\",\"ownerCameraId\":\"" + id + "\"}]";
	}

	private static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
