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
 * each report of the JSON array in "crashReports" and answers {"en":0}.
 */
final class MiscPaths {

	private MiscPaths() {
	}

	static void register(Backend b) {
		b.on("/staffinfo/query", true, MiscPaths::favorites);
		b.on("/staffinfo/delete", true, MiscPaths::deleteFavorite);
		b.http.createContext("/cpi/crash", ex -> crash(b.store, ex));
	}

	/**
	 * The caller's favourites of a type (type 0, the favourites list: all but 99, the pages read),
	 * filtered by conText, name and objectId where sent, newest first, paged. A post's favourite
	 * (type 3) carries its topic.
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
				out.add("topic", topic != null ? topic : new JsonPrimitive(""));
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
}
