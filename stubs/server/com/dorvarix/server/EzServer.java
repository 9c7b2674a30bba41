/*
 * Replaces the magazine server, which can't be had here: a small working server on the JDK's
 * com.sun.net.httpserver that answers every request of the app from its data folder (catalogue,
 * accounts, ads and placeholder images) and from the request.
 * Start by hand: java stubs/server/com/dorvarix/server/EzServer.java stubs/server/data 18080
 */
package com.dorvarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EzServer {

	/** The master key the reader unwraps an issue's page key with (ReadImage.MASTER_KEY_PROD). */
	static final String MASTER_KEY = "MASTER_KEY_PROD_PLACEHOLDER";
	/** The key the app encrypts passwords with: util.EncryptUtil.getEncryptContent. */
	static final String PASSWORD_KEY = "flipapp";
	private static final Pattern PAGE = Pattern.compile("(.*?)(\\d{3})(\\.[A-Za-z0-9]+)");

	private final File dataDir;
	private final Properties data = new Properties();
	private final byte[] cover;
	private final byte[] page;
	private final List<String> records = new ArrayList<String>();
	private HttpServer server;

	public EzServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		InputStream in = new FileInputStream(new File(dataDir, "server.properties"));
		data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		in.close();
		cover = Files.readAllBytes(new File(dataDir, "cover.png").toPath());
		page = Files.readAllBytes(new File(dataDir, "page.png").toPath());
	}

	public static void main(String[] args) throws IOException {
		new EzServer(new File(args[0])).start(Integer.parseInt(args[1]));
		System.out.println("magazine server on port " + args[1]);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The posts received (push_device, post_feedback, post_schedule_download), also in records.log. */
	public synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String name = path.substring(1);
			if (path.startsWith("/files/")) {
				byte[] file = file(path.substring("/files/".length()).split("/"));
				send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/png");
			} else if (path.startsWith("/ads/") || path.startsWith("/social/") || path.startsWith("/web/")) {
				send(ex, 200, text("<html><body>" + esc(path) + "</body></html>"), "text/html");
			} else if (name.equals("get_version")) {
				sendXml(ex, version(params.get("version")));
			} else if (name.equals("get_info")) {
				sendXml(ex, app(host, data.getProperty("sets").split(","), null));
			} else if (name.equals("get_books")) {
				sendXml(ex, books(host, params));
			} else if (name.startsWith("get_ad_")) {
				sendXml(ex, ad(host, params.get("type")));
			} else if (name.equals("push_device") || name.equals("post_feedback") || name.equals("post_schedule_download")) {
				record(name + " " + new TreeMap<String, String>(params));
				sendXml(ex, "<result>ok</result>");
			} else if (name.equals("tset_network") || name.equals("tset_storage_server")) {
				send(ex, 200, text("OK"), "text/plain");
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, text(String.valueOf(e)), "text/plain");
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private synchronized void record(String line) throws IOException {
		records.add(line);
		Writer log = new FileWriter(new File(dataDir, "records.log"), StandardCharsets.UTF_8, true);
		log.write(line + "\n");
		log.close();
	}

	// ---- answers ----

	String version(String sent) {
		boolean outdated = compare(sent == null ? "0" : sent, data.getProperty("version.minimum")) < 0;
		return "<version><forceUdpate>" + outdated + "</forceUdpate><message>"
				+ esc(outdated ? data.getProperty("version.message") : "") + "</message></version>";
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	String books(String host, Map<String, String> params) throws Exception {
		String account = data.getProperty("account." + params.get("loginId"));
		String password = params.get("password");
		// account = password identity userId sets
		String[] fields = account == null ? null : account.split(" ");
		if (fields == null || password == null || !fields[0].equals(decryptPassword(password))) {
			return "<app><error>" + esc(data.getProperty("login.error")) + "</error></app>";
		}
		String profile = "<profile><identity>" + esc(fields[1]) + "</identity><userId>" + esc(fields[2])
				+ "</userId></profile>";
		return app(host, fields[3].split(","), profile);
	}

	/** Undoes util.EncryptUtil.getEncryptContent: AES keyed by the MD5 of the uppercase hex MD5 of "flipapp". */
	static String decryptPassword(String sent) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		byte[] key = md5.digest(hex.toString().getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		try {
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	String app(String host, String[] setIds, String profile) throws Exception {
		StringBuilder xml = new StringBuilder("<app>");
		for (String setId : setIds) {
			xml.append("<SETS><id>").append(esc(setId)).append("</id><prefix>").append(host).append("/files/")
					.append(esc(setId)).append("/</prefix>");
			for (String[] issue : issues(setId)) {
				// issue = number name date pagekey group...; group = code:pages:download
				String date = issue[2];
				xml.append("<SET><issue>").append(issue[0]).append("</issue><name>").append(esc(issue[1]))
						.append("</name><date>").append(date).append("</date><key>").append(esc(wrapKey(issue[3])))
						.append("</key><year>").append(date.substring(0, 4)).append("</year><month>")
						.append(date.substring(4, 6)).append("</month>");
				for (int g = 4; g < issue.length; g++) {
					String[] group = issue[g].split(":");
					int pages = Integer.parseInt(group[1]);
					xml.append("<group code=\"").append(esc(group[0])).append("\" size=\"")
							.append(String.format(Locale.US, "%.1f", pages * 2.0 * page.length / (1024 * 1024)))
							.append("\" download=\"").append(group[2]).append("\" cover=\"").append(esc(group[0]))
							.append("-cover.png\"><description>Issue ").append(issue[0]).append(", part ")
							.append(esc(group[0])).append("</description><images><start>1</start><end>").append(pages)
							.append("</end><large>").append(esc(group[0])).append("-</large><small>").append(esc(group[0]))
							.append("-TN_</small><extension>.png</extension></images></group>");
				}
				xml.append("</SET>");
			}
			xml.append("</SETS>");
		}
		xml.append("<message/><error/>");
		if (profile != null) {
			xml.append(profile);
		}
		xml.append("<social>");
		for (String item : data.getProperty("social").split(" ")) {
			// name|path|description: the link is a page of this server
			String[] f = item.split("\\|");
			xml.append('<').append(f[0]).append("><url>").append(host).append(esc(f[1])).append("</url>");
			if (f.length > 2) {
				xml.append("<description>").append(esc(f[2].replace('_', ' '))).append("</description>");
			}
			xml.append("</").append(f[0]).append('>');
		}
		return xml.append("</social></app>").toString();
	}

	private List<String[]> issues(String setId) {
		List<String[]> issues = new ArrayList<String[]>();
		for (int i = 1; data.getProperty("issue." + setId + "." + i) != null; i++) {
			issues.add(data.getProperty("issue." + setId + "." + i).trim().split("\\s+"));
		}
		return issues;
	}

	String ad(String host, String type) {
		// ad.<type> = enable width height displayTime ("-" for none)
		String ad = data.getProperty("ad." + type);
		if (ad == null) {
			return "<ad><enable>false</enable></ad>";
		}
		String[] f = ad.split(" ");
		StringBuilder xml = new StringBuilder("<ad><enable>").append(f[0]).append("</enable><url>").append(host)
				.append("/ads/").append(esc(type)).append("</url>");
		String[] names = { "width", "height", "displayTime" };
		for (int i = 0; i < names.length; i++) {
			if (!f[i + 1].equals("-")) {
				xml.append('<').append(names[i]).append('>').append(f[i + 1]).append("</").append(names[i]).append('>');
			}
		}
		return xml.append("</ad>").toString();
	}

	/** A cover, or a page of an issue encrypted with its page key: files/<set>/<date or name>/<file>. */
	byte[] file(String[] parts) throws Exception {
		if (parts.length != 3) {
			return null;
		}
		for (String[] issue : issues(parts[0])) {
			if (!parts[1].equals(issue[2]) && !parts[1].equals(issue[1])) {
				continue;
			}
			Matcher m = PAGE.matcher(parts[2]);
			for (int g = 4; g < issue.length; g++) {
				String[] group = issue[g].split(":");
				if (parts[2].equals(group[0] + "-cover.png")) {
					return cover;
				}
				if (m.matches() && (m.group(1).equals(group[0] + "-") || m.group(1).equals(group[0] + "-TN_"))
						&& Integer.parseInt(m.group(2)) >= 1 && Integer.parseInt(m.group(2)) <= Integer.parseInt(group[1])) {
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(issue[3].getBytes(StandardCharsets.UTF_8), "AES"));
					return cipher.doFinal(page);
				}
			}
		}
		return null;
	}

	/** An issue's page key as it travels: DES under the master key, Base64. */
	static String wrapKey(String pageKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(MASTER_KEY.getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(pageKey.getBytes(StandardCharsets.UTF_8)));
	}

	// ---- plumbing ----

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void sendXml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, text(xml), "text/xml; charset=UTF-8");
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
