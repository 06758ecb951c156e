/*
 * Streams files below one folder over local HTTP, whole or as one byte range.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

/**
 * Stand-in for a video hosting site: serves the files of a folder on 127.0.0.1 to GET and POST
 * (Content-Length, Range answered with 206). Makes a 600000-byte video.mp4 in the folder if it has
 * none. Run: java stubs/servers/VideoHost.java PORT FOLDER
 */
public class VideoHost {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, final File dir) throws IOException {
		File video = new File(dir, "video.mp4");
		if (!video.exists()) {
			RandomAccessFile f = new RandomAccessFile(video, "rw");
			f.setLength(600000);
			f.close();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				File file = new File(dir, ex.getRequestURI().getPath());
				if (!file.isFile()) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				long total = in.length(), from = 0, to = total - 1;
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null) {
					// Only bytes=FROM- or bytes=FROM-TO is read; the HTTP standard also allows
					// suffix ranges and range lists.
					String[] r = range.replace("bytes=", "").split("-", -1);
					from = Long.parseLong(r[0]);
					if (!r[1].isEmpty())
						to = Long.parseLong(r[1]);
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
				}
				ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
				OutputStream out = ex.getResponseBody();
				byte[] buf = new byte[8192];
				in.seek(from);
				for (long left = to - from + 1; left > 0;) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					out.write(buf, 0, n);
					left -= n;
				}
				in.close();
				out.close();
			}
		});
		server.start();
		return server;
	}
}
