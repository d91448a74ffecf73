package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths the app posts on its way from the splash to the home tabs: login, app values, push
 * binding, system messages, unread doctor replies, vaccine info, points and the doctor audit.
 */
final class StartPaths {

	private StartPaths() {
	}

	static void register(Backend b) {
		encodeMessageContexts(b.store);
		b.on("/login/mobile/login", false, StartPaths::login);
		b.on("/sysParam/queryAppValue", false, c -> Store.dataOf(c.store.table("appValues")));
		b.on("/systemUtil/bindChannelId", true, c -> {
			c.account.addProperty("channelId", c.str("channelId"));
			return new JsonObject();
		});
		b.on("/systemUtil/getMessage2_1", true, StartPaths::messages);
		b.on("/systemUtil/uploadMessage2_0", true, StartPaths::uploadMessages);
		b.on("/bbstopic/queryIsNotReadCount", true, StartPaths::unreadDoctorReplies);
		b.on("/vaccineInfo/query", true, b.query("vaccines"));
		b.on("/staffinfo/queryUserIntegral", true, c -> {
			JsonObject row = new JsonObject();
			row.addProperty("integral", str(c.account, "integral"));
			return Store.dataOf(Collections.singletonList(row));
		});
		b.on("/doctorAudit/querySelfInf", true, c -> Store.dataOf(c.store.where("doctorAudits", "staffId", c.me())));
	}

	/** loginName (mobile or login name) and password (MD5 as Md5Digest sends it); answers the user with a new token. */
	private static JsonElement login(Call c) throws Refusal {
		if (c.body.has("uid")) {
			return AccountPaths.thirdLogin(c);
		}
		JsonObject account = accountByLoginName(c.store, c.str("loginName"));
		if (account == null || !AccountPaths.passwordMd5(account).equalsIgnoreCase(c.str("password"))) {
			throw new Refusal(1, "用户名或密码错误");
		}
		c.msg = "登录成功";
		return user(c.store, account, c.store.login(account));
	}

	/** The user record the app keeps (entity User): token, userInfo, baby, company, isAdmin. */
	static JsonObject user(Store store, JsonObject account, String token) {
		JsonObject user = new JsonObject();
		user.addProperty("token", token);
		JsonObject info = account.getAsJsonObject("userInfo").deepCopy();
		info.addProperty("password", AccountPaths.passwordMd5(account));
		user.add("userInfo", info);
		JsonArray babies = new JsonArray();
		for (JsonObject relation : store.where("relations", "staffId", str(info, "id"))) {
			JsonObject baby = store.first("babies", "id", str(relation, "userId"));
			if (baby != null) {
				baby = baby.deepCopy();
				baby.addProperty("relation", str(relation, "relation"));
				babies.add(baby);
			}
		}
		user.add("baby", babies);
		JsonObject company = store.first("companies", "id", str(account, "companyId"));
		user.add("company", company == null ? new JsonObject() : company);
		user.addProperty("isAdmin", str(account, "isAdmin"));
		return user;
	}

	static JsonObject accountByLoginName(Store store, String name) {
		for (JsonObject account : store.table("accounts")) {
			JsonObject info = account.getAsJsonObject("userInfo");
			if (!name.isEmpty() && (name.equals(str(info, "mobile")) || name.equals(str(info, "loginName")))) {
				return account;
			}
		}
		return null;
	}

	static JsonObject accountById(Store store, String id) {
		for (JsonObject account : store.table("accounts")) {
			if (str(account.getAsJsonObject("userInfo"), "id").equals(id)) {
				return account;
			}
		}
		return null;
	}

	/** The app reads a message's context as Base64 of a JSON MessageDat; the seed writes it as an object. */
	private static void encodeMessageContexts(Store store) {
		for (JsonObject m : store.table("messages")) {
			if (m.has("context") && m.get("context").isJsonObject()) {
				byte[] json = Backend.GSON.toJson(m.get("context")).getBytes(StandardCharsets.UTF_8);
				m.addProperty("context", Base64.getEncoder().encodeToString(json));
			}
		}
	}

	/**
	 * The caller's messages, filtered by type (comma list), until, isRead, isRemove, systemType; newest first, paged.
	 * isSend false asks for the messages not sent yet, which are marked sent: each goes out once.
	 */
	private static JsonElement messages(Call c) {
		boolean unsent = c.body.has("isSend") && !Boolean.parseBoolean(c.str("isSend"));
		Set<String> types = new HashSet<String>();
		for (String t : c.str("type").split(",")) {
			if (!t.trim().isEmpty()) {
				types.add(t.trim());
			}
		}
		String until = c.str("until");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : c.store.where("messages", "staffId", c.me())) {
			if ((types.isEmpty() || types.contains(str(m, "type")))
					&& (until.isEmpty() || str(m, "createDate").compareTo(until) <= 0)
					&& same(c, m, "isRead") && same(c, m, "isRemove") && same(c, m, "systemType")
					&& !(unsent && "true".equals(str(m, "isSend")))) {
				rows.add(m);
			}
		}
		Collections.sort(rows, (x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : c.page(rows)) {
			JsonObject o = m.deepCopy();
			o.remove("staffId");
			o.addProperty("userId", str(m, "staffId"));
			out.add(o);
			if (unsent) {
				m.addProperty("isSend", true);
			}
		}
		return Store.dataOf(out);
	}

	private static boolean same(Call c, JsonObject row, String key) {
		return !c.body.has(key) || str(row, key).equals(c.str(key));
	}

	/** {"data":[message...]}: each message of the caller is stored, or updated by id (isRead, isRemove, ...). */
	private static JsonElement uploadMessages(Call c) {
		JsonElement items = c.body.get("data");
		if (items != null && items.isJsonArray()) {
			for (JsonElement e : items.getAsJsonArray()) {
				JsonObject item = e.getAsJsonObject();
				JsonObject m = null;
				for (JsonObject row : c.store.where("messages", "staffId", c.me())) {
					if (str(row, "id").equals(str(item, "id"))) {
						m = row;
					}
				}
				if (m == null) {
					m = new JsonObject();
					m.addProperty("staffId", c.me());
					c.store.table("messages").add(m);
				}
				for (Map.Entry<String, JsonElement> f : item.entrySet()) {
					if (!Arrays.asList("userId", "staffId", "token", "deviceType", "interfaceVersion").contains(f.getKey())) {
						m.add(f.getKey(), f.getValue());
					}
				}
				if (str(m, "id").isEmpty()) {
					m.add("id", new JsonPrimitive(c.store.newId()));
				}
			}
		}
		return new JsonObject();
	}

	/** Unread replies to the caller from doctors (type 3 or 5), counted per doctor: [{doctorId, notReadCount}]. */
	private static JsonElement unreadDoctorReplies(Call c) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject reply : c.store.where("bbsReplies", "toStaffId", c.me())) {
			JsonObject from = accountById(c.store, str(reply, "staffId"));
			String type = from == null ? "" : str(from.getAsJsonObject("userInfo"), "type");
			if (!"true".equals(str(reply, "isRead")) && (type.equals("3") || type.equals("5"))) {
				Integer n = counts.get(str(reply, "staffId"));
				counts.put(str(reply, "staffId"), n == null ? 1 : n + 1);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("doctorId", e.getKey());
			row.addProperty("notReadCount", e.getValue());
			rows.add(row);
		}
		return Store.dataOf(rows);
	}
}
