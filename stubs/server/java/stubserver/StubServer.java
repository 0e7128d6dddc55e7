/*
 * Stand-in for the service's backend: a small working replacement of the monitoring service's
 * server, for running and testing the app on this machine. It answers the service-code lookup and
 * every endpoint the app calls (form POSTs answered with JSON {code, msg, data}), computed from the
 * data it holds: loaded from /stubserver/data.json at start, changed in memory. Login opens a cookie
 * session (SESSION); without one every endpoint but lookup and login answers code "-100".
 * Pictures (pic/<name>.png) are served from the placeholder /stubserver/pic.png.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final DataStore store;
	private final byte[] picture;
	/** session id -> user id */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private StubServer(int port) throws IOException {
		store = new DataStore(new String(resource("/stubserver/data.json"), "UTF-8"));
		picture = resource("/stubserver/pic.png");
		server = HttpServer.create(new InetSocketAddress(port), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** Starts a server on the port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server could not start", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://localhost:PORT/" */
	public String getUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Ends every open session: the next call of each client is answered "-100". */
	public void expireSessions() {
		sessions.clear();
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.getUrl());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/pic/") && path.endsWith(".png")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, 200, picture);
			return;
		}
		JSONObject answer;
		if (path.startsWith("/api/")) {
			String name = path.substring("/api/".length());
			String arg = "";
			int slash = name.indexOf('/');
			if (slash >= 0) {
				arg = name.substring(slash + 1);
				name = name.substring(0, slash);
			}
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
			synchronized (store) {
				answer = answer(exchange, name, arg, params);
			}
		} else {
			answer = null;
		}
		int status = 200;
		if (answer == null) {
			status = 404;
			answer = result("404", "接口不存在");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, status, JSON.toJSONString(answer).getBytes("UTF-8"));
	}

	/** The answer of one endpoint, null when there is no such endpoint. */
	private JSONObject answer(HttpExchange exchange, String name, String arg, Map<String, List<String>> params) {
		String base = getUrl();
		if (name.equals("host")) {
			if (!store.hasCode(param(params, "code"))) {
				return result("1", "邀请码不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("host", base);
			data.put("web", base + "web/");
			return ok(data);
		}
		if (name.equals("login")) {
			JSONObject user = store.findUser(param(params, "username"), param(params, "password"));
			if (user == null) {
				return result("2", "用户名或密码错误");
			}
			String session = DataStore.newId();
			sessions.put(session, user.getString("id"));
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
			return ok(store.loginData(user));
		}
		if (!sessions.containsKey(session(exchange))) {
			return result("-100", "登录已过期");
		}
		String keywordId = param(params, "keywordId");
		String dur = param(params, "dur");
		if (name.equals("catTotalData")) {
			return ok(store.catTotal(param(params, "type")));
		} else if (name.equals("subjectList")) {
			return ok(store.subjectList(param(params, "type")));
		} else if (name.equals("addSubject")) {
			return done(store.saveSubject(param(params, "id"), param(params, "name"), param(params, "scope"),
					param(params, "sort"), param(params, "type")));
		} else if (name.equals("addKeyWord")) {
			return done(store.saveKeyword(param(params, "id"), param(params, "name"), param(params, "subjectId"),
					param(params, "areaContent"), param(params, "mainContent"), param(params, "eventContent"),
					param(params, "extendContent")));
		} else if (name.equals("infoList")) {
			return ok(store.infoList(base, keywordId, param(params, "type"), param(params, "channel"),
					param(params, "sentiment"), param(params, "text"), dur, param(params, "page")));
		} else if (name.equals("info")) {
			JSONObject info = store.infoContent(base, arg);
			return info == null ? result("1", "信息不存在") : ok(info);
		} else if (name.equals("deleteInfo")) {
			List<String> ids = params.containsKey("id[]") ? params.get("id[]") : new ArrayList<String>();
			return store.deleteInfo(ids) == 0 ? result("1", "信息不存在") : result("0", "删除成功");
		} else if (name.equals("favorites")) {
			return ok(store.favoriteFolders());
		} else if (name.equals("favoriteInfos")) {
			List<JSONObject> list = store.favoriteInfos(base, param(params, "favoriteId"), param(params, "page"));
			JSONObject data = new JSONObject(true);
			data.put("content", list == null ? new JSONArray() : list);
			JSONObject answer = list == null ? result("1", "收藏夹不存在") : ok(null);
			answer.put("data", data);
			return answer;
		} else if (name.equals("favoriteInfo")) {
			String favoriteId = param(params, "favoriteId");
			if (DataStore.isEmpty(favoriteId)) {
				store.removeFavorite(param(params, "infoId"));
				return result("0", "成功");
			}
			return done(store.addFavorite(param(params, "infoId"), favoriteId));
		} else if (name.equals("homeYujing")) {
			return ok(store.alertHits(base, param(params, "page")));
		} else if (name.equals("yujingList")) {
			return ok(store.settingList());
		} else if (name.equals("addYujing")) {
			return done(store.saveSetting(param(params, "id"), param(params, "name"), param(params, "word"),
					param(params, "channels"), param(params, "sentimentType")));
		} else if (name.equals("deleteSetting")) {
			return store.deleteSetting(arg) ? result("0", "删除成功") : result("1", "预警设置不存在");
		} else if (name.equals("trend")) {
			return ok(store.trend(keywordId, dur));
		} else if (name.equals("analysisChannel")) {
			return ok(store.channels(keywordId, dur));
		} else if (name.equals("analysisMotion")) {
			return ok(store.motion(keywordId, dur));
		} else if (name.equals("topSite")) {
			return ok(store.topSites(keywordId, dur, param(params, "length")));
		}
		return null;
	}

	private static JSONObject result(String code, String msg) {
		JSONObject answer = new JSONObject(true);
		answer.put("code", code);
		answer.put("msg", msg);
		return answer;
	}

	private static JSONObject ok(Object data) {
		JSONObject answer = result("0", "成功");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	/** "0" when error is null, else "1" with the error as msg. */
	private static JSONObject done(String error) {
		return error == null ? result("0", "成功") : result("1", error);
	}

	private static String param(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	private static String session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		for (int i = 0; cookies != null && i < cookies.size(); i++) {
			for (String cookie : cookies.get(i).split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("SESSION")) {
					return pair[1];
				}
			}
		}
		return "";
	}

	private static void parseForm(String form, Map<String, List<String>> params) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!params.containsKey(key)) {
				params.put(key, new ArrayList<String>());
			}
			params.get(key).add(value);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing resource " + name);
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
