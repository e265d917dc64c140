package com.pellavik.server;

// Stand-in for the app's backend: the read API (query_json, port 8000), the ".is" API (port 8080) and the
// ".php" / gather API (port 9080), on loopback, with state in memory seeded from /server-data/*.json.
// Image URLs in the data (http://127.0.0.1:8000/img/NAME.png) are answered with small generated PNGs.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class BackendServer {

	static final String HOST = System.getProperty("pellavik.host", "127.0.0.1");
	static final String BASE = "http://" + HOST + ":8000/";

	private static final List<HttpServer> sServers = new ArrayList<HttpServer>();
	private static ExecutorService sPool;

	/** One route family of a port: answers the path with a JSONObject, a String (HTML) or byte[] (PNG), or null. */
	interface Api {
		Object handle(String path, Params p) throws Exception;
	}

	/** The form fields of a request: the query string and the x-www-form-urlencoded body. */
	static class Params {
		final Map<String, List<String>> map = new HashMap<String, List<String>>();

		String get(String key) {
			List<String> values = map.get(key);
			return values == null ? null : values.get(0);
		}

		List<String> list(String key) {
			List<String> values = map.get(key);
			return values == null ? new ArrayList<String>() : values;
		}

		int getInt(String key, int def) {
			String value = get(key);
			return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
		}

		void parse(String form) throws IOException {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				List<String> values = map.get(key);
				if (values == null)
					map.put(key, values = new ArrayList<String>());
				values.add(value);
			}
		}
	}

	public static synchronized void start() throws IOException {
		// Each Robolectric sandbox loads this class anew; the system property tells that one JVM already serves.
		if (sPool != null || System.getProperty("pellavik.server") != null)
			return;
		System.setProperty("pellavik.server", "started");
		Store.load();
		sPool = Executors.newFixedThreadPool(4);
		listen(8000, new RoadshowApi());
		listen(8080, new IposApi());
		listen(9080, new GatherApi());
	}

	public static synchronized void stop() {
		for (HttpServer server : sServers)
			server.stop(0);
		sServers.clear();
		if (sPool != null)
			sPool.shutdownNow();
		sPool = null;
		System.clearProperty("pellavik.server");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on " + HOST + ":8000, 8080, 9080");
		Thread.currentThread().join();
	}

	private static void listen(int port, final Api api) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, api);
			}
		});
		server.setExecutor(sPool);
		server.start();
		sServers.add(server);
	}

	private static void answer(HttpExchange exchange, Api api) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			Params params = new Params();
			params.parse(exchange.getRequestURI().getRawQuery());
			params.parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			Object reply;
			synchronized (Store.class) {
				reply = api.handle(exchange.getRequestURI().getPath(), params);
			}
			if (reply == null) {
				code = 404;
				body = "{\"error\":\"no such route\"}".getBytes("UTF-8");
			} else if (reply instanceof byte[]) {
				type = "image/png";
				body = (byte[]) reply;
			} else if (reply instanceof String) {
				type = "text/html; charset=UTF-8";
				body = ((String) reply).getBytes("UTF-8");
			} else {
				body = reply.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = JSONObject.quote(String.valueOf(e)).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A 64x64 PNG of one colour taken from the name, so each image URL gets its own colour. */
	static byte[] png(String name) throws IOException {
		int size = 64;
		int rgb = name.hashCode() | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		deflater.write(raw);
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes("US-ASCII");
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
