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
 * Tables: relations (seed.json), favorites (added by /staffinfo/insert in VaccinePaths), bbsTopics, feedbacks,
 * outFeedbacks, messages. A baby's /user/update is StaffPaths', my posts' /bbstopic/query DoctorPaths'.
 */
final class ProfilePaths {

	/** Favourite kinds the list shows when it asks for type 0: articles, posts, check results. */
	private static final List<String> FAVORITE_TYPES = Arrays.asList("2", "3", "5");
	/** Request fields that are not data. */
	private static final List<String> ENVELOPE = Arrays.asList("token", "deviceType", "interfaceVersion");

	private ProfilePaths() {
	}

	static void register(Backend b) {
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
		b.on("/staffinfo/delete", true, c -> {
			if (!removeFavorite(c, c.str("id"))) {
				throw new Refusal(1, "收藏不存在");
			}
			c.msg = "删除成功";
			return new JsonObject();
		});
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

	/** Removes the caller's favourite of that id; false when there was none. */
	private static boolean removeFavorite(Call c, String id) {
		for (Iterator<JsonObject> it = c.store.table("favorites").iterator(); it.hasNext();) {
			JsonObject f = it.next();
			if (str(f, "staffId").equals(c.me()) && str(f, "id").equals(id)) {
				it.remove();
				return true;
			}
		}
		return false;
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
