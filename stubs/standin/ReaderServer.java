/* Stand-in for the feed reader account service (sign-in and sync) that the app's GoogleReader class talks to, which no
 * longer exists: ClientLogin sign-in, the edit token, the subscription list export (OPML), quick-add, edit-tag (read
 * state) and the reading-list and label Atom streams. It keeps accounts, each with its subscriptions and the ids of the
 * items marked read; the Atom streams are built by fetching each subscribed RSS feed and leaving out the items marked
 * read. Start.java (src/test) registers it on the shared stand-in server; alone:
 * java stubs/standin/ReaderServer.java [port] [email:password ...] */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ReaderServer implements HttpHandler {

	static final String READ = "user/-/state/com.google/read";

	static final class Account {
		final String password;
		final String userId;
		final Map<String, String[]> subscriptions = new LinkedHashMap<String, String[]>(); // url -> {title, label}
		final Set<String> read = new HashSet<String>();
		final Set<String> tokens = new HashSet<String>();

		Account(String password, String userId) {
			this.password = password;
			this.userId = userId;
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();

	public synchronized void addUser(String email, String password) {
		accounts.put(email, new Account(password, String.valueOf(10000 + accounts.size())));
	}

	/** Subscribes the account to a feed under an optional label (folder). */
	public synchronized void subscribe(String email, String url, String title, String label) {
		accounts.get(email).subscriptions.put(url, new String[] { title, label });
	}

	public synchronized List<String> subscriptions(String email) {
		return new ArrayList<String>(accounts.get(email).subscriptions.keySet());
	}

	public synchronized Set<String> readItems(String email) {
		return new HashSet<String>(accounts.get(email).read);
	}

	/** Adds this stand-in's paths to a server (several stand-ins may share one). */
	public void register(HttpServer server) {
		server.createContext("/accounts/ClientLogin", this);
		server.createContext("/reader/", this);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		ReaderServer reader = new ReaderServer();
		for (int i = 1; i < args.length; i++) {
			reader.addUser(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		reader.register(server);
		server.start();
		System.out.println("reader stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			if (path.equals("/accounts/ClientLogin")) {
				String auth = signIn(form.get("Email"), form.get("Passwd"));
				if (auth == null) {
					reply(exchange, 403, "text/plain", "Error=BadAuthentication\n");
				} else {
					reply(exchange, 200, "text/plain", "SID=" + auth + "\nLSID=" + auth + "\nAuth=" + auth + "\n");
				}
				return;
			}
			Account account = session(exchange.getRequestHeaders().getFirst("Authorization"));
			if (account == null) {
				reply(exchange, 401, "text/plain", "Unauthorized\n");
			} else if (path.equals("/reader/api/0/token")) {
				reply(exchange, 200, "text/plain", newToken(account));
			} else if (path.equals("/reader/subscriptions/export")) {
				reply(exchange, 200, "text/x-opml", export(account));
			} else if (path.startsWith("/reader/api/0/") && !validToken(account, form.get("T"))) {
				reply(exchange, 400, "text/plain", "Bad token\n");
			} else if (path.equals("/reader/api/0/subscription/quickadd")) {
				String url = form.get("quickadd");
				subscribe(account, url, title(url));
				reply(exchange, 200, "application/json", "{\"query\":\"" + json(url) + "\",\"numResults\":1,\"streamId\":\"feed/"
						+ json(url) + "\"}");
			} else if (path.equals("/reader/api/0/edit-tag")) {
				markRead(account, form.get("i"), form.get("a"));
				reply(exchange, 200, "text/plain", "OK");
			} else if (path.startsWith("/reader/atom/")) {
				String rest = path.substring("/reader/atom/".length());
				String label = rest.startsWith("user/-/label/") ? rest.substring("user/-/label/".length()) : null;
				int n = form.containsKey("n") ? Integer.parseInt(form.get("n")) : 20;
				reply(exchange, 200, "application/atom+xml", atom(account, label, n, form.get("xt")));
			} else {
				reply(exchange, 404, "text/plain", "Not found\n");
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", e + "\n");
		}
	}

	private synchronized String signIn(String email, String password) {
		Account account = email == null ? null : accounts.get(email);
		if (account == null || !account.password.equals(password)) {
			return null;
		}
		String auth = new BigInteger(130, random).toString(32);
		sessions.put(auth, account);
		return auth;
	}

	private synchronized Account session(String header) {
		String prefix = "GoogleLogin auth=";
		return header != null && header.startsWith(prefix) ? sessions.get(header.substring(prefix.length())) : null;
	}

	private synchronized String newToken(Account account) {
		String token = new BigInteger(80, random).toString(32);
		account.tokens.add(token);
		return token;
	}

	private synchronized boolean validToken(Account account, String token) {
		return token != null && account.tokens.contains(token);
	}

	private synchronized void subscribe(Account account, String url, String title) {
		if (!account.subscriptions.containsKey(url)) {
			account.subscriptions.put(url, new String[] { title, null });
		}
	}

	private synchronized void markRead(Account account, String itemId, String state) {
		if (itemId != null && READ.equals(state)) {
			account.read.add(itemId);
		}
	}

	private synchronized String export(Account account) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.0\">\n<head><title>Subscriptions</title></head>\n<body>\n");
		Map<String, StringBuilder> folders = new LinkedHashMap<String, StringBuilder>();
		for (Map.Entry<String, String[]> s : account.subscriptions.entrySet()) {
			String outline = "<outline text=\"" + xml(s.getValue()[0]) + "\" title=\"" + xml(s.getValue()[0])
					+ "\" type=\"rss\" xmlUrl=\"" + xml(s.getKey()) + "\"/>\n";
			String label = s.getValue()[1];
			if (label == null) {
				sb.append(outline);
			} else {
				folders.computeIfAbsent(label, k -> new StringBuilder()).append(outline);
			}
		}
		for (Map.Entry<String, StringBuilder> f : folders.entrySet()) {
			sb.append("<outline title=\"").append(xml(f.getKey())).append("\" text=\"").append(xml(f.getKey())).append("\">\n")
					.append(f.getValue()).append("</outline>\n");
		}
		return sb.append("</body>\n</opml>\n").toString();
	}

	/** The newest n items of the subscriptions (of one label), without those in the excluded state. */
	private String atom(Account account, String label, int n, String exclude) {
		Map<String, String[]> subscriptions;
		Set<String> read;
		synchronized (this) {
			subscriptions = new LinkedHashMap<String, String[]>(account.subscriptions);
			read = new HashSet<String>(account.read);
		}
		List<String[]> entries = new ArrayList<String[]>(); // {millis, entry xml}
		for (Map.Entry<String, String[]> s : subscriptions.entrySet()) {
			String[] sub = s.getValue();
			if (label != null && !label.equals(sub[1])) {
				continue;
			}
			Document feed = fetch(s.getKey());
			if (feed == null) {
				continue;
			}
			NodeList items = feed.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String guid = text(item, "guid") != null ? text(item, "guid") : text(item, "link");
				String id = "tag:reader,2005:item/" + md5(s.getKey() + "|" + guid).substring(0, 16);
				if (READ.equals(exclude) && read.contains(id)) {
					continue;
				}
				long millis = date(text(item, "pubDate"));
				StringBuilder e = new StringBuilder("<entry>\n<id>").append(id).append("</id>\n");
				if (sub[1] != null) {
					e.append("<category term=\"user/").append(account.userId).append("/label/").append(xml(sub[1])).append("\"/>\n");
				}
				e.append("<title>").append(xml(text(item, "title"))).append("</title>\n");
				e.append("<updated>").append(Instant.ofEpochMilli(millis)).append("</updated>\n");
				if (text(item, "link") != null) {
					e.append("<link rel=\"alternate\" href=\"").append(xml(text(item, "link"))).append("\"/>\n");
				}
				NodeList enclosures = item.getElementsByTagName("enclosure");
				for (int j = 0; j < enclosures.getLength(); j++) {
					Element enclosure = (Element) enclosures.item(j);
					e.append("<link rel=\"enclosure\" href=\"").append(xml(enclosure.getAttribute("url"))).append("\" length=\"")
							.append(xml(enclosure.getAttribute("length"))).append("\" type=\"").append(xml(enclosure.getAttribute("type")))
							.append("\"/>\n");
				}
				if (text(item, "description") != null) {
					e.append("<summary>").append(xml(text(item, "description"))).append("</summary>\n");
				}
				e.append("<source stream-id=\"feed/").append(xml(s.getKey())).append("\"><id>tag:reader,2005:feed/").append(xml(s.getKey()))
						.append("</id><title>").append(xml(sub[0])).append("</title><link rel=\"alternate\" href=\"")
						.append(xml(s.getKey())).append("\"/></source>\n</entry>\n");
				entries.add(new String[] { String.valueOf(millis), e.toString() });
			}
		}
		entries.sort((a, b) -> Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0])));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
		sb.append("<id>tag:reader,2005:user/").append(account.userId).append(label != null ? "/label/" + xml(label) : "/state/reading-list")
				.append("</id>\n<title>").append(label != null ? xml(label) : "Reading list").append("</title>\n<updated>")
				.append(Instant.now()).append("</updated>\n");
		for (int i = 0; i < entries.size() && i < n; i++) {
			sb.append(entries.get(i)[1]);
		}
		return sb.append("</feed>\n").toString();
	}

	/** The title of the feed at url, or the url when it cannot be read. */
	private static String title(String url) {
		Document feed = fetch(url);
		String title = feed == null ? null : text(feed.getDocumentElement(), "title");
		return title != null ? title : url;
	}

	private static Document fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	private static long date(String rfc822) {
		try {
			return ZonedDateTime.parse(rfc822, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
