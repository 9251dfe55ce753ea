/*
 * Stand-in for the gallery's online feed server, which can't be had here. It serves the image
 * files of one folder: /gallery/list.json lists them as [{"text": caption, "image": link}], with
 * the file name less its extension as the caption and links under the host that was asked, and
 * /gallery/NAME is that file. Anything else is 404.
 *
 * Run: java stubs/feed/FeedServer.java PORT FOLDER
 * The app's fixed feed URL reaches it when the app's JVM has
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FeedServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("Feed of " + folder + " on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/gallery/list.json")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			StringBuilder json = new StringBuilder("[");
			for (File image : images(folder)) {
				String name = image.getName();
				json.append(json.length() > 1 ? ", " : "")
						.append("{\"text\": \"").append(escape(name.substring(0, name.lastIndexOf('.'))))
						.append("\", \"image\": \"http://").append(escape(host)).append("/gallery/").append(escape(name)).append("\"}");
			}
			body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else if (path.startsWith("/gallery/")) {
			for (File image : images(folder))
				if (path.equals("/gallery/" + image.getName()))
					body = Files.readAllBytes(image.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static File[] images(File folder) {
		File[] images = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|gif|bmp|webp)"));
		if (images == null)
			return new File[0];
		Arrays.sort(images);
		return images;
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
