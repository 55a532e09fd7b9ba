// Stand-in for the restaurant's own server and the outside services the pad talks to: the merchant
// sign-in (https www.vendor-portal.example), the pad registration and the ordering server (pad.hotel.example),
// the update file (www.vendor.example), the crash-log upload (crash-log.example) and the partner host
// of the guest self-order (https m.orderhost.example). One HTTP server on port 80, one HTTPS on 443,
// routing by Host header and path; the work is done by the *Api classes on the Store.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PadServer {
	static final String PAD = "pad.hotel.example", PORTAL = "www.vendor-portal.example", VENDOR = "www.vendor.example",
			CRASH = "crash-log.example", PARTNER = "m.orderhost.example";

	/** One endpoint: gets the request's parameters, answers a String (text or XML) or byte[] (PNG). */
	interface Api {
		Object call(P p);
	}

	/** Request parameters: path key/value pairs, query and form fields, all UTF-8 decoded. */
	static final class P extends HashMap<String, String> {
		String s(String k) {
			String v = get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			return toInt(s(k), 0);
		}

		double d(String k) {
			return toD(s(k));
		}
	}

	private static final String OWNER = "stub-server-owner";
	private static final Map<String, Api> ROUTES = new HashMap<>();
	private static HttpServer http, https;

	/**
	 * Starts the servers once for this class loader. Robolectric loads these classes again in each of
	 * its sandboxes (e.g. another graphics mode), so a server started by another loader in this JVM is
	 * stopped first: the live state is the Store of the loader that called start() last.
	 */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(OWNER)) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		try {
			Store.load();
			ROUTES.clear();
			LoginApi.routes(ROUTES);
			TablesApi.routes(ROUTES);
			MenuApi.routes(ROUTES);
			FoodApi.routes(ROUTES);
			OrderApi.routes(ROUTES);
			MoreApi.routes(ROUTES);
			HandWriteApi.routes(ROUTES);
			InetAddress addr;
			try {
				addr = InetAddress.getByName(PAD);
			} catch (IOException e) {
				addr = InetAddress.getLoopbackAddress();
			}
			HttpServer h = HttpServer.create(new InetSocketAddress(addr, 80), 50);
			h.createContext("/", PadServer::handle);
			h.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			String ks = System.getProperty("stub.keystore");
			if (ks != null && !ks.isEmpty()) {
				char[] pw = "changeit".toCharArray();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				// sets up the JDK's TLS classes now: once Robolectric puts Conscrypt first they no longer can
				ssl.createSSLEngine();
				HttpsServer s = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				s.createContext("/", PadServer::handle);
				s.setExecutor(h.getExecutor());
				s.start();
				https = s;
			}
			h.start();
			http = h;
			Thread owner = new Thread(() -> {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					stop();
				}
			}, OWNER);
			owner.setDaemon(true);
			owner.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server up on " + PAD + " :80" + (https == null ? "" : " and :443"));
		Thread.currentThread().join();
	}

	/** While set, every request is dropped unanswered, as when the network fails: the app gets an IOException. */
	public static volatile boolean down;

	/** While set, every request is answered with this text, as by a server's error page. */
	public static volatile String answer;

	private static void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		Object out;
		try {
			out = answer != null ? answer : route(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = null;
		}
		byte[] body;
		String type;
		if (out instanceof byte[]) {
			body = (byte[]) out;
			type = "image/png";
		} else {
			String s = out == null ? "not found" : out.toString();
			body = s.getBytes(StandardCharsets.UTF_8);
			type = (s.startsWith("<") ? "text/xml" : "text/plain") + "; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Object route(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String[] seg = ex.getRequestURI().getRawPath().split("/", -1);
		for (int i = 0; i < seg.length; i++) {
			seg[i] = pathDecode(seg[i]);
		}
		P p = new P();
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		form(buf.toString(StandardCharsets.UTF_8), p);
		String path = String.join("/", seg);
		String key = null;
		int kv = seg.length;
		if (host.equals(PAD) && path.startsWith("/Pay/index.php/") && seg.length >= 5) {
			key = seg[3] + "/" + seg[4];
			kv = 5;
		} else if (host.equals(PAD) && path.startsWith("/Admin/Public/Uploads/") && seg.length == 5) {
			File f = new File(System.getProperty("stub.img", "stubs/img"), seg[4]);
			return seg[4].matches("\\w[\\w.-]*") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} else if (host.equals(PAD) && path.equals("/Admin/index.php/PadDevManager/addDevInterface")) {
			key = "Admin/addDevInterface";
		} else if (host.equals(PORTAL) && path.equals("/Company/") && ex instanceof HttpsExchange) {
			key = "Portal/Company";
		} else if (host.equals(VENDOR) && path.equals("/Company/Update/pad_version.xml")) {
			key = "Vendor/pad_version";
		} else if (host.equals(CRASH) && path.equals("/Admin/index.php/Utils/uploadLog")) {
			key = "Crash/uploadLog";
		} else if (host.equals(PARTNER) && path.startsWith("/API/Chefqq/") && seg.length >= 4) {
			key = "Chefqq/" + seg[3];
			kv = 4;
		}
		Api api = key == null ? null : ROUTES.get(key);
		if (api == null) {
			return null;
		}
		for (int i = kv; i + 1 < seg.length; i += 2) {
			p.put(seg[i], seg[i + 1]);
		}
		synchronized (Store.class) {
			return api.call(p);
		}
	}

	private static void form(String raw, P p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Percent-decoding of one path segment ('+' stays '+'). */
	private static String pathDecode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	// ---- small helpers shared by the Api classes ----

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static double toD(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Money as the server shows it: two decimals. */
	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** A quantity without a useless ".0". */
	static String qty(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static String esc(Object o) {
		return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** {@code <tag><k1>v1</k1>...</tag>} from alternating names and values. */
	static String el(String tag, Object... kv) {
		StringBuilder b = new StringBuilder("<").append(tag).append('>');
		for (int i = 0; i + 1 < kv.length; i += 2) {
			b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		}
		return b.append("</").append(tag).append('>').toString();
	}

	/** A reply document with the usual {@code <think>} root around the items. */
	static String doc(CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><think>" + body + "</think>";
	}

	/** Rows of the Store's plain lists as items: tag, then the field name of each column from 0. */
	static String rows(String kind, String tag, String... names) {
		StringBuilder b = new StringBuilder();
		for (String[] r : Store.rows(kind)) {
			Object[] kv = new Object[names.length * 2];
			for (int i = 0; i < names.length; i++) {
				kv[2 * i] = names[i];
				kv[2 * i + 1] = r[i];
			}
			b.append(el(tag, kv));
		}
		return doc(b);
	}
}
