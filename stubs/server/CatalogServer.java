/*
 * Stand-in for the app's catalogue server (catalog.example and videoserver.example), which can't
 * be had here. It answers the app's requests under /VDPublic/ from catalog.tsv beside it, computing
 * each answer from that data, and serves the placeholder images in files/.
 *
 * Run: java stubs/server/CatalogServer.java stubs/server [port]   (the port is 80 unless given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalogServer {

	record Collection(String id, String title, String thumbnail, String picture) {
	}

	record Episode(Collection collection, String title, String videoId, String thumbnail,
			String date, boolean recommended) {
	}

	final Map<String, Collection> collections = new LinkedHashMap<>();
	final List<Episode> episodes = new ArrayList<>();
	final File files;

	CatalogServer(File dir) throws IOException {
		files = new File(dir, "files");
		for (String line : Files.readAllLines(new File(dir, "catalog.tsv").toPath())) {
			String[] f = line.split("\t");
			if (f[0].equals("C"))
				collections.put(f[1], new Collection(f[1], f[2], f[3], f[4]));
			else if (f[0].equals("E"))
				episodes.add(new Episode(collections.get(f[1]), f[2], f[3], f[4], f[5], f[6].equals("yes")));
		}
	}

	public static void main(String[] args) throws IOException {
		CatalogServer catalog = new CatalogServer(new File(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/VDPublic/", catalog::handle);
		server.start();
		System.out.println("CatalogServer: listening on 127.0.0.1:" + port);
	}

	void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/VDPublic/".length());
		String query = exchange.getRequestURI().getRawQuery();
		exchange.getRequestBody().readAllBytes();
		if (name.equals("NewEpisodesJson")) {
			List<Episode> newest = new ArrayList<>(episodes);
			newest.sort(Comparator.comparing(Episode::date).reversed());
			json(exchange, "{\"NewCollectionEpisodes\":" + withCollections(newest) + "}");
		} else if (name.equals("RecommendedEpisodesJson")) {
			json(exchange, "{\"RecommendedCollectionEpisodes\":"
					+ withCollections(episodes.stream().filter(Episode::recommended).toList()) + "}");
		} else if (name.equals("CollectionsJson")) {
			json(exchange, "{\"Collections\":"
					+ array(collections.values().stream().map(CatalogServer::collection).toList()) + "}");
		} else if (name.equals("CollectionEpisodesJson")) {
			Collection collection = collections.get(parameter(query, "CollectionId"));
			if (collection == null) {
				send(exchange, 404, "text/plain", "No such collection".getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<String> items = new ArrayList<>();
			for (Episode e : episodes)
				if (e.collection() == collection)
					items.add(object("CollectionId", collection.id(), "Title", e.title(),
							"ThumbnailImageUrl", e.thumbnail(), "YoutubeVideoId", e.videoId()));
			json(exchange, "{\"CollectionEpisodes\":{\"Episodes\":" + array(items) + "}}");
		} else if (name.matches("GetFile/[^/]+") && new File(files, name.substring(8)).isFile()) {
			send(exchange, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png",
					Files.readAllBytes(new File(files, name.substring(8)).toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static String parameter(String query, String key) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(key + "="))
					return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	static String withCollections(List<Episode> list) {
		List<String> items = new ArrayList<>();
		for (Episode e : list)
			items.add("{\"Title\":" + quote(e.title()) + ",\"YoutubeVideoId\":" + quote(e.videoId())
					+ ",\"Collection\":" + collection(e.collection()) + "}");
		return array(items);
	}

	static String collection(Collection c) {
		return object("CollectionId", c.id(), "Title", c.title(), "ThumbnailImageUrl", c.thumbnail(),
				"FullSizeImageUrl", c.picture());
	}

	static String object(String... keysAndValues) {
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			fields.add(quote(keysAndValues[i]) + ":" + quote(keysAndValues[i + 1]));
		return "{" + String.join(",", fields) + "}";
	}

	static String array(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				out.append('\\').append(ch);
			else if (ch < 0x20)
				out.append(String.format("\\u%04x", (int) ch));
			else
				out.append(ch);
		}
		return out.append('"').toString();
	}

	static void json(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
