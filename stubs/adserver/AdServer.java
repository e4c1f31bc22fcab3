package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad server, which is outside this project: a small HTTP server on this machine.
 * It hands out the banner in banner.json (its creative in creative.html), answers the app wall
 * request with {} (no app wall), and counts every request by path, tracking hits among them.
 * "{server}" in its files becomes its own address.
 */
public final class AdServer {

	private final HttpServer server;
	private final String address;
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();

	/**
	 * Serves on the host and port of address, the app's ad_server_url setting.
	 */
	public AdServer(String address) throws IOException {
		URI uri = URI.create(address);
		this.address = address;
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		hits.merge(path, 1, Integer::sum);
		String body = "";
		if (path.equals("/banner")) {
			body = file("banner.json");
		} else if (path.equals("/creative")) {
			body = file("creative.html");
		} else if (path.equals("/smartwall")) {
			body = "{}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String file(String name) throws IOException {
		try (InputStream in = AdServer.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", address);
		}
	}
}
