/*
 * Stand-in for the central update check service (http://updates.example/acastupdater/acast.php) that
 * FeedUpdateChecker asks before a full update. It fetches each feed named in the request (u0, u1, ...)
 * and answers a comma-separated list: the MD5 of each feed's content (empty when it cannot be fetched),
 * then its own time in milliseconds as the last field.
 * Start: UpdateCheckServer.register(server) on an HttpServer, or run main [port]; point the app's
 * SERVICEHOST setting at http://127.0.0.1:port.
 */
package example.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateCheckServer {

	public static final String PATH = "/acastupdater/acast.php";

	/** A parameter name u0, u1, ...; the app appends the feed URLs unencoded, so a value runs to the next one. */
	private static final Pattern PARAM = Pattern.compile("(?:^|&)u(\\d+)=");

	private UpdateCheckServer() {
	}

	public static void register(HttpServer server) {
		server.createContext(PATH, UpdateCheckServer::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		register(server);
		server.start();
		System.out.println("SERVICEHOST http://127.0.0.1:" + server.getAddress().getPort());
	}

	static List<String> feedUrls(String query) {
		List<String> urls = new ArrayList<String>();
		if (query == null) {
			return urls;
		}
		Matcher m = PARAM.matcher(query);
		List<int[]> found = new ArrayList<int[]>();
		while (m.find()) {
			found.add(new int[] { Integer.parseInt(m.group(1)), m.start(), m.end() });
		}
		for (int i = 0; i < found.size(); i++) {
			int[] f = found.get(i);
			int end = i + 1 < found.size() ? found.get(i + 1)[1] : query.length();
			while (urls.size() <= f[0]) {
				urls.add(null);
			}
			urls.set(f[0], query.substring(f[2], end));
		}
		return urls;
	}

	static String contentHash(String url) {
		if (url == null) {
			return "";
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != 200) {
				connection.disconnect();
				return "";
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		StringBuilder answer = new StringBuilder();
		for (String url : feedUrls(exchange.getRequestURI().getRawQuery())) {
			answer.append(contentHash(url)).append(',');
		}
		answer.append(System.currentTimeMillis());
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
