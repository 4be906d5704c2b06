/* Stand-in for the image scaler service (http://updater.example/imagescaler) that the app fetches feed and search-result
 * icons through (AcastUtils.buildImageScalerUrl). It fetches the image named by src (with isFeed=true, src is a feed
 * whose image it looks up first: RSS <image><url>, itunes:image href, Atom <logo> or <icon>), scales it to fit w x h
 * keeping its aspect and answers a PNG. Start.java (src/test) starts it, or alone:
 * java stubs/standin/ImageScalerServer.java [port] */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageScalerServer implements HttpHandler {

	private static final Pattern FEED_IMAGE = Pattern.compile(
			"<image[^>]*>.*?<url>\\s*([^<\\s]+)\\s*</url>|<itunes:image[^>]*href=\"([^\"]+)\"|<logo>\\s*([^<\\s]+)\\s*</logo>|<icon>\\s*([^<\\s]+)\\s*</icon>",
			Pattern.DOTALL);

	/** Adds this stand-in's path to a server (several stand-ins may share one). */
	public void register(HttpServer server) {
		server.createContext("/imagescaler", this);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		new ImageScalerServer().register(server);
		server.start();
		System.out.println("image scaler stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		// the app appends src unescaped, so it runs up to &isFeed=
		String src = param(query, "src=", "&isFeed=");
		boolean isFeed = "true".equals(param(query, "isFeed=", "&"));
		int w = parseInt(param(query, "&w=", "&"));
		int h = parseInt(param(query, "&h=", "&"));
		byte[] png = null;
		try {
			if (isFeed) {
				Matcher m = FEED_IMAGE.matcher(new String(fetch(src), StandardCharsets.UTF_8));
				src = null;
				if (m.find()) {
					for (int i = 1; src == null && i <= m.groupCount(); i++) {
						src = m.group(i);
					}
				}
			}
			BufferedImage image = src == null ? null : ImageIO.read(new ByteArrayInputStream(fetch(src)));
			if (image != null) {
				png = toPng(scale(image, w, h));
			}
		}
		catch (IOException e) {
			png = null;
		}
		if (png == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(png);
		}
	}

	static BufferedImage scale(BufferedImage image, int w, int h) {
		if (w <= 0 || h <= 0) {
			return image;
		}
		double ratio = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
		int sw = Math.max(1, (int) Math.round(image.getWidth() * ratio));
		int sh = Math.max(1, (int) Math.round(image.getHeight() * ratio));
		BufferedImage scaled = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, sw, sh, null);
		g.dispose();
		return scaled;
	}

	private static byte[] toPng(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String param(String query, String name, String end) {
		if (query == null) {
			return null;
		}
		int start = query.indexOf(name);
		if (start < 0) {
			return null;
		}
		start += name.length();
		int stop = query.indexOf(end, start);
		return query.substring(start, stop < 0 ? query.length() : stop);
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
}
