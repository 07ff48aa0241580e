/*
 * Stand-in for the account/cloud server and the update server, which can not be reached here (see
 * README). JDK only; run it as
 *   java stubs/standin/StandInServer.java PORT VERSION APK [OLDUID=NEWUID ...]
 * It publishes VERSION and the file APK, keeps the cameras added to it, answers the UID check from
 * the OLDUID=NEWUID mapping (any other UID is current), and keeps the Dropbox token pair that a
 * visit to its OAuth page makes. It also stands in for Dropbox's API server (v1: account/info,
 * fileops/delete, fileops/create_folder), keeping the Dropbox space as a new temporary folder at
 * each start (dropboxSpace()).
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
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class StandInServer {
	private static HttpServer server;
	private static String version;
	private static File apk;
	private static final Map<String, String> uidMapping = new ConcurrentHashMap<>();
	private static final Map<String, String> cameras = new ConcurrentHashMap<>();
	private static volatile String[] tokenPair;
	private static File dropbox;
	/** The capacity of the Dropbox space, 2 GB. */
	private static final long DROPBOX_QUOTA = 2L * 1024 * 1024 * 1024;

	public static void main(String[] args) throws IOException {
		Map<String, String> mapping = new HashMap<>();
		for (int i = 3; i < args.length; i++)
			mapping.put(args[i].split("=")[0], args[i].split("=")[1]);
		start(Integer.parseInt(args[0]), args[1], new File(args[2]), mapping);
		System.out.println("stand-in server on 127.0.0.1:" + args[0] + ", version " + args[1] + ", Dropbox space " + dropbox);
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
		dropbox = Files.createTempDirectory("dropbox").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(1); // lets an answer under way finish
		server = null;
	}

	/** The folder that holds the Dropbox space: a path /X in Dropbox is the file X in it. */
	public static File dropboxSpace() {
		return dropbox;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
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
		} else if (path.equals("/1/account/info")) {
			long normal;
			try (Stream<Path> files = Files.walk(dropbox.toPath())) {
				normal = files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
			}
			body = json("{\"uid\": 1, \"display_name\": \"Stand-in\", \"country\": \"US\", \"referral_link\": \"http://127.0.0.1:"
					+ port + "/referrals\", \"quota_info\": {\"quota\": " + DROPBOX_QUOTA + ", \"normal\": " + normal
					+ ", \"shared\": 0}}");
		} else if (path.equals("/1/fileops/delete") || path.equals("/1/fileops/create_folder")) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String name = form.getOrDefault("path", "");
			File file = new File(dropbox, name);
			boolean delete = path.endsWith("/delete");
			if (delete != file.exists()) {
				status = delete ? 404 : 403;
				body = json("{\"error\": \"Path '" + name + (delete ? "' not found\"}" : "' already exists\"}"));
			} else {
				boolean isDir = !delete || file.isDirectory();
				if (delete) {
					try (Stream<Path> files = Files.walk(file.toPath())) {
						files.sorted(Comparator.reverseOrder()).forEach(inside -> inside.toFile().delete());
					}
				} else {
					file.mkdirs();
				}
				body = json("{\"size\": \"0 bytes\", \"bytes\": 0, \"rev\": \"" + Long.toHexString(System.nanoTime())
						+ "\", \"thumb_exists\": false, \"path\": \"" + name + "\", \"is_dir\": " + isDir
						+ ", \"is_deleted\": " + delete + ", \"icon\": \"folder\", \"root\": \"" + form.get("root")
						+ "\", \"modified\": \"" + DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
								.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\"}");
			}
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

	/** The name=value pairs of a query or a form body. */
	private static Map<String, String> parse(String raw) {
		Map<String, String> pairs = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				pairs.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return pairs;
	}

	private static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
