package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of clinic staff: doctor certification, child cases, vaccination entry, surveys, cold chain.
 */
final class StaffPaths {

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final List<String> NOT_DATA = Arrays.asList("id", "version", "token", "deviceType", "interfaceVersion");
	private static final String[] AUDIT_FIELDS = { "companyid", "companyname", "name", "mobile", "departmentname", "identity" };

	private StaffPaths() {
	}

	static void register(Backend b) {
		stampReadings(b.store);
		// 医生认证
		b.on("/doctorAudit/insert", true, StaffPaths::insertAudit);
		b.on("/doctorAudit/update", true, StaffPaths::updateAudit);
		b.on("/doctorAudit/queryHospitalDepartment", true, c -> Store.dataOf(c.store.table("departments")));
		b.on("/company/queryCompanyForRegion", true,
				c -> Store.dataOf(c.store.where("companies", "regionId", c.str("regionId"))));
		// 个案查询、建卡
		b.on("/user/queryUserEx", true, StaffPaths::findChildren);
		b.on("/user/insert", true, StaffPaths::insertChild);
		b.on("/user/update", true, StaffPaths::updateChild);
		b.on("/vaccineProgram/queryVaccreProgram", true, StaffPaths::childProgram);
		// 接种登记
		b.on("/vaccine/queryVaccineEx", true, StaffPaths::breeds);
		b.on("/vaccIn/queryInventory", true, c -> Store.dataOf(inStock(Store.matching(c.store.table("vaccInventory"), c.body))));
		b.on("/vaccBatch/queryBatchPrice", true, StaffPaths::batchPrices);
		b.on("/inoculation/insertInocEx", true, StaffPaths::insertInoculation);
		// 入户调查
		b.on("/inquireInfo/queryInquiryInocSample", true, StaffPaths::surveySample);
		b.on("/inquireInfo/insert", true, StaffPaths::insertSurvey);
		b.on("/inquireInfo/query", true, StaffPaths::surveys);
		b.on("/inquireInfo/downInquiryForm", true, StaffPaths::surveyForm);
		// 冷链
		b.on("/platform/queryColeEquipent", true, StaffPaths::coldPoints);
		b.on("/platform/queryColdMonitor", true, c -> Store.dataOf(readings(c)));
		b.on("/platform/queryColdMonitorMaxMin", true, StaffPaths::readingsMaxMin);
	}

	/** The seed dates each cold-chain reading minutesAgo, as the monitor's feed up to now: createdate. */
	private static void stampReadings(Store store) {
		LocalDateTime now = LocalDateTime.now();
		for (JsonObject r : store.table("coldMonitor")) {
			if (r.has("minutesAgo")) {
				r.addProperty("createdate", now.minusMinutes(r.remove("minutesAgo").getAsLong()).format(STAMP));
			}
		}
	}

	/** A new audit of the caller, pending ("1"); one per account. */
	private static JsonElement insertAudit(Call c) throws Refusal {
		if (!c.store.where("doctorAudits", "staffId", c.me()).isEmpty()) {
			throw new Refusal(1, "您已提交过认证申请");
		}
		JsonObject audit = new JsonObject();
		audit.addProperty("id", c.store.newId());
		audit.addProperty("staffId", c.me());
		fillAudit(c, audit);
		c.store.table("doctorAudits").add(audit);
		c.msg = "提交成功";
		return audit;
	}

	/** id of the caller's audit: resubmitted with the new fields, pending again. */
	private static JsonElement updateAudit(Call c) throws Refusal {
		JsonObject audit = null;
		for (JsonObject a : c.store.where("doctorAudits", "staffId", c.me())) {
			if (str(a, "id").equals(c.str("id"))) {
				audit = a;
			}
		}
		if (audit == null) {
			throw new Refusal(1, "认证记录不存在");
		}
		fillAudit(c, audit);
		c.msg = "提交成功";
		return audit;
	}

	private static void fillAudit(Call c, JsonObject audit) throws Refusal {
		for (String f : AUDIT_FIELDS) {
			if (c.str(f).isEmpty()) {
				throw new Refusal(1, "认证信息不完整");
			}
		}
		if (!c.str("mobile").matches("1\\d{10}")) {
			throw new Refusal(1, "手机号码格式不正确");
		}
		for (String f : AUDIT_FIELDS) {
			audit.addProperty(f, c.str(f));
		}
		audit.addProperty("auditstatus", "1");
		audit.addProperty("reason", "");
	}

	/** id, else parentId, else levels: {data:[region]}, each with isLeaf as the pickers read it. */
	/**
	 * Children of the register born on birthdate (or birthDate): by userKey (child's or parent's
	 * name, card, barcode or phone), or by name and gender.
	 */
	private static JsonElement findChildren(Call c) {
		String birth = c.str("birthdate").isEmpty() ? c.str("birthDate") : c.str("birthdate");
		String key = c.str("userKey");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject child : c.store.table("babies")) {
			boolean match = key.isEmpty()
					? str(child, "name").equals(c.str("name")) && str(child, "gender").equals(c.str("gender"))
					: Arrays.asList(str(child, "name"), str(child, "fatherName"), str(child, "motherName"),
							str(child, "parentName"), str(child, "code"), str(child, "barCode"), str(child, "parentPhone"))
							.contains(key);
			if (match && !birth.isEmpty() && str(child, "birthDate").startsWith(birth)) {
				found.add(child);
			}
		}
		return Store.dataOf(found);
	}

	/**
	 * A new card in the register, managed by manaCompanyId, with its card number; defaultVacc "1"
	 * (卡介苗) and "2" (乙肝 first dose) are recorded as given on the birth date.
	 */
	private static JsonElement insertChild(Call c) throws Refusal {
		if (c.str("name").isEmpty() || c.str("birthDate").isEmpty()) {
			throw new Refusal(1, "请填写儿童姓名和出生日期");
		}
		String birth = dayStamp(c.str("birthDate"));
		for (JsonObject other : c.store.table("babies")) {
			if (str(other, "name").equals(c.str("name")) && str(other, "birthDate").equals(birth)
					&& str(other, "gender").equals(c.str("gender")) && str(other, "parentPhone").equals(c.str("parentPhone"))) {
				throw new Refusal(1, "该儿童已建卡");
			}
		}
		JsonObject company = c.store.first("companies", "id", c.str("manaCompanyId"));
		String regionId = company == null ? "0" : str(company, "regionId");
		String id = c.store.newId();
		JsonObject child = new JsonObject();
		child.addProperty("id", id);
		for (Map.Entry<String, JsonElement> f : c.body.entrySet()) {
			if (!NOT_DATA.contains(f.getKey()) && !f.getKey().equals("defaultVacc")) {
				child.add(f.getKey(), f.getValue());
			}
		}
		child.addProperty("birthDate", birth);
		child.addProperty("motherName", c.str("parentName"));
		child.addProperty("companyId", c.str("manaCompanyId"));
		child.addProperty("regionId", regionId);
		child.addProperty("code", regionId + birth.substring(0, 4) + id);
		child.addProperty("version", "1");
		c.store.table("babies").add(child);
		for (String v : c.str("defaultVacc").split(",")) {
			JsonObject plan = planDose(c.store, "1".equals(v) ? "0201" : "2".equals(v) ? "0101" : "", "1");
			if (plan != null) {
				JsonObject inoc = new JsonObject();
				inoc.addProperty("namecn", str(plan, "namecn"));
				inoc.addProperty("companyname", c.str("manaCompany"));
				inoc.addProperty("inocComapnyName", c.str("manaCompany"));
				addInoculation(c, child, plan, birth, inoc);
			}
		}
		c.msg = "保存成功";
		return child;
	}

	/** id and version (refused when another save came first), then the fields to change: the child, version raised. */
	private static JsonElement updateChild(Call c) throws Refusal {
		JsonObject child = c.store.first("babies", "id", c.str("id"));
		if (child == null) {
			throw new Refusal(1, "儿童档案不存在");
		}
		if (!str(child, "version").equals(c.str("version"))) {
			throw new Refusal(1, "档案已被修改，请重新查询");
		}
		for (Map.Entry<String, JsonElement> f : c.body.entrySet()) {
			if (!NOT_DATA.contains(f.getKey())) {
				child.add(f.getKey(), f.getValue());
			}
		}
		if (c.body.has("birthDate")) {
			child.addProperty("birthDate", dayStamp(c.str("birthDate")));
		}
		if (c.body.has("manaCompanyId")) {
			child.addProperty("companyId", c.str("manaCompanyId"));
		}
		child.addProperty("version", String.valueOf(Integer.parseInt(str(child, "version")) + 1));
		return child;
	}

	/** userId: {vaccinfo: doses not given yet, programinfo: every dose, given ones ("2") with their record}. */
	private static JsonElement childProgram(Call c) throws Refusal {
		JsonObject child = c.store.first("babies", "id", c.str("userId"));
		if (child == null) {
			throw new Refusal(1, "儿童档案不存在");
		}
		JsonArray notGiven = new JsonArray();
		JsonArray all = new JsonArray();
		for (JsonObject dose : doses(c.store, child)) {
			all.add(dose);
			if ("1".equals(str(dose, "shouldinoc"))) {
				notGiven.add(dose);
			}
		}
		JsonObject data = new JsonObject();
		data.add("vaccinfo", notGiven);
		data.add("programinfo", all);
		return data;
	}

	/** The schedule (vaccinePlan by age) for the child; a dose's id is its vaccine (parentid as a number). */
	private static List<JsonObject> doses(Store store, JsonObject child) {
		LocalDate born = LocalDate.parse(str(child, "birthDate").substring(0, 10));
		List<JsonObject> plan = new ArrayList<JsonObject>(store.table("vaccinePlan"));
		plan.sort(Comparator.comparingInt((JsonObject p) -> p.get("months").getAsInt())
				.thenComparingInt(p -> p.get("id").getAsInt()));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : plan) {
			JsonObject dose = new JsonObject();
			dose.addProperty("id", Integer.parseInt(str(p, "parentid")));
			for (String f : new String[] { "parentid", "no", "namecn", "vaccname", "minage", "choose", "totalno" }) {
				dose.addProperty(f, str(p, f));
			}
			dose.addProperty("shoulddate", born.plusMonths(p.get("months").getAsInt()) + " 00:00:00");
			dose.addProperty("birthdate", str(child, "birthDate"));
			dose.addProperty("childId", str(child, "id"));
			dose.addProperty("username", str(child, "name"));
			dose.addProperty("cardno", str(child, "code"));
			JsonObject done = inoculation(store, str(child, "id"), str(p, "id"));
			dose.addProperty("shouldinoc", done == null ? "1" : "2");
			dose.addProperty("inocdate", done == null ? "" : str(done, "inocdate"));
			if (done != null) {
				for (String f : new String[] { "namecn", "batchno", "companyname", "inocComapnyName", "vaccCompanyName",
						"speccapacity", "docname" }) {
					if (done.has(f)) {
						dose.addProperty(f, str(done, f));
					}
				}
			}
			rows.add(dose);
		}
		return rows;
	}

	private static JsonObject planDose(Store store, String parentid, String no) {
		for (JsonObject p : store.where("vaccinePlan", "parentid", parentid)) {
			if (str(p, "no").equals(no)) {
				return p;
			}
		}
		return null;
	}

	private static JsonObject inoculation(Store store, String childId, String planId) {
		for (JsonObject inoc : store.where("inoculations", "childId", childId)) {
			if (str(inoc, "planId").equals(planId)) {
				return inoc;
			}
		}
		return null;
	}

	private static void addInoculation(Call c, JsonObject child, JsonObject plan, String date, JsonObject inoc) {
		inoc.addProperty("id", c.store.newId());
		inoc.addProperty("childId", str(child, "id"));
		inoc.addProperty("planId", plan.get("id").getAsInt());
		inoc.addProperty("inocdate", date);
		inoc.addProperty("staffId", c.me());
		inoc.addProperty("docname", str(c.account.getAsJsonObject("userInfo"), "userName"));
		c.store.table("inoculations").add(inoc);
	}

	/** id (a vaccine), companyId, type "1" (registration: only breeds in stock there) or "2": {data:[breed]}. */
	private static JsonElement breeds(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject breed : c.store.table("vaccineBreeds")) {
			if (String.valueOf(Integer.parseInt(str(breed, "parentid"))).equals(c.str("id"))) {
				JsonObject filter = new JsonObject();
				filter.addProperty("vaccineId", str(breed, "id"));
				filter.addProperty("LocalCompanyId", c.str("companyId"));
				if (!"1".equals(c.str("type")) || !inStock(Store.matching(c.store.table("vaccInventory"), filter)).isEmpty()) {
					rows.add(breed);
				}
			}
		}
		return Store.dataOf(rows);
	}

	private static List<JsonObject> inStock(List<JsonObject> batches) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject batch : batches) {
			if (batch.get("count").getAsInt() > 0 && "1".equals(str(batch, "inventoryStatus"))
					&& "2".equals(str(batch, "isOverdue"))) {
				rows.add(batch);
			}
		}
		return rows;
	}

	/** vaccineId (a breed): every batch of it with its maker and price, once per batch number. */
	private static JsonElement batchPrices(Call c) {
		Map<String, JsonObject> batches = new LinkedHashMap<String, JsonObject>();
		for (JsonObject batch : c.store.where("vaccInventory", "vaccineId", c.str("vaccineId"))) {
			if (!batches.containsKey(str(batch, "batchNo"))) {
				batches.put(str(batch, "batchNo"), batch);
			}
		}
		return Store.dataOf(new ArrayList<JsonObject>(batches.values()));
	}

	/**
	 * One dose given to userId: vaccineId (a breed) and no name the dose, refused when it is already
	 * recorded; with vaccPriceId (registered on the day) the batch leaves companyId's stock.
	 */
	private static JsonElement insertInoculation(Call c) throws Refusal {
		JsonObject child = c.store.first("babies", "id", c.str("userId"));
		JsonObject breed = c.store.first("vaccineBreeds", "id", c.str("vaccineId"));
		JsonObject plan = breed == null ? null : planDose(c.store, str(breed, "parentid"), c.str("no"));
		if (child == null || plan == null) {
			throw new Refusal(1, "接种信息不完整");
		}
		if (inoculation(c.store, str(child, "id"), str(plan, "id")) != null) {
			throw new Refusal(1, "该剂次已有接种记录");
		}
		if (!c.str("vaccPriceId").isEmpty()) {
			for (JsonObject batch : c.store.where("vaccInventory", "LocalCompanyId", c.str("companyId"))) {
				if (str(batch, "batchNo").equals(c.str("batchNo")) && batch.get("count").getAsInt() > 0) {
					batch.addProperty("count", batch.get("count").getAsInt() - 1);
				}
			}
		}
		JsonObject inoc = new JsonObject();
		inoc.addProperty("namecn", c.str("namecn"));
		inoc.addProperty("batchno", c.str("batchNo"));
		inoc.addProperty("companyname", c.str("inocComapnyName"));
		inoc.addProperty("inocComapnyName", c.str("inocComapnyName"));
		inoc.addProperty("vaccCompanyName", c.str("vaccCompanyName"));
		inoc.addProperty("speccapacity", c.str("speccapacity"));
		addInoculation(c, child, plan, dayStamp(c.str("inocDate")), inoc);
		inoc.addProperty("docname", c.str("docName"));
		c.msg = "保存成功";
		return inoc;
	}

	/** userid: the survey's doses, each with the child's inoculation date and product if given. */
	private static JsonElement surveySample(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject s : c.store.table("inquirySamples")) {
			JsonObject plan = planDose(c.store, str(s, "parentid"), str(s, "no"));
			JsonObject done = plan == null ? null : inoculation(c.store, c.str("userid"), str(plan, "id"));
			JsonObject dose = new JsonObject();
			dose.addProperty("vaccineid", str(s, "parentid"));
			dose.addProperty("vaccinename", str(s, "vaccinename"));
			dose.addProperty("no", str(s, "no"));
			dose.addProperty("inocdate", done == null ? "" : str(done, "inocdate"));
			dose.addProperty("breedname", done == null ? "" : str(done, "namecn"));
			rows.add(dose);
		}
		return Store.dataOf(rows);
	}

	/** A household survey of the caller (username and birthdate needed), with its inquireinoclist: the survey. */
	private static JsonElement insertSurvey(Call c) throws Refusal {
		if (c.str("username").isEmpty() || c.str("birthdate").isEmpty()) {
			throw new Refusal(1, "请填写儿童姓名和出生日期");
		}
		JsonObject survey = new JsonObject();
		survey.addProperty("id", c.store.newId());
		for (Map.Entry<String, JsonElement> f : c.body.entrySet()) {
			if (!NOT_DATA.contains(f.getKey())) {
				survey.add(f.getKey(), f.getValue());
			}
		}
		survey.addProperty("staffid", c.me());
		if (c.str("createdate").isEmpty()) {
			survey.addProperty("createdate", LocalDate.now().toString());
		}
		c.store.table("inquiries").add(survey);
		c.msg = "保存成功";
		return survey;
	}

	/** The caller's surveys (or the one of id), ordered by createdate as orderBy says (desc unless "asc"), paged. */
	private static JsonElement surveys(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject s : c.store.where("inquiries", "staffid", c.me())) {
			if (c.str("id").isEmpty() || str(s, "id").equals(c.str("id"))) {
				rows.add(s);
			}
		}
		JsonElement order = c.body.get("orderBy");
		boolean asc = order != null && order.isJsonObject() && "asc".equals(str(order.getAsJsonObject(), "createdate"));
		Comparator<JsonObject> byDate = Comparator.comparing((JsonObject s) -> str(s, "createdate"))
				.thenComparingLong(s -> Long.parseLong(str(s, "id")));
		rows.sort(asc ? byDate : byDate.reversed());
		return Store.dataOf(c.page(rows));
	}

	/** id of one of the caller's surveys: its form as a PDF file. */
	private static JsonElement surveyForm(Call c) throws Refusal {
		for (JsonObject s : c.store.where("inquiries", "staffid", c.me())) {
			if (str(s, "id").equals(c.str("id"))) {
				c.file = FormPdf.of(formLines(s));
				return new JsonObject();
			}
		}
		throw new Refusal(1, "调查表不存在");
	}

	private static List<String> formLines(JsonObject s) {
		List<String> lines = new ArrayList<String>();
		lines.add("儿童预防接种入户调查表");
		String[][] fields = { { "儿童姓名", "username" }, { "出生日期", "birthdate" }, { "儿童编码", "usercode" },
				{ "家庭住址", "addr" }, { "城乡类型", "locationtypename" }, { "地形", "landtypename" },
				{ "与儿童关系", "relationname" }, { "父亲文化程度", "fathereducationname" },
				{ "母亲文化程度", "mothereducationname" }, { "民族", "nationname" }, { "户籍类型", "categoryname" },
				{ "居住时长", "livedurationname" }, { "免疫单位", "companyname" }, { "交通方式", "trafficname" },
				{ "获知途径", "infoname" }, { "预防接种证", "vacccertificatename" } };
		for (String[] f : fields) {
			lines.add(f[0] + "：" + str(s, f[1]));
		}
		lines.add("性别：" + ("1".equals(str(s, "gender")) ? "男" : "女"));
		lines.add("接种情况：");
		JsonElement list = s.get("inquireinoclist");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject d = e.getAsJsonObject();
				String given = str(d, "inocdate").isEmpty() ? "未接种 " + str(d, "notinocreasonname")
						: str(d, "inocdate") + " " + str(d, "breedname");
				lines.add(str(d, "vaccinename") + " 第" + str(d, "no") + "针：" + given);
			}
		}
		lines.add("调查人：" + str(s, "staffname") + "  调查日期：" + str(s, "createdate"));
		return lines;
	}

	/** companyId: each measuring point of the clinic's fridges, fridge by fridge, with its latest reading. */
	private static JsonElement coldPoints(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject point : c.store.where("coldPoints", "companyId", c.str("companyId"))) {
			JsonObject last = null;
			for (JsonObject r : c.store.where("coldMonitor", "checkid", str(point, "checkid"))) {
				if (last == null || str(r, "createdate").compareTo(str(last, "createdate")) > 0) {
					last = r;
				}
			}
			JsonObject row = point.deepCopy();
			row.addProperty("temperature", last == null ? "" : str(last, "temperature"));
			row.addProperty("createdate", last == null ? "" : str(last, "createdate"));
			rows.add(row);
		}
		rows.sort(Comparator.comparing((JsonObject p) -> str(p, "equipmentid")).thenComparing(p -> str(p, "checkid")));
		return Store.dataOf(rows);
	}

	/** equipmentId, checkId, startDate and endDate: the point's readings in that time, oldest first. */
	private static List<JsonObject> readings(Call c) {
		String from = stamp(c.str("startDate"));
		String to = stamp(c.str("endDate"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : c.store.where("coldMonitor", "checkid", c.str("checkId"))) {
			if (str(r, "equipmentid").equals(c.str("equipmentId")) && str(r, "createdate").compareTo(from) >= 0
					&& str(r, "createdate").compareTo(to) <= 0) {
				JsonObject row = new JsonObject();
				row.addProperty("createdate", str(r, "createdate"));
				row.addProperty("temperature", str(r, "temperature"));
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "createdate")));
		return rows;
	}

	/** As queryColdMonitor, with mode "day" (per hour) or "month" (per day): createdate, maxtemperature, mintemperature. */
	private static JsonElement readingsMaxMin(Call c) {
		boolean byDay = "month".equals(c.str("mode"));
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonObject r : readings(c)) {
			String key = byDay ? str(r, "createdate").substring(0, 10) : str(r, "createdate").substring(0, 13) + ":00:00";
			float t = Float.parseFloat(str(r, "temperature"));
			JsonObject g = groups.get(key);
			if (g == null) {
				g = new JsonObject();
				g.addProperty("createdate", key);
				g.addProperty("maxtemperature", str(r, "temperature"));
				g.addProperty("mintemperature", str(r, "temperature"));
				groups.put(key, g);
			} else if (t > Float.parseFloat(str(g, "maxtemperature"))) {
				g.addProperty("maxtemperature", str(r, "temperature"));
			} else if (t < Float.parseFloat(str(g, "mintemperature"))) {
				g.addProperty("mintemperature", str(r, "temperature"));
			}
		}
		return Store.dataOf(new ArrayList<JsonObject>(groups.values()));
	}

	/** "2024-01-10" or a full time, as the register keeps dates: "2024-01-10 00:00:00". */
	private static String dayStamp(String date) {
		return date.length() == 10 ? date + " 00:00:00" : date;
	}

	/** A time as the app writes it ("2025-06-5 9:30:00" too), in the stored form "2025-06-05 09:30:00". */
	private static String stamp(String time) {
		return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("uuuu-M-d H:m:s")).format(STAMP);
	}
}
