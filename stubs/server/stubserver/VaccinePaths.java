package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of the vaccine table, vaccine information and the school-entry certificate check. A child's
 * programme is the schedule (table vaccinePlan, due at birth + months) against its records (table
 * inoculations); the check's result is a PDF built from it and served on the file port.
 */
final class VaccinePaths {

	/** errorCode whose msg SchoolCheckActivity shows as HTML (the check did not pass). */
	static final int CHECK_FAILED = -99;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private VaccinePaths() {
	}

	static void register(Backend b) {
		b.on("/vaccineProgram/vaccineProgramByChild", true, VaccinePaths::programByChild);
		b.on("/inoculation/checkInoculationBefore", true, VaccinePaths::checkBefore);
		b.on("/inoculation/checkInoculation", true, VaccinePaths::check);
		b.on("/region/queryLastValldrecrod", true, VaccinePaths::lastRegion);
		b.on("/region/queryList", true, c -> cities(c.store, "1".equals(c.str("isBeijing")) ? "110000" : ""));
		b.on("/region/query", true, VaccinePaths::regions);
		b.on("/company/querySchool", true, VaccinePaths::schools);
		b.on("/staffinfo/insert", true, VaccinePaths::addFavorite);
		b.on("/staffinfo/deleteFile", true, VaccinePaths::deleteFile);
	}

	/** childId (a baby of the caller), or birthdate for a baby without a record: {data:[dose...], isNotShow, p_msg}. */
	private static JsonElement programByChild(Call c) throws Refusal {
		String childId = c.str("childId");
		JsonObject baby = childId.isEmpty() ? null : babyOf(c, childId);
		String birth = baby != null ? str(baby, "birthDate") : c.str("birthdate");
		if (birth.length() < 10) {
			throw new Refusal(1, "请先填写宝宝生日");
		}
		JsonObject data = Store.dataOf(program(c.store, baby, birth));
		data.addProperty("isNotShow", false);
		data.addProperty("p_msg", "暂无接种记录");
		return data;
	}

	/** The caller's baby with this id; refused when the caller is not its parent. */
	static JsonObject babyOf(Call c, String childId) throws Refusal {
		for (JsonObject relation : c.store.where("relations", "staffId", c.me())) {
			if (str(relation, "userId").equals(childId)) {
				JsonObject baby = c.store.first("babies", "id", childId);
				if (baby != null) {
					return baby;
				}
			}
		}
		throw new Refusal(1, "未找到该宝宝的接种档案");
	}

	/** Every dose of the schedule for a child born on birth, in age order, done ("2") or not ("1"). */
	static List<JsonObject> program(Store store, JsonObject baby, String birth) {
		LocalDate born = LocalDate.parse(birth.substring(0, 10));
		List<JsonObject> plan = new ArrayList<JsonObject>(store.table("vaccinePlan"));
		plan.sort(Comparator.comparingInt((JsonObject p) -> p.get("months").getAsInt())
				.thenComparingInt(p -> p.get("id").getAsInt()));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : plan) {
			JsonObject row = p.deepCopy();
			row.addProperty("shoulddate", born.plusMonths(p.get("months").getAsInt()) + " 00:00:00");
			row.addProperty("birthdate", birth);
			JsonObject done = null;
			if (baby != null) {
				row.addProperty("childId", str(baby, "id"));
				row.addProperty("username", str(baby, "name"));
				row.addProperty("cardno", str(baby, "code"));
				for (JsonObject inoc : store.where("inoculations", "childId", str(baby, "id"))) {
					if (str(inoc, "planId").equals(str(p, "id"))) {
						done = inoc;
					}
				}
			}
			row.addProperty("shouldinoc", done == null ? "1" : "2");
			row.addProperty("inocdate", done == null ? "" : str(done, "inocdate"));
			row.addProperty("companyname", done == null ? "" : str(done, "companyname"));
			row.addProperty("batchno", done == null ? "" : str(done, "batchno"));
			rows.add(row);
		}
		return rows;
	}

	/** Required doses already due but not given that the entrance checks (入园 to 3 years, 入学 to 6). */
	private static List<JsonObject> missing(Store store, JsonObject baby, String entrance) {
		int upTo = "1".equals(entrance) ? 36 : "2".equals(entrance) ? 72 : Integer.MAX_VALUE;
		String today = LocalDate.now().toString();
		List<JsonObject> missing = new ArrayList<JsonObject>();
		for (JsonObject dose : program(store, baby, str(baby, "birthDate"))) {
			if ("必种".equals(str(dose, "choose")) && "1".equals(str(dose, "shouldinoc"))
					&& dose.get("months").getAsInt() <= upTo && str(dose, "shoulddate").compareTo(today) <= 0) {
				missing.add(dose);
			}
		}
		return missing;
	}

	/**
	 * userId, entrance: refused with CHECK_FAILED and an HTML list (escaped as the app decodes it) when
	 * doses are missing; else {data: "{parentName, address, parentPhone}"} from the child's record.
	 */
	private static JsonElement checkBefore(Call c) throws Refusal {
		JsonObject baby = babyOf(c, c.str("userId"));
		List<JsonObject> missing = missing(c.store, baby, c.str("entrance"));
		if (!missing.isEmpty()) {
			StringBuilder html = new StringBuilder("<p>" + str(baby, "name") + "还有以下疫苗未按时接种：</p>");
			for (JsonObject dose : missing) {
				html.append("<p>").append(str(dose, "namecn")).append(" 第").append(str(dose, "no")).append("剂</p>");
			}
			html.append("<p>请先补种后再查验。</p>");
			throw new Refusal(CHECK_FAILED, html.toString().replace("<", "&amp;lt;").replace(">", "&amp;gt;"));
		}
		JsonObject parent = new JsonObject();
		parent.addProperty("parentName", str(baby, "parentName"));
		parent.addProperty("address", str(baby, "addr"));
		parent.addProperty("parentPhone", str(baby, "parentPhone"));
		JsonObject data = new JsonObject();
		data.addProperty("data", Backend.GSON.toJson(parent));
		return data;
	}

	/**
	 * userId, entrance, schoolId/schoolName, parent details: keeps the parent details on the child's
	 * record, stores the check and its result PDF, and answers the PDF's file name {name}.
	 */
	private static JsonElement check(Call c) throws Refusal {
		JsonObject baby = babyOf(c, c.str("userId"));
		for (String[] f : new String[][] { { "parentName", "parentName" }, { "parentPhone", "parentPhone" }, { "addr", "address" } }) {
			if (!c.str(f[1]).isEmpty()) {
				baby.addProperty(f[0], c.str(f[1]));
			}
		}
		String entrance = c.str("entrance");
		JsonObject school = c.store.first("schools", "id", c.str("schoolId"));
		String purpose = "1".equals(entrance) ? "入园" : "2".equals(entrance) ? "入学" : "出国";
		List<JsonObject> missing = missing(c.store, baby, entrance);

		List<String> lines = new ArrayList<String>();
		lines.add("预防接种证查验结果");
		lines.add("儿童姓名：" + str(baby, "name") + "    出生日期：" + str(baby, "birthDate").substring(0, 10));
		lines.add("查验目的：" + purpose + (c.str("schoolName").isEmpty() ? "" : "    学校：" + c.str("schoolName")));
		lines.add("家长：" + str(baby, "parentName") + "    电话：" + str(baby, "parentPhone"));
		lines.add("住址：" + str(baby, "addr"));
		lines.add("");
		for (JsonObject dose : program(c.store, baby, str(baby, "birthDate"))) {
			lines.add(str(dose, "namecn") + " 第" + str(dose, "no") + "剂  " + str(dose, "minage") + "  "
					+ ("2".equals(str(dose, "shouldinoc")) ? "已接种 " + str(dose, "inocdate").substring(0, 10) : "未接种"));
		}
		lines.add("");
		lines.add("查验结论：" + (missing.isEmpty() ? "接种完整" : "需补种" + missing.size() + "剂次"));
		lines.add("查验日期：" + LocalDate.now());

		String id = c.store.newId();
		String name = id + ".pdf";
		c.store.files.put(name, pdf(lines));
		JsonObject record = new JsonObject();
		record.addProperty("id", id);
		record.addProperty("staffId", c.me());
		record.addProperty("userId", str(baby, "id"));
		record.addProperty("entrance", entrance);
		record.addProperty("schoolId", c.str("schoolId"));
		record.addProperty("schoolName", c.str("schoolName"));
		record.addProperty("regionId", school == null ? "" : str(school, "regionId"));
		record.addProperty("name", name);
		record.addProperty("createDate", LocalDateTime.now().format(TIME));
		c.store.table("schoolChecks").add(record);
		JsonObject data = new JsonObject();
		data.addProperty("name", name);
		return data;
	}

	/** userId: the city of the child's last checked school (else of its own record), with its districts. */
	private static JsonElement lastRegion(Call c) throws Refusal {
		JsonObject baby = babyOf(c, c.str("userId"));
		String regionId = str(baby, "regionId");
		for (JsonObject check : c.store.where("schoolChecks", "userId", str(baby, "id"))) {
			if (!str(check, "regionId").isEmpty()) {
				regionId = str(check, "regionId");
			}
		}
		JsonObject district = c.store.first("regions", "id", regionId);
		if (district == null) {
			throw new Refusal(1, "暂无查验区域记录，请选择城市");
		}
		return cityList(c.store, Collections.singletonList(c.store.first("regions", "id", str(district, "parentId"))));
	}

	/** {regionlist:[{cityId, cityName, regions:[{id, name, comments (the label)}]}]} of every city (level 2), or of one province's. */
	private static JsonElement cities(Store store, String provinceId) {
		List<JsonObject> cities = new ArrayList<JsonObject>();
		for (JsonObject city : store.where("regions", "levels", "2")) {
			if (provinceId.isEmpty() || str(city, "parentId").equals(provinceId)) {
				cities.add(city);
			}
		}
		return cityList(store, cities);
	}

	private static JsonObject cityList(Store store, List<JsonObject> cities) {
		JsonArray list = new JsonArray();
		for (JsonObject city : cities) {
			JsonArray regions = new JsonArray();
			for (JsonObject district : store.where("regions", "parentId", str(city, "id"))) {
				JsonObject r = new JsonObject();
				r.addProperty("id", str(district, "id"));
				r.addProperty("name", str(district, "name"));
				r.addProperty("comments", str(district, "name"));
				regions.add(r);
			}
			JsonObject o = new JsonObject();
			o.addProperty("cityId", str(city, "id"));
			o.addProperty("cityName", str(city, "name"));
			o.add("regions", regions);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("regionlist", list);
		return data;
	}

	/** id (one region), parentId (its children) or levels (one level): {data:[region + isLeaf]}. */
	private static JsonElement regions(Call c) {
		String key = !c.str("id").isEmpty() ? "id" : !c.str("parentId").isEmpty() ? "parentId" : "levels";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject region : c.store.where("regions", key, c.str(key))) {
			JsonObject r = region.deepCopy();
			r.add("isLeaf", region.get("isLast"));
			rows.add(r);
		}
		return Store.dataOf(rows);
	}

	/** regionId and character (6 kindergarten, 1 primary, 3 middle school): {data:[school]}. */
	private static JsonElement schools(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject school : c.store.where("schools", "regionId", c.str("regionId"))) {
			if (str(school, "character").equals(c.str("character"))) {
				rows.add(school);
			}
		}
		return Store.dataOf(rows);
	}

	/** A favourite of the caller (type, name, conText, objectId, imageurl): answers its {id}. */
	private static JsonElement addFavorite(Call c) {
		JsonObject row = new JsonObject();
		String id = c.store.newId();
		row.addProperty("id", id);
		row.addProperty("staffId", c.me());
		row.addProperty("type", c.str("type"));
		for (String f : new String[] { "name", "conText", "objectId", "imageurl" }) {
			row.addProperty(f, c.str(f));
		}
		// FavoriteUtil passes names through delUrlPrameterSafe, which turns a bare file name into
		// null://null<name>; the file is its path.
		row.addProperty("name", c.str("name").replaceFirst("^null://null", ""));
		row.addProperty("times", "0");
		row.addProperty("createDate", LocalDateTime.now().format(TIME));
		row.addProperty("version", "1");
		row.addProperty("tdict", "");
		row.addProperty("article", "");
		c.store.table("favorites").add(row);
		c.msg = "收藏成功";
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		return data;
	}

	/** name: drops the caller's favourites of that file and the stored file itself. */
	private static JsonElement deleteFile(Call c) {
		String name = c.str("name");
		for (Iterator<JsonObject> it = c.store.table("favorites").iterator(); it.hasNext();) {
			JsonObject row = it.next();
			if (str(row, "staffId").equals(c.me()) && str(row, "name").equals(name)) {
				it.remove();
			}
		}
		c.store.files.remove(name);
		return new JsonObject();
	}

	/** A one-page PDF of the lines, in the reader's built-in Chinese font (STSong-Light, UCS-2 codes). */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 20 TL 50 790 Td\n");
		for (String line : lines) {
			text.append('<');
			for (char ch : line.toCharArray()) {
				text.append(String.format("%04X", (int) ch));
			}
			text.append("> Tj T*\n");
		}
		text.append("ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 7 0 R >>",
				"<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [5 0 R] >>",
				"<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
						+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 6 0 R >>",
				"<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
						+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(out, String.format("%010d 00000 n \n", offset));
		}
		write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
		out.write(bytes, 0, bytes.length);
	}
}
