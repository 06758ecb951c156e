package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

/**
 * Stand-in for an XBMC/Kodi box: POST /jsonrpc prints the request body and answers a JSON-RPC
 * result. With USER and PASSWORD given, a request without that Basic auth gets 401.
 * Run: java stubs/servers/XbmcServer.java PORT [USER PASSWORD]
 */
public class XbmcServer {

	public static void main(String[] args) throws IOException {
		final String auth = args.length > 2
				? "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes("UTF-8")) : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/jsonrpc", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				System.out.println(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				if (auth != null && !auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
					ex.sendResponseHeaders(401, -1);
					ex.close();
					return;
				}
				byte[] body = "{\"id\":1,\"jsonrpc\":\"2.0\",\"result\":\"OK\"}".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}
}
