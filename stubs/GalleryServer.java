/*
 * Stand-in for the picture gallery server that FxBalls downloads its pictures from, which can't be
 * had here. Run as: java stubs/GalleryServer.java PORT FOLDER
 * It answers GET /pictures/NAME with FOLDER/NAME (200, its type and length) or 404, on 127.0.0.1.
 * The emulator reaches it through Java's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class GalleryServer {

	public static void main(String[] args) throws IOException {
		final File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/pictures/", exchange -> {
			// through a proxy the request line holds the absolute URL; its path names the picture
			String name = exchange.getRequestURI().getPath().substring("/pictures/".length());
			File file = new File(folder, name);
			if (name.contains("/") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".png") ? "image/png" : "application/octet-stream");
				exchange.sendResponseHeaders(200, data.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
			exchange.close();
		});
		server.start();
		System.out.println("Gallery stand-in serving " + folder + " on 127.0.0.1:" + args[0]);
	}
}
