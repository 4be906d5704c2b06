/*
 * Serves fixed answers to the HTTP code under test on a loopback socket. Tests register bodies,
 * credentials, one-shot truncations and range refusals per path. The single handler reads those
 * maps on the server's thread while the test thread changes them, which is why the maps are
 * concurrent. It also counts hits and records the last Range header for the test to check.
 */
package com.welnorex.android.acast.test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP server on 127.0.0.1 for the tests: serves the bytes put under a path, honours Range requests
 * and asks for Basic credentials on the paths given a user.
 */
public final class LocalServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();
	private final Map<String, String> credentials = new ConcurrentHashMap<String, String>();
	/**
	 * Counted per request path before the credential and existence checks, so refused and 404
	 * requests count too.
	 */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Set only on requests whose path has a body, to that request's Range header or to null.
	 */
	public volatile String lastRange;
	private final Map<String, Integer> cuts = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Boolean> noRanges = new ConcurrentHashMap<String, Boolean>();

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back. Backlog 0 takes the
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public LocalServer put(String path, String type, byte[] body) {
		bodies.put(path, body);
		types.put(path, type);
		return this;
	}

	public LocalServer put(String path, String type, String body) {
		return put(path, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** The path answers 404 from now on. */
	public void remove(String path) {
		// Only the body goes. The type and any credentials stay, so a protected path still answers
		// 401 first.
		bodies.remove(path);
	}

	public LocalServer protect(String path, String user, String password) {
		// Stores the whole expected header value, which is compared as an exact string, so any
		// other scheme or encoding is refused.
		credentials.put(path, "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return this;
	}

	/** The next answer for path breaks off after n bytes of its body, as a dropped connection does. */
	public LocalServer cut(String path, int n) {
		cuts.put(path, n);
		return this;
	}

	/** The path answers a Range request with the whole body and status 200, as a server without ranges does. */
	public LocalServer ignoreRanges(String path) {
		noRanges.put(path, true);
		return this;
	}

	public int hits(String path) {
		AtomicInteger count = hits.get(path);
		return count == null ? 0 : count.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		byte[] body = bodies.get(path);
		String expected = credentials.get(path);
		// Checked before the body lookup, so a protected path with no body answers 401, not 404.
		if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", types.get(path));
		exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		lastRange = range;
		int start = 0;
		int status = 200;
		if (range != null && range.startsWith("bytes=") && !noRanges.containsKey(path)) {
			// Reads only the start of the range. On a 1000-byte body, bytes=100- gives 206 with
			// Content-Range bytes 100-999/1000. Any end value is ignored and the rest of the body
			// is always sent.
			start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			status = 206;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
		}
		// remove makes a cut apply to one answer only. The next request for the path gets the full
		// answer.
		Integer cut = cuts.remove(path);
		if (cut != null) {
			// chunked, so the client sees the body end early; throwing drops the connection
			exchange.sendResponseHeaders(status, 0);
			// Writes cut bytes counted from the range start, so a resumed request can be cut too.
			exchange.getResponseBody().write(body, start, cut);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		}
		exchange.sendResponseHeaders(status, body.length - start);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body, start, body.length - start);
		}
	}

	@Override
	public void close() {
		// stop(0) closes at once, without waiting for exchanges still running.
		server.stop(0);
	}
}
