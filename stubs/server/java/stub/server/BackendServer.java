/*
 * A stand-in for the app's backend, written for this project: a small HTTP server on the JDK's
 * HttpServer that answers the app's JSON API (see Api), serves files under /files/ and plays
 * Qiniu's form-upload server. The Qiniu SDK reaches it when the JVM runs with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (an IP, not "localhost": the SDK resolves
 * the proxy host with its own DNS, which only passes IP literals through); the proxied request
 * arrives with an absolute URI and is recognised by its multipart body.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in backend");
		t.setDaemon(true);
		return t;
	});
	private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Api api;

	private BackendServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		api = new Api(this);
		server.start();
	}

	public static BackendServer start(int port) throws Exception {
		return new BackendServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String domain() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The validate code last made for this mobile, or null. */
	public String validateCode(String mobile) {
		synchronized (api) {
			return api.store.codes.get(mobile);
		}
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.domain());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			// Repeated slashes in a path count as one, as in common web servers.
			String path = ex.getRequestURI().getPath().replaceAll("//+", "/"), type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] data = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
				send(ex, data == null ? 404 : 200, mime(path, data), data == null ? "没有这个文件".getBytes(StandardCharsets.UTF_8) : data);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				upload(ex, multipart(body, type));
			} else {
				String reply = api.call(path.substring(1).replaceAll("/1$", ""), new String(body, StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private static String mime(String path, byte[] data) {
		if (path.endsWith(".html")) return "text/html; charset=utf-8";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (data != null && data.length > 1 && data[0] == (byte) 0x89) return "image/png";
		if (data != null && data.length > 1 && data[0] == (byte) 0xFF) return "image/jpeg";
		return "application/octet-stream";
	}

	/** Qiniu's form upload: fields file, token, optional key. */
	private void upload(HttpExchange ex, Map<String, byte[]> parts) throws Exception {
		byte[] data = parts.get("file"), key = parts.get("key"), token = parts.get("token");
		ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
		JSONObject reply = new JSONObject();
		int status = 200;
		if (token == null || !tokenValid(new String(token, StandardCharsets.UTF_8))) {
			status = 401;
			reply.put("error", "bad token");
		} else if (data == null) {
			status = 400;
			reply.put("error", "file is empty");
		} else {
			// With no key field the file is stored under a random "u" name, unlike Qiniu, which by
			// default uses the file's hash as its key.
			String name = key != null ? new String(key, StandardCharsets.UTF_8) : "u" + UUID.randomUUID().toString().replace("-", "");
			files.put(name, data);
			// The hash is always the single-block etag (0x16, then the SHA-1 of the whole file,
			// base64url-encoded), even for files over 4 MB, where Qiniu instead uses the prefix
			// 0x96 and the SHA-1 of the per-4 MB-block SHA-1s.
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data), etag = new byte[21];
			etag[0] = 0x16;
			System.arraycopy(sha1, 0, etag, 1, 20);
			reply.put("key", name).put("hash", b64(etag));
		}
		send(ex, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, byte[]> multipart(byte[] body, String type) {
		byte[] delim = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
			next = indexOf(body, delim, at + delim.length);
			int head = at + delim.length + 2, end = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (next < 0 || end < 0 || end > next) break;
			Matcher m = name.matcher(new String(body, head, end - head, StandardCharsets.ISO_8859_1));
			if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, end + 4, next - 2));
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A Qiniu upload token: "AK:base64url(hmac-sha1(policy)):policy", policy = base64url of {scope, deadline}. */
	String uploadToken() throws Exception {
		String policy = b64(("{\"scope\":\"unitedonline\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
		return "standin:" + b64(sign(policy)) + ":" + policy;
	}

	private boolean tokenValid(String token) throws Exception {
		String[] t = token.split(":");
		return t.length == 3 && t[1].equals(b64(sign(t[2])))
				&& new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).optLong("deadline") > System.currentTimeMillis() / 1000;
	}

	private byte[] sign(String s) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, rgb);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static JSONObject data(String name) throws Exception {
		try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
