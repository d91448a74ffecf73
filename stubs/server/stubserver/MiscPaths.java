package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of push, crash reports and the remaining screens: the caller's favourites (query, delete;
 * insert is VaccinePaths') and the crash collector, POST /cpi/crash on the file port, which keeps
 * each report of the JSON array in "crashReports" and answers {"en":0}. Also on the file port, the
 * web pages that app values name: GET /fit-integration/app-web/&lt;name&gt; is the "pages" row of that
 * name (title, content), and .../banner.html?paramKey=K&amp;paramName=N shows the pictures of the
 * enabled app values of key K whose name starts with N.
 */
final class MiscPaths {

	private static final String PAGES = "/fit-integration/app-web/";

	private MiscPaths() {
	}

	static void register(Backend b) {
		b.on("/staffinfo/query", true, MiscPaths::favorites);
		b.on("/staffinfo/delete", true, MiscPaths::deleteFavorite);
		b.http.createContext("/cpi/crash", ex -> crash(b.store, ex));
		b.http.createContext(PAGES, ex -> page(b.store, ex));
		b.http.createContext(PAGES + "banner.html", ex -> banner(b.store, ex));
	}

	/**
	 * The caller's favourites of a type (type 0, the favourites list: all but 99, the pages read),
	 * filtered by conText, name and objectId where sent, newest first, paged. A post's favourite
	 * (type 3) carries its topic as the forum paths show it.
	 */
	private static JsonElement favorites(Call c) {
		// FavoriteUtil passes names through delUrlPrameterSafe, as VaccinePaths.addFavorite strips.
		String name = c.str("name").replaceFirst("^null://null", "");
		String type = c.str("type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : c.store.where("favorites", "staffId", c.me())) {
			boolean ofType = type.equals("0") ? !str(row, "type").equals("99") : matches(row, "type", type);
			if (ofType && matches(row, "conText", c.str("conText"))
					&& matches(row, "name", name) && matches(row, "objectId", c.str("objectId"))) {
				JsonObject out = row.deepCopy();
				JsonObject topic = c.store.first("bbsTopics", "id", str(row, "objectId"));
				out.add("topic", topic != null ? ForumPaths.topicView(c, topic) : new JsonPrimitive(""));
				rows.add(0, out);
			}
		}
		List<JsonObject> page = c.page(rows);
		JsonObject data = Store.dataOf(page);
		// The family circle's favourites screen reads the favourite posts as data.bbstopic.
		JsonArray posts = new JsonArray();
		for (JsonObject f : page) {
			JsonObject t = c.store.first("bbsTopics", "id", str(f, "objectId"));
			if (t != null) {
				posts.add(ForumPaths.topicView(c, t));
			}
		}
		data.add("bbstopic", posts);
		return data;
	}

	private static boolean matches(JsonObject row, String field, String value) {
		return value.isEmpty() || value.equals(str(row, field));
	}

	/** id: one of the caller's favourites. */
	private static JsonElement deleteFavorite(Call c) throws Refusal {
		for (Iterator<JsonObject> it = c.store.table("favorites").iterator(); it.hasNext();) {
			JsonObject row = it.next();
			if (str(row, "id").equals(c.str("id")) && str(row, "staffId").equals(c.me())) {
				it.remove();
				c.msg = "取消收藏成功";
				return new JsonObject();
			}
		}
		throw new Refusal(1, "收藏不存在");
	}

	private static void crash(Store store, HttpExchange ex) throws IOException {
		JsonObject answer = new JsonObject();
		try {
			JsonElement sent = JsonParser.parseString(new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			JsonArray reports = sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
			if (sent.isJsonObject()) {
				reports.add(sent);
			}
			for (JsonElement report : reports) {
				store.table("crashReports").add(report.getAsJsonObject());
			}
			answer.addProperty("en", 0);
		} catch (RuntimeException e) {
			answer.addProperty("en", 1);
		}
		System.out.println("[stubserver] /cpi/crash -> " + answer.get("en"));
		Backend.sendJson(ex, answer);
	}

	private static void page(Store store, HttpExchange ex) throws IOException {
		JsonObject row = store.first("pages", "name", ex.getRequestURI().getPath().substring(PAGES.length()));
		if (row == null) {
			Backend.send(ex, 404, "text/plain", ("no page " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendPage(ex, str(row, "title"), "<p>" + escape(str(row, "content")) + "</p>");
	}

	private static void banner(Store store, HttpExchange ex) throws IOException {
		String key = "";
		String name = "";
		String query = ex.getRequestURI().getQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("paramKey")) {
				key = kv[1];
			} else if (kv.length == 2 && kv[0].equals("paramName")) {
				name = kv[1];
			}
		}
		StringBuilder body = new StringBuilder();
		for (JsonObject v : store.where("appValues", "paramKey", key)) {
			if (!name.isEmpty() && str(v, "paramName").startsWith(name) && "true".equals(str(v, "isstatus"))) {
				String title = str(v, "paramName").contains(":") ? str(v, "paramName").split(":", 2)[1] : "";
				body.append("<img src=\"").append(escape(str(v, "paramValue"))).append("\" alt=\"").append(escape(title)).append("\">");
			}
		}
		sendPage(ex, "", body.toString());
	}

	private static void sendPage(HttpExchange ex, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
				+ (title.isEmpty() ? "" : "<h1>" + escape(title) + "</h1>") + body + "</body></html>";
		System.out.println("[stubserver] " + ex.getRequestURI().getPath() + " -> page");
		Backend.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
