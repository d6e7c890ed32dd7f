/*
 * STAND-IN for the config portal (none can be had here). An HTTP server on 127.0.0.1 that answers
 * a request carrying the cookie LtpaToken=<token> with the config XML of the user whose token it
 * holds, and refuses (403) a request without a known token.
 *
 * java stubs/ConfigPortalStub.java port token=config.xml [token=config.xml ...]
 *     (port 0 = any free; the config is then served at http://127.0.0.1:<port>/config)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ConfigPortalStub {
	public static void main(String[] args) throws IOException {
		Map<String, String> configs = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			configs.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, configs));
		server.start();
		System.out.println("ConfigPortalStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void answer(HttpExchange exchange, Map<String, String> configs) throws IOException {
		String file = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("LtpaToken")) {
					file = configs.get(pair[1]);
				}
			}
		}
		byte[] body = file == null ? "unknown token".getBytes() : Files.readAllBytes(Paths.get(file));
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (file == null ? " refused" : " -> " + file));
		exchange.sendResponseHeaders(file == null ? 403 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
