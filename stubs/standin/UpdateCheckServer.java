/* Stand-in for the central update check service (http://updates.example/acastupdater/acast.php) that the app asks
 * before a full update (FeedUpdateChecker). It fetches each feed the request names (u0, u1, ... in order) and answers
 * one comma-separated line: the MD5 of each feed's content as fetched now (empty when it cannot be fetched), then its
 * own time in milliseconds as the last field. Start.java (src/test) starts it, or alone:
 * java stubs/standin/UpdateCheckServer.java [port] */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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

public final class UpdateCheckServer implements HttpHandler {

	/** u0=, u1=, ...: the app appends the feed URLs URL-encoded, each value running up to the next parameter. */
	private static final Pattern PARAM = Pattern.compile("(?:^|&)u(\\d+)=");

	/** Adds this stand-in's path to a server (several stand-ins may share one). */
	public void register(HttpServer server) {
		server.createContext("/acastupdater/acast.php", this);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		new UpdateCheckServer().register(server);
		server.start();
		System.out.println("update check stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		StringBuilder answer = new StringBuilder();
		for (String url : feedUrls(exchange.getRequestURI().getRawQuery())) {
			answer.append(contentHash(url)).append(',');
		}
		answer.append(System.currentTimeMillis());
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static List<String> feedUrls(String query) {
		List<String> urls = new ArrayList<String>();
		if (query == null) {
			return urls;
		}
		List<int[]> params = new ArrayList<int[]>(); // {index, start, value start}
		Matcher m = PARAM.matcher(query);
		while (m.find()) {
			params.add(new int[] { Integer.parseInt(m.group(1)), m.start(), m.end() });
		}
		for (int i = 0; i < params.size(); i++) {
			int[] p = params.get(i);
			while (urls.size() <= p[0]) {
				urls.add(null);
			}
			urls.set(p[0], java.net.URLDecoder.decode(query.substring(p[2], i + 1 < params.size() ? params.get(i + 1)[1] : query.length()), StandardCharsets.UTF_8));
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
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					md5.update(buffer, 0, n);
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			return "";
		}
	}
}
