package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stand-in for the rules server: answers every GET with the plain-text rules file given, in the
 * form HttpM.GetRule reads (each char XORed with the repeating key "AndStream", then Base64).
 * Run: java stubs/servers/RulesServer.java PORT RULES_FILE
 */
public class RulesServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static String encode(String plain) {
		String key = "AndStream";
		StringBuilder sb = new StringBuilder(plain);
		for (int i = 0; i < sb.length(); i++)
			sb.setCharAt(i, (char) (plain.charAt(i) ^ key.charAt(i % key.length())));
		return Base64.getEncoder().encodeToString(sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static HttpServer start(int port, final File rules) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = encode(new String(Files.readAllBytes(rules.toPath()), "UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
