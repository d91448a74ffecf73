package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of mom school articles, mom class and the exam score. Articles (table momArticles) list the
 * category ids they belong to in terms; categories (momCategories) hang under parentid; the exam
 * score is kept per user as a record of type 6 in favorites, the best one, with the certificate
 * picture (name) last sent.
 */
final class MomPaths {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private MomPaths() {
	}

	static void register(Backend b) {
		b.on("/momSchool/queryArticleList", true, c -> Store.dataOf(c.page(articles(c, c.str("typeids"), ""))));
		b.on("/momSchool/searchArticleList", true,
				c -> Store.dataOf(c.page(articles(c, c.str("typeid"), c.str("searchwords")))));
		b.on("/momSchool/queryCategoryOfTwoLevel", true, MomPaths::twoLevel);
		b.on("/momSchool/queryMainCategory", true, c -> Store.dataOf(c.store.where("momCategories", "levelnum", "1")));
		b.on("/momSchool/queryWordsByRecommend", true, c -> Store.dataOf(c.page(c.store.table("momWords"))));
		b.on("/momSchool/queryByMatchSearch", true, MomPaths::matchSearch);
		b.on("/staffinfo/staffinfoFraction", true, MomPaths::score);
	}

	/** Articles in any of the comma-separated categories (all when none or 0, the whole school) whose title holds the word. */
	private static List<JsonObject> articles(Call c, String typeids, String word) {
		List<String> wanted = Arrays.asList(typeids.split(","));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : c.store.table("momArticles")) {
			boolean inType = typeids.isEmpty() || "0".equals(typeids);
			for (String term : str(row, "terms").split(",")) {
				inType |= wanted.contains(term);
			}
			if (inType && str(row, "title").contains(word)) {
				found.add(row);
			}
		}
		return found;
	}

	/** typeid: its sub-categories, each with its own in subList. */
	private static JsonElement twoLevel(Call c) {
		List<JsonObject> subs = new ArrayList<JsonObject>();
		for (JsonObject row : c.store.where("momCategories", "parentid", c.str("typeid"))) {
			JsonObject sub = row.deepCopy();
			JsonArray children = new JsonArray();
			for (JsonObject child : c.store.where("momCategories", "parentid", str(row, "termid"))) {
				children.add(child);
			}
			sub.add("subList", children);
			subs.add(sub);
		}
		return Store.dataOf(subs);
	}

	/** searchwords: the search words and article titles that hold it. */
	private static JsonElement matchSearch(Call c) {
		String word = c.str("searchwords");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : c.store.table("momWords")) {
			if (!word.isEmpty() && str(row, "searchwords").contains(word)) {
				found.add(row);
			}
		}
		for (JsonObject article : articles(c, "", word)) {
			JsonObject row = new JsonObject();
			row.addProperty("searchwords", str(article, "title"));
			found.add(row);
		}
		return Store.dataOf(word.isEmpty() ? new ArrayList<JsonObject>() : found);
	}

	/** conText: the exam score; the caller's best score is kept (type 6), dated when it was reached. */
	private static JsonElement score(Call c) throws Refusal {
		int score;
		try {
			score = Integer.parseInt(c.str("conText").trim());
		} catch (NumberFormatException e) {
			throw new Refusal(-1, "成绩无效");
		}
		JsonObject best = null;
		for (JsonObject row : c.store.where("favorites", "staffId", c.me())) {
			if ("6".equals(str(row, "type"))) {
				best = row;
			}
		}
		if (best == null) {
			best = new JsonObject();
			best.addProperty("id", c.store.newId());
			best.addProperty("staffId", c.me());
			best.addProperty("type", "6");
			best.addProperty("conText", "-1");
			c.store.table("favorites").add(best);
		}
		if (score > Integer.parseInt(str(best, "conText"))) {
			best.addProperty("conText", String.valueOf(score));
			best.addProperty("createDate", LocalDateTime.now().format(TIME));
		}
		// times 1 with name: the certificate picture sent to the hospital.
		if (!c.str("name").isEmpty()) {
			best.addProperty("name", c.str("name"));
			best.addProperty("times", c.str("times"));
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", str(best, "id"));
		return data;
	}
}
