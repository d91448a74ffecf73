package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of my babies, favourites, my posts, settings, feedback, messages and notices.
 * Tables: babies and relations (seed.json), favorites, bbsTopics, feedbacks, outFeedbacks, messages.
 */
final class ProfilePaths {

	/** Favourite kinds the list shows when it asks for type 0: articles, posts, check results. */
	private static final List<String> FAVORITE_TYPES = Arrays.asList("2", "3", "5");
	/** Request fields that are not data. */
	private static final List<String> ENVELOPE = Arrays.asList("token", "deviceType", "interfaceVersion");

	private ProfilePaths() {
	}

	static void register(Backend b) {
		b.on("/user/update", true, ProfilePaths::updateBaby);
		b.on("/staffrelation/modifyRelation", true, c -> {
			relation(c).addProperty("relation", c.str("relation"));
			c.msg = "修改成功";
			return new JsonObject();
		});
		b.on("/staffrelation/releaseRelation", true, c -> {
			c.store.table("relations").remove(relation(c));
			c.msg = "解除关联成功";
			return new JsonObject();
		});
		b.on("/staffinfo/query", true, ProfilePaths::favorites);
		b.on("/staffinfo/insert", true, ProfilePaths::addFavorite);
		b.on("/staffinfo/delete", true, c -> {
			if (!removeFavorites(c, "id", c.str("id"))) {
				throw new Refusal(1, "收藏不存在");
			}
			c.msg = "删除成功";
			return new JsonObject();
		});
		b.on("/staffinfo/deleteFile", true, c -> {
			removeFavorites(c, "name", c.str("name"));
			c.msg = "删除成功";
			return new JsonObject();
		});
		b.on("/bbstopic/query", true, ProfilePaths::myTopics);
		b.on("/bbstopic/bussback", true, c -> {
			JsonObject row = c.body.deepCopy();
			for (String key : ENVELOPE) {
				row.remove(key);
			}
			row.addProperty("id", c.store.newId());
			row.addProperty("staffId", c.me());
			row.addProperty("createDate", now());
			c.store.table("feedbacks").add(row);
			c.msg = "提交成功";
			return new JsonObject();
		});
		b.on("/systemUtil/updateMessage2_0", true, ProfilePaths::updateMessages);
		b.on("/message/outFeedback", true, c -> {
			JsonObject row = new JsonObject();
			row.addProperty("id", c.store.newId());
			row.addProperty("staffId", c.me());
			row.addProperty("objectId", c.str("objectId"));
			row.addProperty("times", c.str("times"));
			row.addProperty("createDate", now());
			c.store.table("outFeedbacks").add(row);
			c.msg = "提交成功";
			return new JsonObject();
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A baby by id: every field sent is stored (id and version aside) and the version goes up by one. */
	private static JsonElement updateBaby(Call c) throws Refusal {
		JsonObject baby = c.store.first("babies", "id", c.str("id"));
		if (baby == null) {
			throw new Refusal(1, "宝宝不存在");
		}
		for (Map.Entry<String, JsonElement> f : c.body.entrySet()) {
			if (!ENVELOPE.contains(f.getKey()) && !f.getKey().equals("id") && !f.getKey().equals("version")) {
				baby.add(f.getKey(), f.getValue());
			}
		}
		int version;
		try {
			version = Integer.parseInt(str(baby, "version"));
		} catch (NumberFormatException e) {
			version = 0;
		}
		baby.addProperty("version", String.valueOf(version + 1));
		c.msg = "修改成功";
		return new JsonObject();
	}

	/** The caller's link to the baby relationId. */
	private static JsonObject relation(Call c) throws Refusal {
		for (JsonObject r : c.store.where("relations", "staffId", c.me())) {
			if (str(r, "userId").equals(c.str("relationId"))) {
				return r;
			}
		}
		throw new Refusal(1, "未关联该宝宝");
	}

	/**
	 * The caller's favourites of one type (0: all favourite kinds), filtered by conText, name and objectId
	 * when sent; newest first, paged. A post favourite carries its topic (or "" when it is gone).
	 */
	private static JsonElement favorites(Call c) {
		String type = c.str("type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : c.store.where("favorites", "staffId", c.me())) {
			if ((type.equals("0") ? FAVORITE_TYPES.contains(str(f, "type")) : str(f, "type").equals(type))
					&& same(c, f, "conText") && same(c, f, "name") && same(c, f, "objectId")) {
				rows.add(f);
			}
		}
		Collections.sort(rows, (x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject f : c.page(rows)) {
			JsonObject o = f.deepCopy();
			if (str(f, "type").equals("3")) {
				JsonObject topic = c.store.first("bbsTopics", "id", str(f, "objectId"));
				if (topic == null) {
					o.addProperty("topic", "");
				} else {
					o.add("topic", topic);
				}
			}
			out.add(o);
		}
		return Store.dataOf(out);
	}

	private static boolean same(Call c, JsonObject row, String key) {
		return c.str(key).isEmpty() || str(row, key).equals(c.str(key));
	}

	/** A favourite (or a share record, types 97-99) of the caller; answers its new id. */
	private static JsonElement addFavorite(Call c) {
		JsonObject row = new JsonObject();
		String id = c.store.newId();
		row.addProperty("id", id);
		row.addProperty("staffId", c.me());
		row.addProperty("type", c.str("type"));
		row.addProperty("name", c.str("name"));
		row.addProperty("conText", c.str("conText"));
		row.addProperty("objectId", c.str("objectId"));
		row.addProperty("imageurl", c.str("imageurl"));
		row.addProperty("times", "1");
		row.addProperty("createDate", now());
		row.addProperty("version", "1");
		row.addProperty("tdict", "");
		row.addProperty("article", "");
		c.store.table("favorites").add(row);
		c.msg = "收藏成功";
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		return data;
	}

	/** Removes the caller's favourites whose field equals value; false when there was none. */
	private static boolean removeFavorites(Call c, String field, String value) {
		boolean removed = false;
		for (Iterator<JsonObject> it = c.store.table("favorites").iterator(); it.hasNext();) {
			JsonObject f = it.next();
			if (str(f, "staffId").equals(c.me()) && !value.isEmpty() && str(f, field).equals(value)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/** Topics of a user (userId, else the caller) whose topicType is in the comma list; newest first. */
	private static JsonElement myTopics(Call c) {
		String userId = c.str("userId").isEmpty() ? c.me() : c.str("userId");
		List<String> types = Arrays.asList(c.str("topicType").split(","));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : c.store.where("bbsTopics", "userId", userId)) {
			if ((c.str("topicType").isEmpty() || types.contains(str(t, "topicType"))) && !"true".equals(str(t, "isRemove"))) {
				rows.add(t);
			}
		}
		Collections.sort(rows, (x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
		return Store.dataOf(c.page(rows));
	}

	/**
	 * {"data":[{"&lt;id&gt;":{"isRead":true}} or {"&lt;id&gt;":{"isRemove":true}}, ...]}: sets the flags on the
	 * caller's messages; answers {"data":[the ids applied]}.
	 */
	private static JsonElement updateMessages(Call c) {
		JsonArray applied = new JsonArray();
		JsonElement items = c.body.get("data");
		if (items != null && items.isJsonArray()) {
			for (JsonElement e : items.getAsJsonArray()) {
				for (Map.Entry<String, JsonElement> item : e.getAsJsonObject().entrySet()) {
					for (JsonObject m : c.store.where("messages", "staffId", c.me())) {
						if (str(m, "id").equals(item.getKey()) && item.getValue().isJsonObject()) {
							for (Map.Entry<String, JsonElement> flag : item.getValue().getAsJsonObject().entrySet()) {
								m.add(flag.getKey(), flag.getValue());
							}
							applied.add(item.getKey());
						}
					}
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("data", applied);
		return data;
	}
}
