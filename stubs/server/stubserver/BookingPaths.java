package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of reminders, vaccination sites, booking a slot and my appointments. A site is a row of
 * companies; it takes bookings when it has a schedule in workers (mods 1 every day, 2 the weekdays of
 * modTimeSubstitute with 7 for Sunday, 3 its days of the month; openTime its slots, capacity the places
 * of each). A booking (table bookings) takes a place of its slot while it is active; a cancel gives it
 * back. A baby's site is its vaccCompanyId, else its companyId. Its next vaccination is worked out from
 * its plan (VaccinePaths.program).
 */
final class BookingPaths {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] WEEKDAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/** Months ahead (after the current one) that a site's calendar shows. */
	private static final int MONTHS_AHEAD = 2;

	private BookingPaths() {
	}

	static void register(Backend b) {
		b.on("/vaccreServe/queryVaccreServeWarn", true, BookingPaths::warn);
		b.on("/company/queryCompanyForInoculation", true, BookingPaths::sitesNearBaby);
		b.on("/company/queryCompanyForRegion", true, BookingPaths::sitesOfRegion);
		b.on("/company/query", true, c -> {
			JsonObject company = c.store.first("companies", "id", c.str("id"));
			return Store.dataOf(company == null ? new ArrayList<JsonObject>() : Arrays.asList(site(c.store, company, null)));
		});
		b.on("/vaccreServe/setVaccCompany", true, BookingPaths::setSite);
		b.on("/systemUtil/getVaccreServeDate", true, BookingPaths::serveDates);
		b.on("/worker/queryCanBooking", true, BookingPaths::slotsOfDay);
		b.on("/vaccreServe/booking", true, BookingPaths::book);
		b.on("/vaccreServe/queryBooking", true, BookingPaths::bookingsOfCaller);
		b.on("/vaccreServe/cancelBooking", true, BookingPaths::cancel);
	}

	/**
	 * childId: the next vaccination as {p_ok, p_msg}. p_ok 0: required doses due today (p_msg "count");
	 * 2: overdue ones ("days since the first#count"); 1: the next ones ("days until#date#count");
	 * 3: none left.
	 */
	private static JsonElement warn(Call c) throws Refusal {
		LocalDate today = LocalDate.now();
		List<LocalDate> overdue = new ArrayList<LocalDate>();
		List<LocalDate> due = new ArrayList<LocalDate>();
		JsonObject baby = VaccinePaths.babyOf(c, c.str("childId"));
		for (JsonObject dose : VaccinePaths.program(c.store, baby, str(baby, "birthDate"))) {
			if ("必种".equals(str(dose, "choose")) && "1".equals(str(dose, "shouldinoc"))) {
				LocalDate date = LocalDate.parse(str(dose, "shoulddate").substring(0, 10));
				(date.isBefore(today) ? overdue : due).add(date);
			}
		}
		JsonObject data = new JsonObject();
		long dueToday = due.stream().filter(today::equals).count();
		if (dueToday > 0) {
			data.addProperty("p_ok", "0");
			data.addProperty("p_msg", String.valueOf(dueToday));
		} else if (!overdue.isEmpty()) {
			data.addProperty("p_ok", "2");
			data.addProperty("p_msg", ChronoUnit.DAYS.between(overdue.get(0), today) + "#" + overdue.size());
		} else if (!due.isEmpty()) {
			LocalDate next = due.get(0);
			data.addProperty("p_ok", "1");
			data.addProperty("p_msg", ChronoUnit.DAYS.between(today, next) + "#" + next + "#"
					+ due.stream().filter(next::equals).count());
		} else {
			data.addProperty("p_ok", "3");
			data.addProperty("p_msg", "");
		}
		return data;
	}

	private static String siteIdOf(JsonObject baby) {
		String id = str(baby, "vaccCompanyId");
		return id.isEmpty() ? str(baby, "companyId") : id;
	}

	/**
	 * A site (its company row) as the app reads it (VacLocationModel): open for booking when it has a schedule, flagged
	 * as the baby's own (hosflag), and "out of hospital" when it takes only its district's babies.
	 */
	private static JsonObject site(Store store, JsonObject company, JsonObject baby) {
		JsonObject worker = store.first("workers", "companyId", str(company, "id"));
		JsonObject s = company.deepCopy();
		s.addProperty("regionId", Long.parseLong(str(company, "regionId")));
		JsonObject region = store.first("regions", "id", str(company, "regionId"));
		s.addProperty("parentId", region == null ? "" : str(region, "parentId"));
		for (String f : new String[] { "addrs", "telePhone", "latitude", "longitude" }) {
			s.addProperty(f, str(company, f));
		}
		s.addProperty("isVaccreServe", worker != null);
		s.addProperty("hosflag", baby != null && siteIdOf(baby).equals(str(company, "id")) ? "1" : "0");
		boolean outside = baby != null && company.has("localOnly") && company.get("localOnly").getAsBoolean()
				&& !str(baby, "regionId").equals(str(company, "regionId"));
		s.addProperty("commets", outside ? "out of hospital" : "");
		s.addProperty("workerDatetime", worker == null ? "暂未开通预约" : hours(worker));
		return s;
	}

	/** "周一、周三 08:30-11:30" from a schedule. */
	private static String hours(JsonObject worker) {
		List<String> slots = slots(worker);
		String span = slots.isEmpty() ? "" : " " + slots.get(0).split("-")[0] + "-" + slots.get(slots.size() - 1).split("-")[1];
		int mods = worker.get("mods").getAsInt();
		if (mods == 1) {
			return "每天" + span;
		}
		List<String> days = new ArrayList<String>();
		for (String d : str(worker, "modTimeSubstitute").split(";")) {
			if (!d.trim().isEmpty()) {
				days.add(mods == 2 ? WEEKDAYS[Integer.parseInt(d.trim())] : "每月" + d.trim() + "日");
			}
		}
		return String.join("、", days) + span;
	}

	/**
	 * userId (a baby): {regionlist: the baby's city with its districts, data: {company: the sites of that
	 * city, the baby's own first}}.
	 */
	private static JsonElement sitesNearBaby(Call c) throws Refusal {
		JsonObject baby = VaccinePaths.babyOf(c, c.str("userId"));
		JsonObject district = c.store.first("regions", "id", str(baby, "regionId"));
		String cityId = district == null ? "" : str(district, "parentId");
		List<JsonObject> sites = new ArrayList<JsonObject>();
		for (JsonObject company : c.store.table("companies")) {
			JsonObject region = c.store.first("regions", "id", str(company, "regionId"));
			if (region != null && str(region, "parentId").equals(cityId)) {
				sites.add(site(c.store, company, baby));
			}
		}
		sites.sort(Comparator.comparing((JsonObject s) -> !"1".equals(str(s, "hosflag"))));
		JsonObject company = new JsonObject();
		company.add("company", Store.dataOf(sites).get("data"));
		JsonObject data = VaccinePaths.cityList(c.store, district == null ? new ArrayList<JsonObject>()
				: Arrays.asList(c.store.first("regions", "id", cityId)));
		data.add("data", company);
		return data;
	}

	/** regionId (a district, or a city for all its districts), babyId, paged: {data:[site]}. */
	private static JsonElement sitesOfRegion(Call c) {
		String regionId = c.str("regionId");
		JsonObject baby = c.store.first("babies", "id", c.str("babyId"));
		List<JsonObject> sites = new ArrayList<JsonObject>();
		for (JsonObject company : c.store.table("companies")) {
			JsonObject region = c.store.first("regions", "id", str(company, "regionId"));
			if (str(company, "regionId").equals(regionId) || (region != null && str(region, "parentId").equals(regionId))) {
				sites.add(site(c.store, company, baby));
			}
		}
		return Store.dataOf(c.page(sites));
	}

	/** companyId, childId: the site becomes the baby's. */
	private static JsonElement setSite(Call c) throws Refusal {
		JsonObject baby = VaccinePaths.babyOf(c, c.str("childId"));
		if (c.store.first("companies", "id", c.str("companyId")) == null) {
			throw new Refusal(1, "接种单位不存在");
		}
		baby.addProperty("vaccCompanyId", c.str("companyId"));
		c.msg = "设置成功";
		return new JsonObject();
	}

	private static JsonObject schedule(Call c) throws Refusal {
		JsonObject worker = c.store.first("workers", "companyId", c.str("companyId"));
		if (worker == null) {
			throw new Refusal(1, "该院暂未开通预约");
		}
		return worker;
	}

	/** The schedule's slots, "08:30-09:30". */
	private static List<String> slots(JsonObject worker) {
		List<String> slots = new ArrayList<String>();
		for (String s : str(worker, "openTime").split(";")) {
			if (!s.trim().isEmpty()) {
				slots.add(s.trim());
			}
		}
		return slots;
	}

	private static boolean works(JsonObject worker, LocalDate date) {
		int mods = worker.get("mods").getAsInt();
		if (mods == 1 || mods == 4) {
			return mods == 1;
		}
		int day = mods == 2 ? date.getDayOfWeek().getValue() : date.getDayOfMonth();
		for (String d : str(worker, "modTimeSubstitute").split(";")) {
			if (!d.trim().isEmpty() && Integer.parseInt(d.trim()) == day) {
				return true;
			}
		}
		return false;
	}

	/** Days a site takes bookings: from tomorrow to the end of the last month its calendar shows. */
	private static boolean bookable(JsonObject worker, LocalDate date) {
		LocalDate today = LocalDate.now();
		LocalDate last = today.withDayOfMonth(1).plusMonths(MONTHS_AHEAD + 1).minusDays(1);
		return date.isAfter(today) && !date.isAfter(last) && works(worker, date);
	}

	/** Places left in a slot of a day. */
	private static int free(Store store, JsonObject worker, String date, String slot) {
		int taken = 0;
		String start = date + " " + slot.split("-")[0] + ":00";
		for (JsonObject booking : store.where("bookings", "companyId", str(worker, "companyId"))) {
			if (booking.get("isstatus").getAsBoolean() && str(booking, "starttime1").equals(start)) {
				taken++;
			}
		}
		return worker.get("capacity").getAsInt() - taken;
	}

	/** companyId: {data:[{date, isstatus}]} of the days it takes bookings, "1" with places left, "2" full. */
	private static JsonElement serveDates(Call c) throws Refusal {
		JsonObject worker = schedule(c);
		List<JsonObject> days = new ArrayList<JsonObject>();
		LocalDate last = LocalDate.now().withDayOfMonth(1).plusMonths(MONTHS_AHEAD + 1);
		for (LocalDate d = LocalDate.now(); d.isBefore(last); d = d.plusDays(1)) {
			if (bookable(worker, d)) {
				boolean open = false;
				for (String slot : slots(worker)) {
					open |= free(c.store, worker, d.toString(), slot) > 0;
				}
				JsonObject day = new JsonObject();
				day.addProperty("date", d.toString());
				day.addProperty("isstatus", open ? "1" : "2");
				days.add(day);
			}
		}
		return Store.dataOf(days);
	}

	/**
	 * companyId, date: the day's slots with their places left, in the three forms the screens read:
	 * {data:{vaccreServeInfo:["08:30;09:30;2"], vaccreServeInfo1:[{startTime, endTime, count}],
	 * vaccreServeInfo3:[{start_time, end_time, count}]}}.
	 */
	private static JsonElement slotsOfDay(Call c) throws Refusal {
		JsonObject worker = schedule(c);
		JsonArray info = new JsonArray();
		JsonArray info1 = new JsonArray();
		JsonArray info3 = new JsonArray();
		LocalDate date = LocalDate.parse(c.str("date"));
		if (bookable(worker, date)) {
			for (String slot : slots(worker)) {
				String[] t = slot.split("-");
				int free = free(c.store, worker, date.toString(), slot);
				info.add(t[0] + ";" + t[1] + ";" + free);
				JsonObject o1 = new JsonObject();
				o1.addProperty("startTime", t[0]);
				o1.addProperty("endTime", t[1]);
				o1.addProperty("count", String.valueOf(free));
				info1.add(o1);
				JsonObject o3 = new JsonObject();
				o3.addProperty("start_time", t[0]);
				o3.addProperty("end_time", t[1]);
				o3.addProperty("count", String.valueOf(free));
				info3.add(o3);
			}
		}
		JsonObject day = new JsonObject();
		day.add("vaccreServeInfo", info);
		day.add("vaccreServeInfo1", info1);
		day.add("vaccreServeInfo3", info3);
		JsonObject data = new JsonObject();
		data.add("data", day);
		return data;
	}

	/**
	 * userId (a baby), companyId, date, bespeakTime "08:30~09:30": takes a place of the slot; refused
	 * when the slot is full. Answers {data:[the booking]}.
	 */
	private static JsonElement book(Call c) throws Refusal {
		JsonObject baby = VaccinePaths.babyOf(c, c.str("userId"));
		JsonObject worker = schedule(c);
		JsonObject company = c.store.first("companies", "id", c.str("companyId"));
		String slot = c.str("bespeakTime").replace("~", "-");
		LocalDate date;
		try {
			date = LocalDate.parse(c.str("date"));
		} catch (RuntimeException e) {
			throw new Refusal(1, "请选择接种日期");
		}
		if (!bookable(worker, date) || !slots(worker).contains(slot)) {
			throw new Refusal(1, "该时段不可预约，请重新选择");
		}
		if (free(c.store, worker, date.toString(), slot) <= 0) {
			throw new Refusal(2, "该时段预约已满，请选择其他时段");
		}
		String[] t = slot.split("-");
		String id = c.store.newId();
		JsonObject booking = new JsonObject();
		booking.addProperty("id", id);
		booking.addProperty("code", date.toString().replace("-", "") + id.substring(id.length() - 3));
		booking.addProperty("staffId", c.me());
		booking.addProperty("userId", str(baby, "id"));
		booking.addProperty("babyName", str(baby, "name"));
		booking.addProperty("companyId", str(company, "id"));
		booking.addProperty("name", str(company, "name"));
		booking.addProperty("starttime1", date + " " + t[0] + ":00");
		booking.addProperty("endtime1", date + " " + t[1] + ":00");
		booking.addProperty("createdate", LocalDateTime.now().format(TIME));
		booking.addProperty("isstatus", true);
		booking.addProperty("iscompelte", false);
		booking.addProperty("reason", "");
		booking.addProperty("type", "1");
		booking.addProperty("version", "1");
		c.store.table("bookings").add(booking);
		c.msg = "预约成功";
		return Store.dataOf(Arrays.asList(booking));
	}

	/** The caller's active bookings; one whose time has passed answers reason "timeout". */
	private static JsonElement bookingsOfCaller(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		String now = LocalDateTime.now().format(TIME);
		for (JsonObject booking : c.store.where("bookings", "staffId", c.me())) {
			if (booking.get("isstatus").getAsBoolean()) {
				JsonObject row = booking.deepCopy();
				if (str(booking, "endtime1").compareTo(now) < 0) {
					row.addProperty("reason", "timeout");
				}
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "starttime1")));
		return Store.dataOf(rows);
	}

	/**
	 * id, version, reason (1-based index of the app's reasons) or coercionCancel: the booking ends and
	 * its place is free again. A version other than the booking's is refused (errorCode 5).
	 */
	private static JsonElement cancel(Call c) throws Refusal {
		JsonObject booking = null;
		for (JsonObject row : c.store.where("bookings", "staffId", c.me())) {
			if (str(row, "id").equals(c.str("id"))) {
				booking = row;
			}
		}
		if (booking == null || !booking.get("isstatus").getAsBoolean()) {
			throw new Refusal(1, "该预约不存在或已取消");
		}
		if (!str(booking, "version").equals(c.str("version"))) {
			throw new Refusal(5, "预约信息已变更，请刷新后重试");
		}
		booking.addProperty("isstatus", false);
		booking.addProperty("reason", "true".equals(c.str("coercionCancel")) ? "coercion" : c.str("reason"));
		booking.addProperty("version", String.valueOf(Integer.parseInt(str(booking, "version")) + 1));
		c.msg = "取消预约成功";
		return new JsonObject();
	}
}
