package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of my babies, favourites, my posts, settings, feedback, messages and notices.
 * Tables: relations (seed.json), feedbacks, outFeedbacks, messages; seed-profile.json also seeds favorites and
 * bbsTopics, which other areas serve (/staffinfo/* in MiscPaths and VaccinePaths, /bbstopic/query in DoctorPaths,
 * a baby's /user/update in StaffPaths).
 */
final class ProfilePaths {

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
