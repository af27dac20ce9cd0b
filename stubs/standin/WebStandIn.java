/*
 * One handler instance serves both the HTTP and HTTPS servers that start opens, and each request's
 * dispatch runs inside synchronized(this). As a result, all the maps and the seq counter are
 * touched by one thread at a time, even though each server has its own cached thread pool. handle
 * picks a branch by path, and action and leaderboard return a JSON string. They return null for an
 * unknown action, or for a leaderboard request with no type, and handle turns that into a 404; a
 * RuntimeException, such as a missing parameter or a number that won't parse, becomes a 400 whose
 * body quotes it. Accounts are keyed by rds id: account() takes up any id it has not seen, and
 * newAccount builds a fresh id from START and seq, so seq 3 gives "p" + START + "n3r".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the game's web services on the .example hosts, which can't be had. It listens on
 * this machine on HTTP (port 80) and HTTPS (port 442) and answers every host alike, from what the
 * app has sent it, kept in memory (lost when it stops):
 * - /gameserver_pkr?action=... and /gameserver_bj?action=get_new_update: accounts (ActResp naming
 *   the sgs stand-in), friends, push notifications, rooms, coupons;
 * - /config, /vfy (never confirms a purchase), /upload (POST, leaderboard picture, by MW-uuid);
 * - the leaderboard at any other path, told apart by its parameters: uniq=; type=toppers (hall of
 *   fame); playdata= (score upload: un, uuid, isocc, playdata "type<<>>score***..."); type= (a
 *   board: un, all Y/N, type, uuid, isocc). Its hashes are not checked;
 * - /im/...: pictures (an uploaded one, or a small generated PNG).
 * rooms.json, sitngo.json, config.json and update.json in the data folder are served as they are,
 * read at each request, so that an edit of them (as an operator edits the live config) is served at once.
 * Push inbox for tests: GET /push?regid=TOKEN gives a JSON array of the FCM data maps
 * ({"msg":"..."}) sent by send_notification to the device that saved that regid, oldest first.
 * Moves for tests: GET /moves?name=ID gives a JSON array of the OP_MOVE_CLIENT messages that the sgs
 * stand-in received from that game-server login, oldest first.
 */
public class WebStandIn implements HttpHandler {
	static final long ONLINE_MS = 5 * 60 * 1000;
	static final String START = Long.toString(System.currentTimeMillis(), 36);
	static final String PICS = "http://profile.cardgame.example/im/";

	static class Account {
		String rds, uid, fbid = "", name, email = "", img, udid = "", regid = "";
		long score, scoreTs, seen;
		Set<String> adds = new LinkedHashSet<String>();
	}

	final String sgsHost, dataDir;
	final int gamePort, chatPort;
	int seq;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, List<String>> inbox = new HashMap<String, List<String>>();
	final Set<String> devices = new HashSet<String>();
	final Set<String> redeemed = new HashSet<String>();
	final Map<String, String> lbNames = new HashMap<String, String>(), lbCountry = new HashMap<String, String>();
	final Map<String, Map<String, Long>> lbScores = new LinkedHashMap<String, Map<String, Long>>();
	final Map<String, byte[]> lbPics = new HashMap<String, byte[]>();

	WebStandIn(String sgsHost, int gamePort, int chatPort, String dataDir) {
		this.sgsHost = sgsHost;
		this.gamePort = gamePort;
		this.chatPort = chatPort;
		this.dataDir = dataDir;
	}

	public static void start(int httpPort, int httpsPort, String keyStore, String password, String dataDir,
			String sgsHost, int gamePort, int chatPort) throws Exception {
		WebStandIn handler = new WebStandIn(sgsHost, gamePort, chatPort, dataDir);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("web stand-in on http :" + httpPort + ", https :" + httpsPort);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath(), type = "application/json";
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		byte[] in = ex.getRequestBody().readAllBytes();
		byte[] out;
		int status = 200;
		try {
			synchronized (this) {
				if (path.startsWith("/im/")) {
					type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
					out = lbPics.containsKey(path) ? lbPics.get(path) : picture(path);
				} else {
					String reply;
					if (path.startsWith("/gameserver_")) {
						reply = action(p.getOrDefault("action", ""), p);
					} else if (path.equals("/config")) {
						reply = data("config.json");
					} else if (path.equals("/vfy")) {
						type = "text/plain";
						reply = "unverified";
					} else if (path.equals("/upload")) {
						String uuid = ex.getRequestHeaders().getFirst("MW-uuid");
						lbPics.put(lbPic(uuid), in);
						reply = "{\"success\":1}";
					} else if (path.equals("/moves")) {
						reply = "[" + String.join(",", SgsStandIn.moves.getOrDefault(p.get("name"), new ArrayList<String>())) + "]";
					} else if (path.equals("/push")) {
						reply = "[" + String.join(",", inbox.getOrDefault(p.get("regid"), new ArrayList<String>())) + "]";
					} else {
						reply = leaderboard(p);
					}
					if (reply == null) {
						status = 404;
						reply = "{\"error\":\"unknown request\"}";
					}
					out = reply.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			out = ("{\"error\":" + q(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	String action(String action, Map<String, String> p) throws IOException {
		String rdsid = p.getOrDefault("rdsid", p.get("req_sender"));
		// the caller's account; send_notification's rdsid names the receiver
		Account a = rdsid == null || rdsid.isEmpty() || action.equals("send_notification") ? null : account(rdsid);
		if (p.containsKey("udid") && !p.get("udid").isEmpty()) {
			devices.add(code(p.get("udid")));
		}
		long now = System.currentTimeMillis();
		StringBuilder list = new StringBuilder();
		switch (action) {
		case "create_guest":
			a = newAccount(null);
			a.udid = p.get("udid");
			return actResp(a);
		case "create_fb":
			for (Account b : accounts.values()) {
				if (!p.get("fbid").isEmpty() && b.fbid.equals(p.get("fbid"))) {
					a = b;
				}
			}
			if (a == null) {
				a = newAccount(null);
			}
			a.fbid = p.get("fbid");
			a.name = p.get("fbname").isEmpty() ? a.name : p.get("fbname");
			a.img = p.get("imgurl").isEmpty() ? a.img : p.get("imgurl");
			a.udid = p.get("udid");
			return actResp(a);
		case "update_user":
			String uid = p.getOrDefault("uid", "");
			for (Account b : accounts.values()) {
				if (b != a && !uid.isEmpty() && uid.equalsIgnoreCase(b.uid)) {
					return "{\"error\":\"uid taken\"}";
				}
			}
			a.uid = uid.isEmpty() ? a.uid : uid;
			a.fbid = p.get("fbid").isEmpty() ? a.fbid : p.get("fbid");
			a.img = p.get("imgurl").isEmpty() ? a.img : p.get("imgurl");
			a.name = p.get("displayname").isEmpty() ? a.name : p.get("displayname");
			a.email = p.get("emailid");
			a.regid = p.get("regid").isEmpty() ? a.regid : p.get("regid");
			return actResp(a);
		case "sync_account":
			if (a.scoreTs == 0 && p.containsKey("score")) {
				a.score = Long.parseLong(p.get("score").replaceAll("\\..*", ""));
				a.scoreTs = now;
			}
			return actResp(a);
		case "update_score":
			a.score = Long.parseLong(p.get("score"));
			a.scoreTs = now;
			return "{\"timestamp\":" + now + "}";
		case "update_timestamp":
			return "{\"timestamp\":" + now + "}";
		case "save_gcm_regid":
			a.regid = p.get("regid");
			return "{\"success\":1}";
		case "add_pkr_friend":
			boolean known = accounts.containsKey(p.get("req_recv"));
			if (known) {
				a.adds.add(p.get("req_recv"));
			}
			return "{\"success\":" + (known ? 1 : 0) + "}";
		case "add_fb_friends":
			int added = 0;
			Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(p.get("fbids"));
			while (m.find()) {
				for (Account b : accounts.values()) {
					if (b != a && b.fbid.equals(m.group(1))) {
						a.adds.add(b.rds);
						b.adds.add(a.rds);
						added++;
					}
				}
			}
			return "{\"success\":1,\"added\":" + added + "}";
		case "get_pkr_friends":
		case "get_pkr_online_friends":
		case "get_pkr_friend_requests":
			for (Account b : accounts.values()) {
				boolean listed = action.equals("get_pkr_friend_requests") ? b.adds.contains(a.rds) && !a.adds.contains(b.rds)
						: a.adds.contains(b.rds) && (action.equals("get_pkr_friends") || now - b.seen < ONLINE_MS);
				if (listed) {
					list.append(list.length() == 0 ? "" : ",").append("{\"rds_id\":" + q(b.rds) + ",\"name\":" + q(b.name)
							+ ",\"pic_square\":" + q(b.img) + "}");
				}
			}
			return "{\"data\":[" + list + "]}";
		case "send_notification":
			Account to = null;
			for (Account b : accounts.values()) {
				if (p.get("rdsid") != null ? b.rds.equals(p.get("rdsid")) : b.fbid.equals(p.get("fbid"))) {
					to = b;
				}
			}
			if (to == null || to.regid.isEmpty()) {
				return "{\"success\":0}";
			}
			inbox.computeIfAbsent(to.regid, k -> new ArrayList<String>()).add("{\"msg\":" + q(p.get("msg")) + "}");
			return "{\"success\":1}";
		case "get_pkr_tournaments":
			return data("rooms.json");
		case "get_pkr_sit_go_tournaments":
			return data("sitngo.json");
		case "get_new_update":
			return data("update.json");
		case "coup":
			// a code is another device's coupon code (the first 7 characters of its UUID), once per device
			String my = code(p.get("my")), fr = code(p.get("fr").trim());
			devices.add(my);
			if (fr.equals(my) || !devices.contains(fr)) {
				return "1";
			}
			return redeemed.add(my + " " + fr) ? "0" : "2";
		}
		return null;
	}

	/** The account of an rds id; one not known here (e.g. after a restart) is taken up under that id. */
	Account account(String rds) {
		Account a = accounts.containsKey(rds) ? accounts.get(rds) : newAccount(rds);
		a.seen = System.currentTimeMillis();
		return a;
	}

	Account newAccount(String rds) {
		Account a = new Account();
		seq++;
		a.rds = rds != null ? rds : "p" + START + "n" + seq + "r";
		a.uid = rds != null ? rds : "Player" + seq;
		a.name = a.uid;
		a.img = PICS + a.rds + ".png";
		a.seen = System.currentTimeMillis();
		accounts.put(a.rds, a);
		return a;
	}

	String actResp(Account a) {
		String server = "{\"host\":\"" + sgsHost + "\",\"port\":\"" + gamePort + "\"}";
		return "{\"ActResp\":{\"id\":" + q(a.uid) + ",\"fbid\":" + q(a.fbid) + ",\"displayName\":" + q(a.name)
				+ ",\"emailid\":" + q(a.email) + ",\"imgurl\":" + q(a.img) + ",\"rds_id\":" + q(a.rds)
				+ ",\"server\":" + q(server) + ",\"chat_server\":" + q(sgsHost + ":" + chatPort)
				+ ",\"score\":" + a.score + ",\"score_timestamp\":" + a.scoreTs + "}}";
	}

	String leaderboard(Map<String, String> p) {
		String uuid = p.getOrDefault("uuid", ""), un = p.get("un"), type = p.get("type");
		if (p.containsKey("uniq")) {
			String name = p.get("uniq"), suggest = name;
			for (int n = 2; lbNames.containsValue(suggest) && !suggest.equals(lbNames.get(uuid)); n++) {
				suggest = name + n;
			}
			if (!suggest.equals(name)) {
				return "{\"NameSuggest\":" + q(suggest) + "}";
			}
			lbNames.put(uuid, name);
			devices.add(code(uuid));
			return "{\"NameSuggest\":\"<<>>NONE<<>>\"}";
		}
		if (p.containsKey("playdata")) {
			lbNames.put(uuid, un);
			lbCountry.put(uuid, p.getOrDefault("isocc", ""));
			for (String entry : p.get("playdata").split("\\*\\*\\*")) {
				String[] ts = entry.split("<<>>");
				if (ts.length == 2 && ts[1].matches("-?\\d+")) {
					lbScores.computeIfAbsent(ts[0], k -> new LinkedHashMap<String, Long>()).put(uuid, Long.parseLong(ts[1]));
				}
			}
			return "{\"success\":1}";
		}
		if (type == null) {
			return null;
		}
		boolean all = !"N".equals(p.get("all"));
		String country = p.getOrDefault("isocc", "");
		StringBuilder data = new StringBuilder();
		if (type.equals("toppers")) {
			int players = 0;
			for (Map.Entry<String, Map<String, Long>> board : lbScores.entrySet()) {
				List<String> ranked = ranked(board.getValue(), all, country);
				players = Math.max(players, ranked.size());
				if (!ranked.isEmpty()) {
					String top = ranked.get(0);
					String pic = lbPics.containsKey(lbPic(top)) ? "http://upload.leaderboard.example" + lbPic(top)
							: PICS + "lb/" + URLEncoder.encode(top, StandardCharsets.UTF_8) + ".png";
					data.append(data.length() == 0 ? "" : ",").append(q(lbNames.get(top) + "<<>>" + lbCountry.get(top) + "<<>>"
							+ board.getValue().get(top) + "<<>>" + board.getKey() + "<<>>" + top + "<<>>" + pic));
				}
			}
			return "{\"sd\":{\"msg\":" + q("Leaders among " + players + " players") + ",\"data\":[" + data + "]}}";
		}
		Map<String, Long> board = lbScores.getOrDefault(type, new HashMap<String, Long>());
		List<String> ranked = ranked(board, all, country);
		for (int i = 0; i < ranked.size() && i < 50; i++) {
			String u = ranked.get(i);
			data.append(i == 0 ? "" : ",").append(q(lbNames.get(u) + "<<>>" + lbCountry.get(u) + "<<>>" + board.get(u)));
		}
		String yr = ranked.contains(uuid) ? String.valueOf(ranked.indexOf(uuid) + 1) : "-";
		return "{\"sd\":{\"yr\":" + q(yr) + ",\"tc\":\"" + ranked.size() + "\",\"data\":[" + data + "]}}";
	}

	List<String> ranked(Map<String, Long> board, boolean all, String country) {
		List<String> ranked = new ArrayList<String>();
		for (String u : board.keySet()) {
			if (all || country.equalsIgnoreCase(lbCountry.get(u))) {
				ranked.add(u);
			}
		}
		ranked.sort((x, y) -> Long.compare(board.get(y), board.get(x)));
		return ranked;
	}

	static String lbPic(String uuid) {
		return "/im/up/" + URLEncoder.encode(String.valueOf(uuid), StandardCharsets.UTF_8) + ".jpg";
	}

	static String code(String id) {
		return id.substring(0, Math.min(7, id.length())).toUpperCase();
	}

	String data(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** A 64x64 PNG in one colour taken from the path, so that each picture URL has its own. */
	static byte[] picture(String path) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			im.setRGB(i % 64, i / 64, path.hashCode() | 0x404040);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> params(String raw) {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
