/*
 * Stand-in for the app's web site: a small local server (plain JDK) that answers the addresses
 * the app calls, computing every answer from the request over the data files in stubs/data.
 * It listens on 127.0.0.1:80 (http) and :443 (TLS, relayed to the http port).
 * Usage: java [-Dsite.records=<dir>] -cp <classes> site.Site <data dir> [<PKCS12 key store> <password>]
 * What users send (applications, questions, answers) and each captcha code it draws are also
 * appended to tab-separated files in the records folder, where a test can read them.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class Site {
	/** One route: computes the answer to a request. */
	public interface Route {
		Response handle(Request request) throws IOException;
	}

	/** A request: its method, path, query and form parameters, and the session its cookie names. */
	public static class Request {
		public String method, path, body, sessionId;
		public final Map<String, String> params = new HashMap<>();
		public Map<String, Object> session;

		public String param(String name) {
			return params.getOrDefault(name, "");
		}
	}

	public static class Response {
		public final int status;
		public final String type;
		public final byte[] body;
		public String setCookie;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response text(String text) {
			return new Response(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response xml(String xml) {
			return new Response(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		public static Response notFound() {
			return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	public final Path data;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	public final SecureRandom random = new SecureRandom();

	public Site(Path data) {
		this.data = data;
	}

	/** Routes are keyed by path alone, lower-cased: the same path answers the same on every host. */
	public void route(String path, Route route) {
		routes.put(path.toLowerCase(Locale.ROOT), route);
	}

	/** Rows of a tab-separated data file, as maps from its header's names to the row's cells. */
	public List<Map<String, String>> table(String file) throws IOException {
		List<String> lines = Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t", -1);
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty())
				continue;
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++)
				row.put(header[i], i < cells.length ? cells[i] : "");
			rows.add(row);
		}
		return rows;
	}

	/** Appends one tab-separated line to a file of the records folder. */
	public synchronized void record(String file, String... cells) throws IOException {
		Path dir = Paths.get(System.getProperty("site.records", System.getProperty("java.io.tmpdir") + "/site-records"));
		Files.createDirectories(dir);
		Files.write(dir.resolve(file), (String.join("\t", cells) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** The session a cookie value names; a new one under that name when it is not known yet. */
	public Map<String, Object> session(String id) {
		return sessions.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
	}

	public String newSessionId() {
		String id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).toUpperCase(Locale.ROOT);
		session(id);
		return id;
	}

	/** The text escaped for the element content of the site's XML answers. */
	public static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Map<String, String> decode(String query, Map<String, String> into) {
		if (query == null)
			return into;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				into.put(name, value);
			}
		}
		return into;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		decode(exchange.getRequestURI().getRawQuery(), request.params);
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(request.method) && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")))
			decode(request.body, request.params);
		String sessionId = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";"))
				if (cookie.trim().startsWith("ASPSESSIONID") && cookie.contains("="))
					sessionId = cookie.substring(cookie.indexOf('=') + 1).trim();
		request.sessionId = sessionId;
		request.session = sessionId == null || sessionId.isEmpty() ? new HashMap<>() : session(sessionId);

		Route route = routes.get(request.path.toLowerCase(Locale.ROOT));
		if (route == null)
			for (Map.Entry<String, Route> e : routes.entrySet())
				if (e.getKey().endsWith("/") && request.path.toLowerCase(Locale.ROOT).startsWith(e.getKey()))
					route = e.getValue();
		Response response;
		try {
			response = route == null ? Response.notFound() : route.handle(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		if (response.setCookie != null)
			exchange.getResponseHeaders().add("Set-Cookie", response.setCookie);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	public void start(int httpPort, int httpsPort, Path keyStore, String password) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		if (keyStore != null)
			relayTls(httpsPort, httpPort, keyStore, password);
	}

	/** TLS on httpsPort: each connection's decrypted bytes are relayed to the plain server. */
	private void relayTls(int httpsPort, int httpPort, Path keyStore, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			store.load(in, password.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		ServerSocket server = context.getServerSocketFactory().createServerSocket(httpsPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
					pipe(client, plain);
					pipe(plain, client);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		acceptor.start();
	}

	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// the other side closed
			} finally {
				try {
					to.shutdownOutput();
				} catch (IOException e) {
					// already closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		Site site = new Site(Paths.get(args[0]));
		site.route("/getcookiesession.asp", request -> {
			Response response = Response.text("");
			response.setCookie = "ASPSESSIONIDQQ" + Long.toString(site.random.nextInt(1 << 20), 36).toUpperCase(Locale.ROOT)
					+ "=" + site.newSessionId() + "; path=/";
			return response;
		});
		Offers.register(site);
		Directories.register(site);
		Content.register(site);
		Accounts.register(site);
		Contributions.register(site);
		site.start(80, 443, args.length > 2 ? Paths.get(args[1]) : null, args.length > 2 ? args[2] : null);
		System.out.println("site ready");
	}
}
