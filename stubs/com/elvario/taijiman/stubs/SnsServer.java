package com.elvario.taijiman.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the egame SNS server and for the game's own switch and stats servers (game servers,
 * not rebuilt here). A small HTTP server on 127.0.0.1 that answers the URLs UrlConfig and NetService
 * build, keeps in memory what it was sent, and computes every answer from that, from the switch value
 * its caller sets and from the game catalogue its caller gives it: one line a game,
 * "gid|name|developer|tag|size|package name|client id" (client id only for games using the SDK).
 */
public class SnsServer {

	private static final int CODE_UNKNOWN_TOKEN = -301;
	private static final int CODE_NO_IMSI = -1;
	private static final String RANK_UNIT = "分";

	private static final String GAME_SWITCH = "/ElvaRioSDK/getGameSwitch";
	private static final List<String> PATHS = Arrays.asList("/switch", "/token", "/log", "/rank/list",
			"/game/develop", "/game/recommend", "/game/you_may_interest", "/game/start", "/game/quit", "/user/nickname",
			"/game/they_also_play", "/score/submit", "/score/info", "/achievement/submit", "/dynamic/submit",
			"/online_time", "/image/upload", "/icon", "/head", GAME_SWITCH, "/gameInfoAction.aspx",
			"/gameOperationAction.aspx");
	private final HttpServer server;
	private String gameSwitch = "0";
	private final List<Map<String, String>> catalogue = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // client/imsi -> token
	private final Map<String, Integer> tokenUsers = new HashMap<String, Integer>();
	private final Map<String, Integer> imsiUsers = new HashMap<String, Integer>();
	private final Map<Integer, String> phones = new HashMap<Integer, String>();
	private final Map<String, Set<Integer>> starters = new HashMap<String, Set<Integer>>(); // gid -> users
	private final Set<String> greeted = new LinkedHashSet<String>(); // uid/gid asked for a nickname
	private final Map<String, long[]> scores = new LinkedHashMap<String, long[]>(); // uid/gid -> best, today's best, day, last time

	/** Starts on the given port, or a free one when 0. */
	public SnsServer(int port, String catalogueText) throws IOException {
		for (String line : catalogueText.split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (f.length < 6) {
				continue;
			}
			Map<String, String> game = new HashMap<String, String>();
			String[] keys = { "gid", "name", "developer", "tag", "size", "package_name", "client_id" };
			for (int i = 0; i < keys.length; i++) {
				game.put(keys[i], i < f.length ? f[i] : "");
			}
			catalogue.add(game);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The value the game's switch server answers. */
	public synchronized void setGameSwitch(String value) {
		gameSwitch = value;
	}

	/** What the server got on a path: the query, the token of the param header, upload fields. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : received) {
			if (path.equals(request.get("path"))) {
				list.add(request);
			}
		}
		return list;
	}

	/** The token the server gave to a client for an IMSI, or null. */
	public synchronized String tokenOf(String clientId, String imsi) {
		return tokens.get(clientId + "/" + imsi);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
		String param = exchange.getRequestHeaders().getFirst("param");
		if (!q.containsKey("access_token") && param != null) {
			String token = parse(param).get("access_token");
			if (token != null) {
				q.put("access_token", token);
			}
		}
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod())) {
			readBody(exchange, q);
		}
		q.put("path", path);
		received.add(q);
		try {
			if (!PATHS.contains(path)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			} else if (path.equals(GAME_SWITCH)) {
				send(exchange, "text/plain", gameSwitch.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".aspx")) {
				send(exchange, "text/plain", new byte[0]); // stats are only recorded
			} else if (path.equals("/icon") || path.equals("/head")) {
				send(exchange, "image/png", icon(exchange.getRequestURI().toString()));
			} else {
				send(exchange, "application/json", answer(path, q, exchange).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject answer(String path, Map<String, String> q, HttpExchange exchange) throws JSONException {
		JSONObject ext = new JSONObject();
		String gid = q.get("gid");
		if (path.equals("/switch")) {
			Map<String, String> game = find("client_id", q.get("client_id"));
			ext.put("server_path", url());
			ext.put("git", game == null ? 0 : Integer.parseInt(game.get("gid")));
			return ok(ext);
		} else if (path.equals("/token")) {
			String imsi = q.get("imsi");
			if (imsi == null) {
				return new JSONObject().put("code", CODE_NO_IMSI).put("msg", "no imsi");
			}
			String key = q.get("client_id") + "/" + imsi;
			if (!tokens.containsKey(key)) {
				if (!imsiUsers.containsKey(imsi)) {
					int uid = 1001 + imsiUsers.size();
					imsiUsers.put(imsi, uid);
					String log = exchange.getRequestHeaders().getFirst("req_log");
					String mobile = log == null ? null : parse(log).get("log_mobile");
					phones.put(uid, mobile == null ? "" : mobile);
				}
				String token = UUID.randomUUID().toString();
				tokens.put(key, token);
				tokenUsers.put(token, imsiUsers.get(imsi));
			}
			return ok(ext.put("access_token", tokens.get(key)));
		} else if (path.equals("/log") || path.equals("/rank/list") || path.equals("/game/develop")
				|| path.equals("/game/recommend") || path.equals("/game/you_may_interest")) {
			return publicAnswer(path, q, gid, ext);
		}
		Integer uid = tokenUsers.get(q.get("access_token"));
		if (uid == null) {
			return new JSONObject().put("code", CODE_UNKNOWN_TOKEN).put("msg", "unknown token");
		}
		if (path.equals("/game/start")) {
			started(gid).add(uid);
			ext.put("main", System.currentTimeMillis());
		} else if (path.equals("/user/nickname")) {
			ext.put("is_new_user", greeted.add(uid + "/" + gid) ? 1 : 0);
			ext.put("ref_user", user(uid));
		} else if (path.equals("/game/they_also_play")) {
			List<Integer> others = new ArrayList<Integer>(started(gid));
			others.remove(uid);
			JSONObject users = new JSONObject();
			int size = Integer.parseInt(q.containsKey("size") ? q.get("size") : "5");
			for (int i = 0; i < others.size() && i < size; i++) {
				users.put(String.valueOf(others.get(i)), user(others.get(i)));
			}
			ext.put("main", new JSONObject().put("total", others.size()));
			ext.put("ref_users", users);
		} else if (path.equals("/score/submit")) {
			int score = Integer.parseInt(q.get("score"));
			long day = LocalDate.now().toEpochDay();
			long[] s = scores.get(uid + "/" + gid);
			if (s == null) {
				s = new long[4];
				scores.put(uid + "/" + gid, s);
			}
			if (s[2] != day) {
				s[1] = 0;
				s[2] = day;
			}
			s[0] = Math.max(s[0], score);
			s[1] = Math.max(s[1], score);
			s[3] = System.currentTimeMillis();
			rankInfo(uid, gid, 0, ext);
		} else if (path.equals("/score/info")) {
			rankInfo(uid, gid, "1".equals(q.get("rank_type")) ? 1 : 0, ext);
			ext.put("rank_unit", RANK_UNIT);
		}
		// quit, online time, dynamics, achievements and uploads are only recorded
		return ok(ext);
	}

	/** Answers that act for no user: logs, rank lists, game lists. */
	private JSONObject publicAnswer(String path, Map<String, String> q, String gid, JSONObject ext) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (path.equals("/rank/list")) {
			int column = "1".equals(q.get("rank_type")) ? 1 : 0;
			for (Integer uid : ranked(gid, column)) {
				long[] s = scores.get(uid + "/" + gid);
				items.add(user(uid).put("score", s[column]).put("count_flowers", 0).put("last_time", s[3])
						.put("rank_unit", RANK_UNIT));
			}
		} else if (!path.equals("/log")) {
			Map<String, String> asking = find("gid", gid);
			for (Map<String, String> game : catalogue) {
				if (game.get("gid").equals(gid) || (path.equals("/game/develop") && (asking == null
						|| !asking.get("developer").equals(game.get("developer"))))) {
					continue;
				}
				items.add(new JSONObject().put("gid", Integer.parseInt(game.get("gid"))).put("name", game.get("name"))
						.put("tag", game.get("tag")).put("size", Integer.parseInt(game.get("size")))
						.put("package_name", game.get("package_name")).put("count_user", started(game.get("gid")).size())
						.put("icon_url", url() + "/icon?gid=" + game.get("gid"))
						.put("download_url", url() + "/download?gid=" + game.get("gid")));
			}
		}
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
		int pageSize = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : items.size();
		JSONArray content = new JSONArray();
		for (int i = page * pageSize; i < items.size() && i < (page + 1) * pageSize; i++) {
			content.put(items.get(i));
		}
		ext.put("total", items.size());
		ext.put("page", pageSize == 0 ? 0 : (items.size() + pageSize - 1) / pageSize);
		return ok(ext.put("content", content));
	}

	/** The user's score in a column (0 best ever, 1 today's best), its rank and the user just above. */
	private void rankInfo(int uid, String gid, int column, JSONObject ext) throws JSONException {
		List<Integer> ranked = ranked(gid, column);
		int place = ranked.indexOf(uid);
		JSONObject user = user(uid);
		for (String key : new String[] { "id", "nickname", "head_url", "phone" }) {
			ext.put(key, user.get(key));
		}
		ext.put("score", place < 0 ? 0 : scores.get(uid + "/" + gid)[column]);
		ext.put("count_rank", place + 1);
		ext.put("count_all", ranked.size());
		if (place > 0) {
			ext.put("pre_id", ranked.get(place - 1));
			ext.put("pre_nickname", nickname(ranked.get(place - 1)));
		}
	}

	/** Users with a score in the column, best first, then by nickname. */
	private List<Integer> ranked(String gid, final int column) {
		List<Integer> list = new ArrayList<Integer>();
		for (Map.Entry<String, long[]> e : scores.entrySet()) {
			String[] key = e.getKey().split("/");
			boolean today = column == 0 || e.getValue()[2] == LocalDate.now().toEpochDay();
			if (key[1].equals(gid) && today && e.getValue()[column] > 0) {
				list.add(Integer.valueOf(key[0]));
			}
		}
		Collections.sort(list, (a, b) -> {
			long diff = scores.get(b + "/" + gid)[column] - scores.get(a + "/" + gid)[column];
			return diff != 0 ? Long.signum(diff) : nickname(a).compareTo(nickname(b));
		});
		return list;
	}

	private Set<Integer> started(String gid) {
		if (!starters.containsKey(gid)) {
			starters.put(gid, new LinkedHashSet<Integer>());
		}
		return starters.get(gid);
	}

	private JSONObject user(int uid) throws JSONException {
		return new JSONObject().put("id", uid).put("nickname", nickname(uid)).put("phone", phones.get(uid))
				.put("head_url", url() + "/head?uid=" + uid);
	}

	private static String nickname(int uid) {
		return "玩家" + uid;
	}

	private Map<String, String> find(String key, String value) {
		for (Map<String, String> game : catalogue) {
			if (game.get(key).equals(value)) {
				return game;
			}
		}
		return null;
	}

	private static JSONObject ok(JSONObject ext) throws JSONException {
		return new JSONObject().put("code", 0).put("ext", ext);
	}

	/** A small PNG whose colour is drawn from what it shows. */
	private static byte[] icon(String seed) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(seed.hashCode()).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Form and multipart fields go into the request; a file field gives its file name and byte count. */
	private static void readBody(HttpExchange exchange, Map<String, String> q) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (type == null || !type.contains("boundary=")) {
			q.putAll(parse(body));
			return;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : body.split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (split < 0 || nameAt < 0) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(split + 4, part.length() - 2);
			int fileAt = part.indexOf("filename=\"");
			if (fileAt >= 0) {
				q.put(name, utf8(part.substring(fileAt + 10, part.indexOf('"', fileAt + 10))));
				q.put(name + "_size", String.valueOf(value.length()));
			} else {
				q.put(name, utf8(value));
			}
		}
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
