package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of the baby diary: entries (table babyRecords, one row per entry of a parent about a baby), their dates
 * by year and month, keyword search, and the offered backgrounds (table diaryBackgrounds).
 */
final class DiaryPaths {

	private DiaryPaths() {
	}

	static void register(Backend b) {
		storeBackgroundImages(b.store);
		b.on("/bbrecord/queryOfCurrStaff", true, DiaryPaths::query);
		b.on("/bbrecord/insert", true, DiaryPaths::insert);
		b.on("/bbrecord/delete", true, DiaryPaths::delete);
		b.on("/bbrecord/queryRecordDate", true, DiaryPaths::recordDates);
		b.on("/searchCenter/queryBySearchBabyRecord", true, DiaryPaths::search);
		b.on("/sysParam/getBackgroundImg", true, DiaryPaths::backgrounds);
	}

	/** The caller's entries, oldest first. */
	private static List<JsonObject> mine(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>(c.store.where("babyRecords", "staffid", c.me()));
		Collections.sort(rows, (x, y) -> str(x, "recoredate").compareTo(str(y, "recoredate")));
		return rows;
	}

	/**
	 * The caller's entries about babyid (when given) with recoredate in [from, to] (an empty bound is open), oldest
	 * first. A range open at its start is paged back from its end, so one entry asked for before a date is the
	 * latest one before it.
	 */
	private static JsonElement query(Call c) {
		JsonArray range = c.body.has("recoredate") && c.body.get("recoredate").isJsonArray()
				? c.body.getAsJsonArray("recoredate") : new JsonArray();
		String from = range.size() > 0 ? range.get(0).getAsString() : "";
		String to = range.size() > 1 ? range.get(1).getAsString() : "";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : mine(c)) {
			String date = str(r, "recoredate");
			if ((c.str("babyid").isEmpty() || c.str("babyid").equals(str(r, "babyid")))
					&& (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
				rows.add(r);
			}
		}
		boolean backwards = from.isEmpty() && !to.isEmpty();
		if (backwards) {
			Collections.reverse(rows);
		}
		List<JsonObject> page = new ArrayList<JsonObject>(c.page(rows));
		if (backwards) {
			Collections.reverse(page);
		}
		return Store.dataOf(page);
	}

	/** A new entry of the caller: babyid, title, content, weather, mood, backgroudimag, urlimages and its dates. */
	private static JsonElement insert(Call c) {
		JsonObject row = new JsonObject();
		row.addProperty("id", c.store.newId());
		row.addProperty("staffid", c.me());
		for (String key : new String[] { "babyid", "title", "content", "weather", "mood", "backgroudimag", "urlimages",
				"recoredate", "modiftdate", "createdate" }) {
			if (c.body.has(key)) {
				row.add(key, c.body.get(key));
			}
		}
		c.store.table("babyRecords").add(row);
		c.msg = "保存成功";
		return new JsonObject();
	}

	/** Deletes the caller's entry id; another's or an unknown one is refused. */
	private static JsonElement delete(Call c) throws Refusal {
		for (Iterator<JsonObject> it = c.store.table("babyRecords").iterator(); it.hasNext();) {
			JsonObject r = it.next();
			if (str(r, "id").equals(c.str("id")) && str(r, "staffid").equals(c.me())) {
				it.remove();
				c.msg = "删除成功";
				return new JsonObject();
			}
		}
		throw new Refusal(1, "日记不存在");
	}

	/** [{year, months:[{month, starttime, endtime}]}] of the caller's entries, newest first; times are days. */
	private static JsonElement recordDates(Call c) {
		TreeMap<String, TreeMap<String, YearMonth>> years = new TreeMap<String, TreeMap<String, YearMonth>>(
				Collections.reverseOrder());
		for (JsonObject r : mine(c)) {
			YearMonth ym = YearMonth.parse(str(r, "recoredate").substring(0, 7));
			String year = String.valueOf(ym.getYear());
			if (!years.containsKey(year)) {
				years.put(year, new TreeMap<String, YearMonth>(Collections.reverseOrder()));
			}
			years.get(year).put(String.format("%02d", ym.getMonthValue()), ym);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, TreeMap<String, YearMonth>> y : years.entrySet()) {
			JsonArray months = new JsonArray();
			for (Map.Entry<String, YearMonth> m : y.getValue().entrySet()) {
				JsonObject month = new JsonObject();
				month.addProperty("month", m.getKey());
				month.addProperty("starttime", m.getValue().atDay(1).toString());
				month.addProperty("endtime", m.getValue().atEndOfMonth().toString());
				months.add(month);
			}
			JsonObject row = new JsonObject();
			row.addProperty("year", y.getKey());
			row.add("months", months);
			rows.add(row);
		}
		return Store.dataOf(rows);
	}

	/** The caller's entries whose title or content holds searchwords, newest first, paged. */
	private static JsonElement search(Call c) {
		String words = c.str("searchwords").trim();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : mine(c)) {
			if (str(r, "title").contains(words) || str(r, "content").contains(words)) {
				rows.add(0, r);
			}
		}
		return Store.dataOf(c.page(rows));
	}

	/** {"data": the background setting}, whose paramMdesc is the JSON text of [{type: img|thumbnail, url}]. */
	private static JsonElement backgrounds(Call c) {
		List<JsonObject> params = c.store.table("diaryBackgrounds");
		JsonObject param = params.isEmpty() ? new JsonObject() : params.get(0).deepCopy();
		if (param.has("paramMdesc") && param.get("paramMdesc").isJsonArray()) {
			param.addProperty("paramMdesc", Backend.GSON.toJson(param.get("paramMdesc")));
		}
		JsonObject data = new JsonObject();
		data.add("data", param);
		return data;
	}

	/** Each offered background is a file on the file port: a plain picture of one colour. */
	private static void storeBackgroundImages(Store store) {
		int shade = 0;
		for (JsonObject param : store.table("diaryBackgrounds")) {
			for (JsonElement image : param.getAsJsonArray("paramMdesc")) {
				Color colour = Color.getHSBColor(0.1f * shade++, 0.3f, 1f);
				BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 32; x++) {
					for (int y = 0; y < 32; y++) {
						picture.setRGB(x, y, colour.getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				try {
					ImageIO.write(picture, "png", png);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				store.files.put(str(image.getAsJsonObject(), "url"), png.toByteArray());
			}
		}
	}
}
