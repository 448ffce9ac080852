/*
 * Runs an HTTP server on the loopback address only. A /shorten request with a valid http or https
 * url is stored under the next counter value written in base 36 (1, 2 … z, 10), and the reply is
 * the short link. Any other path redirects to its stored URL, or gives 404 if that code is
 * unknown.
 */
package shortener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the outside URL-shortening service, written from the client's use
 * (jp.brabevo.api.ServerRequest).
 *   GET /shorten?url=<http(s) URL>  200, text/plain "http://localhost:<port>/<code>"; 400 if the url is missing/invalid
 *   GET /<code>                     302 to the long URL; 404 if unknown
 */
public class ShortenerServer {

	private final HttpServer server;
	private final Map<String, String> urls = new ConcurrentHashMap<>();
	private final AtomicInteger next = new AtomicInteger(1);

	private ShortenerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static ShortenerServer start(int port) throws IOException {
		ShortenerServer s = new ShortenerServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("/shorten".equals(path)) {
			String longUrl = param(ex.getRequestURI().getRawQuery(), "url");
			if (!valid(longUrl)) {
				send(ex, 400, "missing or invalid url parameter");
				return;
			}
			String code = Integer.toString(next.getAndIncrement(), 36);
			urls.put(code, longUrl);
			send(ex, 200, "http://localhost:" + server.getAddress().getPort() + "/" + code);
			return;
		}
		String longUrl = urls.get(path.substring(1));
		if (longUrl == null) {
			send(ex, 404, "not found");
			return;
		}
		ex.getResponseHeaders().set("Location", longUrl);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static String param(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static boolean valid(String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
					&& uri.getHost() != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Shortener listening on http://localhost:" + port + "/shorten");
	}
}
