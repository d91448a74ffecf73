package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of asking a doctor: doctors, questions and answers, chat, customer service.
 * Tables: doctors (profiles, id = the doctor's account id), doctorFollows, bbsTopics (questions to a doctor
 * have topicType 7 and the doctor's id as objectId), bbsReplies, chatGroups and chatMessages, appDocStores
 * (a doctor's quick replies), doctorLabels and doctorQuestions (common questions), searchWords, hotQuestions,
 * customServices, favorites.
 */
final class DoctorPaths {

	private DoctorPaths() {
	}

	static void register(Backend b) {
		b.on("/chat/queryDoctorList", true, DoctorPaths::doctorList);
		b.on("/chat/queryCurrentChatDoctorInf", true, c -> {
			JsonObject doctor = currentDoctor(c.store, c.me());
			return Store.dataOf(doctor == null ? new ArrayList<JsonObject>()
					: Collections.singletonList(doctorRow(c, doctor)));
		});
		b.on("/staffrelation/attentionDoctor", true, c -> follow(c, true));
		b.on("/staffrelation/deleteAttentionDoctor", true, c -> follow(c, false));
		b.on("/bbstopic/queryBbstopicToDoctor_new", true, DoctorPaths::questionsToDoctor);
		b.on("/bbstopic/query", true, DoctorPaths::myTopics);
		b.on("/bbstopic/queryTopics_new", true, DoctorPaths::myQuestionsToDoctor);
		b.on("/bbstopic/updateRepliesIsRead", true, c -> {
			List<String> ids = Arrays.asList(c.str("id").split(","));
			for (JsonObject r : c.store.where("bbsReplies", "toStaffId", c.me())) {
				if (ids.contains(str(r, "id"))) {
					r.addProperty("isRead", true);
				}
			}
			return new JsonObject();
		});
		b.on("/appDocStroe/insert", true, c -> {
			JsonObject row = new JsonObject();
			row.addProperty("id", c.store.newId());
			row.addProperty("staffid", c.me());
			row.addProperty("storecontent", c.str("storecontent"));
			row.addProperty("createdate", now());
			c.store.table("appDocStores").add(row);
			return row;
		});
		b.on("/appDocStroe/query", true, c -> Store.dataOf(c.store.where("appDocStores", "staffid", c.str("staffid"))));
		b.on("/appDocStroe/deleteByUser", true, c -> {
			List<String> ids = Arrays.asList(c.str("id").split(","));
			c.store.table("appDocStores").removeIf(r -> str(r, "staffid").equals(c.me()) && ids.contains(str(r, "id")));
			return new JsonObject();
		});
		b.on("/chatMessage/queryDialogueInf", true, DoctorPaths::dialogue);
		b.on("/chatMessage/insert", true, c -> {
			JsonObject group = group(c);
			String to = c.str("to").isEmpty() ? other(group, c.me()) : c.str("to");
			if (ForumPaths.blocks(c.store, to, c.me())) {
				throw new Refusal(1, "对方已将你加入黑名单，消息发送失败");
			}
			JsonObject m = addMessage(c.store, str(group, "groupid"), c.me(), to, c.str("filetype"), c.str("body"), "1");
			return Store.dataOf(Collections.singletonList(m));
		});
		b.on("/chatMessage/queryUserMessageByPageId", true, DoctorPaths::chatPage);
		b.on("/chatMessage/queryUserUnreadCount", true, c -> {
			int n = 0;
			for (JsonObject m : c.store.where("chatMessages", "to", c.me())) {
				n += "true".equals(str(m, "isRead")) ? 0 : 1;
			}
			JsonObject row = new JsonObject();
			row.addProperty("unreadcount", String.valueOf(n));
			return Store.dataOf(Collections.singletonList(row));
		});
		b.on("/chatEvaluate/insert", true, c -> {
			JsonObject group = group(c);
			JsonObject m = addMessage(c.store, str(group, "groupid"), c.me(), other(group, c.me()), "1", c.str("body"), "2");
			m.addProperty("assessvalue", c.str("assessvalue"));
			return Store.dataOf(Collections.singletonList(m));
		});
		b.on("/chat/queryAskUserListByChatTime", true, DoctorPaths::askers);
		b.on("/chat/queryLabel", true, c -> Store.dataOf(c.store.table("doctorLabels")));
		b.on("/chat/queryQuestion", true, DoctorPaths::commonQuestions);
		b.on("/searchCenter/queryByRecommend", true, c -> Store.dataOf(c.page(c.store.table("searchWords"))));
		b.on("/searchCenter/queryByMatchSearch", true, c -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject w : c.store.table("searchWords")) {
				if (str(w, "searchwords").contains(c.str("searchwords").trim())) {
					rows.add(w);
				}
			}
			return Store.dataOf(rows);
		});
		b.on("/bbstopic/queryHotQuestion", true, c -> Store.dataOf(c.store.table("hotQuestions")));
		b.on("/staff/queryCustomServiceList", true, c -> Store.dataOf(c.store.table("customServices")));
		b.on("/chat/queryChatMessage", true, DoctorPaths::sessionMessages);
		b.on("/bbstopic/sendHotAnswer", true, c -> {
			JsonObject group = groupOf(c.store, c.str("serviceId"), c.me(), "4");
			JsonObject m = addMessage(c.store, str(group, "groupid"), c.str("serviceId"), c.me(), "1", c.str("answer"), "1");
			return Store.dataOf(Collections.singletonList(m));
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject info(Store s, String id) {
		JsonObject account = StartPaths.accountById(s, id);
		return account == null ? new JsonObject() : account.getAsJsonObject("userInfo");
	}

	private static boolean isDoctor(Store s, String id) {
		String type = str(info(s, id), "type");
		return type.equals("3") || type.equals("5");
	}

	private static int num(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** A doctor profile as the list shows it for the caller: follow state and count, unread replies, chat group. */
	private static JsonObject doctorRow(Call c, JsonObject doctor) {
		JsonObject o = doctor.deepCopy();
		String id = str(doctor, "id");
		boolean followed = false;
		List<JsonObject> follows = c.store.where("doctorFollows", "doctorId", id);
		for (JsonObject f : follows) {
			followed |= str(f, "staffId").equals(c.me());
		}
		o.addProperty("isattention", followed ? "1" : "2");
		o.addProperty("attention", String.valueOf(follows.size()));
		int unread = 0;
		for (JsonObject r : c.store.where("bbsReplies", "toStaffId", c.me())) {
			unread += str(r, "staffId").equals(id) && !"true".equals(str(r, "isRead")) ? 1 : 0;
		}
		o.addProperty("unreadcount", String.valueOf(unread));
		JsonObject group = findGroup(c.store, c.me(), id, "1");
		o.addProperty("groupid", group == null ? "" : str(group, "groupid"));
		return o;
	}

	/** employtype and the upper bound id; ordered by id. */
	private static JsonElement doctorList(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject d : c.store.where("doctors", "employtype", c.str("employtype"))) {
			if (num(str(d, "id")) < num(c.str("id"))) {
				rows.add(doctorRow(c, d));
			}
		}
		Collections.sort(rows, (x, y) -> num(str(x, "id")) - num(str(y, "id")));
		return Store.dataOf(c.page(rows));
	}

	/** A doctor's own profile, else the doctor of the caller's latest chat, else of the latest question asked. */
	private static JsonObject currentDoctor(Store s, String me) {
		JsonObject own = s.first("doctors", "id", me);
		if (own != null) {
			return own;
		}
		String doctorId = "";
		for (JsonObject g : s.table("chatGroups")) {
			if (str(g, "type").equals("1") && (str(g, "from").equals(me) || str(g, "to").equals(me))) {
				doctorId = other(g, me);
			}
		}
		if (doctorId.isEmpty()) {
			for (JsonObject t : s.where("bbsTopics", "userId", me)) {
				if (str(t, "topicType").equals("7")) {
					doctorId = str(t, "objectId");
				}
			}
		}
		return s.first("doctors", "id", doctorId);
	}

	private static JsonElement follow(Call c, boolean on) throws Refusal {
		String doctorId = c.str("relationId");
		if (c.store.first("doctors", "id", doctorId) == null) {
			throw new Refusal(1, "医生不存在");
		}
		List<JsonObject> follows = c.store.table("doctorFollows");
		follows.removeIf(f -> str(f, "staffId").equals(c.me()) && str(f, "doctorId").equals(doctorId));
		if (on) {
			JsonObject f = new JsonObject();
			f.addProperty("staffId", c.me());
			f.addProperty("doctorId", doctorId);
			follows.add(f);
		}
		return new JsonObject();
	}

	/** The asker's first baby's birth date, as the topic rows show the baby's age. */
	static String birthOf(Store s, String userId) {
		for (JsonObject relation : s.where("relations", "staffId", userId)) {
			JsonObject baby = s.first("babies", "id", str(relation, "userId"));
			if (baby != null) {
				return str(baby, "birthDate");
			}
		}
		return "";
	}

	/** A reply row as both ForumDetailReplayModel and BbsReply read it. */
	private static JsonObject reply(Store s, JsonObject r) {
		JsonObject o = r.deepCopy();
		JsonObject u = info(s, str(r, "staffId"));
		o.addProperty("userId", str(r, "staffId"));
		o.addProperty("contexts", r.has("contexts") ? str(r, "contexts") : str(r, "content"));
		o.addProperty("parentId", num(str(r, "parentId")) == Integer.MAX_VALUE ? 0 : num(str(r, "parentId")));
		o.addProperty("time", str(r, "createDate"));
		o.addProperty("replyUserName", str(u, "userName"));
		o.addProperty("replyUserImageURL", str(u, "imageUrl"));
		o.addProperty("gender", num(str(u, "gender")));
		o.addProperty("userType", str(u, "type"));
		o.addProperty("agreeNum", "0");
		o.addProperty("isAgree", "0");
		o.addProperty("isRemove", false);
		o.addProperty("isRead", "true".equals(str(r, "isRead")));
		return o;
	}

	/** A topic row as BbsQuestion reads it: asker, baby birth date, picture as media, replies as bbsreply. */
	private static JsonObject topic(Store s, JsonObject t, boolean unreadOnly) {
		JsonObject o = t.deepCopy();
		JsonObject u = info(s, str(t, "userId"));
		o.addProperty("userName", str(u, "userName"));
		o.addProperty("imageUrl", str(u, "imageUrl"));
		o.addProperty("gender", num(str(u, "gender")));
		o.addProperty("userType", str(u, "type"));
		o.addProperty("baby_birthdate", birthOf(s, str(t, "userId")));
		o.addProperty("time", str(t, "createDate"));
		o.addProperty("flag", str(t, "flag").isEmpty() ? "0" : str(t, "flag"));
		o.addProperty("identityTags", str(t, "identityTags"));
		JsonArray media = new JsonArray();
		if (!str(t, "topicImg").isEmpty()) {
			JsonObject pic = new JsonObject();
			pic.addProperty("type", "image");
			pic.addProperty("url_large", str(t, "topicImg"));
			media.add(pic);
		}
		o.addProperty("media", media.size() == 0 ? "" : media.toString());
		JsonArray replies = new JsonArray();
		List<JsonObject> all = s.where("bbsReplies", "topicId", str(t, "id"));
		for (JsonObject r : all) {
			if (!unreadOnly || !"true".equals(str(r, "isRead"))) {
				replies.add(reply(s, r));
			}
		}
		o.add("bbsreply", replies);
		o.addProperty("cntAnswer", String.valueOf(all.size()));
		o.addProperty("reply_count", all.size());
		return o;
	}

	private static JsonElement topics(Call c, List<JsonObject> rows, boolean unreadOnly) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : rows) {
			out.add(topic(c.store, t, unreadOnly));
		}
		return Store.dataOf(out);
	}

	/** Newest first, ids below id, pageSize of them. */
	private static List<JsonObject> newestBelow(List<JsonObject> rows, String id, int size) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (num(str(r, "id")) < num(id) && !"true".equals(str(r, "isRemove"))) {
				found.add(r);
			}
		}
		Collections.sort(found, (x, y) -> num(str(y, "id")) - num(str(x, "id")));
		return found.subList(0, Math.min(size, found.size()));
	}

	/** Questions asked of doctorId, newest first, from below the id given. */
	private static JsonElement questionsToDoctor(Call c) {
		List<JsonObject> asked = new ArrayList<JsonObject>();
		for (JsonObject t : c.store.where("bbsTopics", "objectId", c.str("doctorId"))) {
			if (str(t, "topicType").equals("7")) {
				asked.add(t);
			}
		}
		return topics(c, newestBelow(asked, c.str("id"), num(c.str("pageSize"))), false);
	}

	/** The caller's questions to doctorId with their unread replies (isRead false) or all replies. */
	private static JsonElement myQuestionsToDoctor(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : c.store.where("bbsTopics", "userId", c.me())) {
			if (str(t, "topicType").equals("7") && str(t, "objectId").equals(c.str("doctorId"))) {
				rows.add(t);
			}
		}
		return topics(c, rows, "false".equals(c.str("isRead")));
	}

	/** userId's topics of the types listed in topicType (comma list), newest first. */
	private static JsonElement myTopics(Call c) {
		List<String> types = Arrays.asList(c.str("topicType").split(","));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : c.store.where("bbsTopics", "userId", c.str("userId"))) {
			if (types.contains(str(t, "topicType"))) {
				rows.add(t);
			}
		}
		return topics(c, newestBelow(rows, String.valueOf(Integer.MAX_VALUE), rows.size()), false);
	}

	/** A doctor's reply to a question gives the asker a message (type 32). */
	static void notifyAsker(Call c, JsonObject t, JsonObject r) {
		JsonObject u = info(c.store, c.me());
		JsonObject user = new JsonObject();
		user.addProperty("userName", str(u, "userName"));
		user.addProperty("type", str(u, "type"));
		user.addProperty("gender", num(str(u, "gender")));
		user.addProperty("imageUrl", str(u, "imageUrl"));
		JsonObject question = new JsonObject();
		question.addProperty("id", str(t, "id"));
		question.addProperty("contents", str(t, "contents"));
		question.addProperty("createDate", str(t, "createDate"));
		question.addProperty("media", str(topic(c.store, t, false), "media"));
		JsonObject answer = new JsonObject();
		answer.addProperty("contexts", str(r, "contexts"));
		answer.addProperty("createDate", str(r, "createDate"));
		JsonObject dat = new JsonObject();
		dat.addProperty("title", user.toString());
		dat.addProperty("subTitle", str(u, "userName"));
		dat.addProperty("content", question.toString());
		dat.addProperty("name", answer.toString());
		dat.addProperty("imgurl", "");
		JsonObject m = new JsonObject();
		m.addProperty("id", c.store.newId());
		m.addProperty("staffId", str(t, "userId"));
		m.addProperty("type", 32);
		m.addProperty("systemType", 2);
		m.addProperty("objectType", 3);
		m.addProperty("objectId", str(t, "id"));
		m.addProperty("createDate", str(r, "createDate"));
		m.addProperty("version", "1");
		m.addProperty("orderIndex", "0");
		m.addProperty("isRead", false);
		m.addProperty("isRemove", false);
		m.addProperty("context", Base64.getEncoder().encodeToString(dat.toString().getBytes(StandardCharsets.UTF_8)));
		c.store.table("messages").add(m);
	}
	private static JsonObject findGroup(Store s, String a, String b, String type) {
		for (JsonObject g : s.table("chatGroups")) {
			if (str(g, "type").equals(type) && (str(g, "from").equals(a) && str(g, "to").equals(b)
					|| str(g, "from").equals(b) && str(g, "to").equals(a))) {
				return g;
			}
		}
		return null;
	}

	/** The dialogue of two users of a type (1 parent and doctor, 4 customer service), made on first use. */
	private static JsonObject groupOf(Store s, String from, String to, String type) {
		JsonObject g = findGroup(s, from, to, type);
		if (g == null) {
			g = new JsonObject();
			g.addProperty("groupid", s.newId());
			g.addProperty("from", from);
			g.addProperty("to", to);
			g.addProperty("type", type);
			s.table("chatGroups").add(g);
		}
		return g;
	}

	private static String other(JsonObject group, String me) {
		return str(group, "from").equals(me) ? str(group, "to") : str(group, "from");
	}

	/** The caller's group named by groupid. */
	private static JsonObject group(Call c) throws Refusal {
		JsonObject g = c.store.first("chatGroups", "groupid", c.str("groupid"));
		if (g == null || !str(g, "from").equals(c.me()) && !str(g, "to").equals(c.me())) {
			throw new Refusal(1, "会话不存在");
		}
		return g;
	}

	/** from (the caller when absent), to and type; a dialogue of type 1 without to is with the current doctor. */
	private static JsonElement dialogue(Call c) throws Refusal {
		String to = c.str("to");
		if (to.isEmpty() && c.str("type").equals("1")) {
			JsonObject doctor = currentDoctor(c.store, c.me());
			to = doctor == null ? "" : str(doctor, "id");
		}
		if (to.isEmpty()) {
			throw new Refusal(1, "没有可以咨询的医生");
		}
		JsonObject g = groupOf(c.store, c.str("from").isEmpty() ? c.me() : c.str("from"), to, c.str("type"));
		return Store.dataOf(Collections.singletonList(g));
	}

	static JsonObject addMessage(Store s, String groupId, String from, String to, String filetype, String body, String type) {
		JsonObject f = info(s, from);
		JsonObject t = info(s, to);
		JsonObject service = s.first("customServices", "id", from);
		JsonObject m = new JsonObject();
		m.addProperty("id", s.newId());
		m.addProperty("groupid", groupId);
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("fromname", service != null ? str(service, "userName") : str(f, "userName"));
		m.addProperty("fromavatar", str(f, "imageUrl"));
		m.addProperty("toname", str(t, "userName"));
		m.addProperty("toavatar", str(t, "imageUrl"));
		m.addProperty("userName", str(m, "fromname"));
		m.addProperty("imageUrl", str(f, "imageUrl"));
		m.addProperty("gender", num(str(f, "gender")) == Integer.MAX_VALUE ? 0 : num(str(f, "gender")));
		m.addProperty("filetype", num(filetype) == Integer.MAX_VALUE ? 1 : num(filetype));
		m.addProperty("body", body);
		m.addProperty("type", type);
		m.addProperty("createdate", now());
		m.addProperty("isdel", "2");
		m.addProperty("isstatus", "1");
		m.addProperty("version", "1");
		m.addProperty("isRead", false);
		s.table("chatMessages").add(m);
		return m;
	}

	/** groupid's messages newest first, from id down when id is given; those to the caller become read. */
	private static JsonElement chatPage(Call c) throws Refusal {
		JsonObject g = group(c);
		String upTo = c.str("id").isEmpty() ? String.valueOf(Integer.MAX_VALUE) : String.valueOf(num(c.str("id")) + 1L);
		List<JsonObject> page = newestBelow(c.store.where("chatMessages", "groupid", str(g, "groupid")), upTo,
				num(c.str("pageSize")));
		for (JsonObject m : page) {
			if (str(m, "to").equals(c.me())) {
				m.addProperty("isRead", true);
			}
		}
		return Store.dataOf(page);
	}

	/** A doctor's askers (dialogues of type 1), latest chat first, older than chattime when given. */
	private static JsonElement askers(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : c.store.table("chatGroups")) {
			if (!str(g, "type").equals("1") || !str(g, "from").equals(c.me()) && !str(g, "to").equals(c.me())) {
				continue;
			}
			List<JsonObject> msgs = newestBelow(c.store.where("chatMessages", "groupid", str(g, "groupid")),
					String.valueOf(Integer.MAX_VALUE), Integer.MAX_VALUE);
			if (msgs.isEmpty() || !c.str("chattime").isEmpty() && str(msgs.get(0), "createdate").compareTo(c.str("chattime")) >= 0) {
				continue;
			}
			String userId = other(g, c.me());
			JsonObject u = info(c.store, userId);
			int unread = 0;
			for (JsonObject m : msgs) {
				unread += str(m, "to").equals(c.me()) && !"true".equals(str(m, "isRead")) ? 1 : 0;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", userId);
			row.addProperty("name", str(u, "userName"));
			row.addProperty("avatar", str(u, "imageUrl"));
			row.addProperty("gender", str(u, "gender"));
			row.addProperty("groupid", str(g, "groupid"));
			row.addProperty("unreadcount", String.valueOf(unread));
			row.add("lastchatmsgobj", msgs.get(0));
			rows.add(row);
		}
		Collections.sort(rows, (x, y) -> str(y.getAsJsonObject("lastchatmsgobj"), "createdate")
				.compareTo(str(x.getAsJsonObject("lastchatmsgobj"), "createdate")));
		return Store.dataOf(rows.subList(0, Math.min(num(c.str("pageSize")), rows.size())));
	}

	/** labelId: the label's answered questions; searchwords: questions to doctors and their answers as search links. */
	private static JsonElement commonQuestions(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (c.body.has("labelId")) {
			for (JsonObject q : c.store.where("doctorQuestions", "labelId", c.str("labelId"))) {
				JsonObject o = q.deepCopy();
				JsonObject doctor = c.store.first("doctors", "id", str(q, "doctorId"));
				o.addProperty("userName", str(doctor, "name"));
				o.addProperty("gender", String.valueOf(num(str(doctor, "gender")) == Integer.MAX_VALUE ? 0 : num(str(doctor, "gender"))));
				o.addProperty("imageUrl", str(doctor, "avatar"));
				String content = str(doctor, "content");
				o.addProperty("position", content.isEmpty() ? "" : str(com.google.gson.JsonParser.parseString(content).getAsJsonObject(), "level_name"));
				rows.add(o);
			}
			return Store.dataOf(rows);
		}
		String words = c.str("searchwords").trim();
		for (JsonObject t : newestBelow(c.store.table("bbsTopics"), String.valueOf(Integer.MAX_VALUE), Integer.MAX_VALUE)) {
			if (!str(t, "topicType").equals("7")) {
				continue;
			}
			JsonObject q = topic(c.store, t, false);
			String answers = "";
			for (Iterator<JsonElement> it = q.getAsJsonArray("bbsreply").iterator(); it.hasNext();) {
				JsonObject r = it.next().getAsJsonObject();
				answers += str(r, "contexts");
				if (q.get("replyUserName") == null && isDoctor(c.store, str(r, "userId"))) {
					q.addProperty("replyUserName", str(r, "replyUserName"));
					q.addProperty("context", str(r, "contexts"));
				}
			}
			if (!words.isEmpty() && (str(t, "contents").contains(words) || answers.contains(words))) {
				JsonObject link = new JsonObject();
				link.addProperty("type", "1");
				link.addProperty("linkid", str(t, "id"));
				link.add("data", q);
				rows.add(link);
			}
		}
		return Store.dataOf(c.page(rows));
	}

	/** sessionId's messages before messageId ("0": the latest), pageSize of them, oldest first. */
	private static JsonElement sessionMessages(Call c) {
		String before = c.str("messageId").equals("0") || c.str("messageId").isEmpty() ? String.valueOf(Integer.MAX_VALUE)
				: c.str("messageId");
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject m : c.store.where("chatMessages", "groupid", c.str("sessionId"))) {
			if (num(str(m, "id")) > ForumPaths.clearedUpTo(c.store, c.str("sessionId"), c.me())) {
				kept.add(m);
			}
		}
		List<JsonObject> page = new ArrayList<JsonObject>(newestBelow(kept, before, num(c.str("pageSize"))));
		Collections.reverse(page);
		return Store.dataOf(page);
	}
}
