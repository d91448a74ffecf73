package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of the family circle: feed, posts, replies, likes, follows, blacklist, group chats. Posts and replies
 * are shared with asking a doctor (a question to a doctor is a post of topicType 7), so publish, reply and the
 * post and reply queries serve both; the private chat itself is served with the doctor chat (DoctorPaths).
 * Tables: bbsTopics (the posted body plus id, userId, createDate, isRemove), bbsReplies (id, topicId, staffId
 * who replied, toStaffId who is answered, parentId, contexts, isRead), topicVotes (themeId, staffId),
 * replyVotes (replyId, staffId), follows (staffId follows relationId), blacklist (staffId blocks blockedId),
 * chatGroups of type 2 (groups: chatName, members), chatClears (groupid, staffId, lastId), speakStatus
 * (sessionId, userId, status), favorites, messages; files (name, color) are seeded pictures.
 */
final class ForumPaths {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** topicType of a question to a doctor: not a family post. */
	private static final String DOCTOR_QUESTION = "7";

	private ForumPaths() {
	}

	static void register(Backend b) {
		for (JsonObject f : b.store.table("files")) {
			b.store.files.put(str(f, "name"), picture(str(f, "color")));
		}
		b.on("/bbstopic/queryTopics", true, c -> feed(c, topics(c, null)));
		b.on("/bbstopic/queryTopicNotReadToMe", true, ForumPaths::notReadToMe);
		b.on("/bbstopic/queryTopicsByUserId", true, c -> Store.dataOf(c.page(views(c, topics(c, c.str("userId"))))));
		b.on("/bbstopic/queryTopicsAttention", true, ForumPaths::followedTopics);
		b.on("/bbstopic/queryTopicsById", true, c -> Store.dataOf(views(c, rows(c.store.first("bbsTopics", "id", c.str("id"))))));
		b.on("/bbstopic/publish", true, ForumPaths::publish);
		b.on("/bbstopic/topicDelete", true, ForumPaths::deleteTopic);
		b.on("/bbstopic/reply", true, ForumPaths::reply);
		b.on("/bbstopic/queryReplies_new", true, c -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : c.store.where("bbsReplies", "topicId", c.str("topicId"))) {
				out.add(replyView(c, r));
			}
			return Store.dataOf(c.page(out));
		});
		b.on("/bbstopic/updateRepliesIsReadForTopicid", true, c -> {
			for (JsonObject r : c.store.where("bbsReplies", "topicId", c.str("topicId"))) {
				if (str(r, "toStaffId").equals(c.me())) {
					r.addProperty("isRead", true);
				}
			}
			return new JsonObject();
		});
		b.on("/bbstopic/addByThemeVote", true, ForumPaths::vote);
		b.on("/bbstopic/addByReplyVote", true, c -> {
			JsonObject r = c.store.first("bbsReplies", "id", c.str("replyId"));
			if (r == null) {
				throw new Refusal(1, "该回复不存在");
			}
			for (JsonObject v : c.store.where("replyVotes", "replyId", str(r, "id"))) {
				if (str(v, "staffId").equals(c.me())) {
					throw new Refusal(1, "您已经赞过了");
				}
			}
			JsonObject v = new JsonObject();
			v.addProperty("replyId", str(r, "id"));
			v.addProperty("staffId", c.me());
			c.store.table("replyVotes").add(v);
			return v;
		});
		b.on("/bbstopic/queryVoteByUserInfo", true, c -> {
			List<JsonObject> users = new ArrayList<JsonObject>();
			for (JsonObject vote : c.store.where("topicVotes", "themeId", c.str("themeId"))) {
				JsonObject u = new JsonObject();
				u.addProperty("userName", str(info(c.store, str(vote, "staffId")), "userName"));
				users.add(0, u);
			}
			return Store.dataOf(users);
		});

		b.on("/staff/query", true, c -> {
			JsonObject account = StartPaths.accountById(c.store, c.str("id"));
			return Store.dataOf(account == null ? new ArrayList<JsonObject>() : rows(userView(account)));
		});
		b.on("/staffrelation/attentionUser", true, ForumPaths::follow);
		b.on("/staffrelation/deleteAttentionUser", true, c -> {
			c.store.table("follows").removeIf(f -> str(f, "staffId").equals(c.me())
					&& str(f, "relationId").equals(c.str("relationId")));
			return new JsonObject();
		});
		b.on("/staffrelation/attentionUserList", true, ForumPaths::followLists);
		b.on("/staffrelation/checkBlacklist", true, c -> {
			JsonObject o = new JsonObject();
			o.addProperty("status", blocks(c.store, c.me(), c.str("staffId")) ? "2" : "1");
			return o;
		});
		b.on("/staffrelation/putBlacklist", true, ForumPaths::putBlacklist);

		b.on("/chatMessage/insertGroup", true, ForumPaths::sendToGroup);
		b.on("/chat/addGroupChat", true, ForumPaths::addGroupChat);
		b.on("/chat/setSpeakStatus", true, c -> {
			JsonObject row = null;
			for (JsonObject s : c.store.where("speakStatus", "sessionId", c.str("sessionId"))) {
				if (str(s, "userId").equals(c.str("userId"))) {
					row = s;
				}
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("sessionId", c.str("sessionId"));
				row.addProperty("userId", c.str("userId"));
				c.store.table("speakStatus").add(row);
			}
			row.addProperty("status", c.str("status"));
			return new JsonObject();
		});
		b.on("/chatMessage/deleteChatHistory", true, c -> {
			long last = 0;
			for (JsonObject m : c.store.where("chatMessages", "groupid", c.str("sessionId"))) {
				last = Math.max(last, Long.parseLong(str(m, "id")));
			}
			JsonObject clear = new JsonObject();
			clear.addProperty("groupid", c.str("sessionId"));
			clear.addProperty("staffId", c.me());
			clear.addProperty("lastId", last);
			c.store.table("chatClears").add(clear);
			return new JsonObject();
		});

	}

	/** A small one-colour PNG: the seeded pictures the posts and chats name. */
	private static byte[] picture(String color) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.decode(color));
		g.fillRect(0, 0, 40, 30);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static List<JsonObject> rows(JsonObject row) {
		return row == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(Collections.singletonList(row));
	}

	private static long num(JsonObject row, String key) {
		try {
			return Long.parseLong(str(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Family posts (of one user, or of all when userId is null) not removed, newest first. */
	private static List<JsonObject> topics(Call c, String userId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : c.store.table("bbsTopics")) {
			if (!DOCTOR_QUESTION.equals(str(t, "topicType")) && !"true".equals(str(t, "isRemove"))
					&& (userId == null || str(t, "userId").equals(userId))) {
				found.add(t);
			}
		}
		found.sort((x, y) -> Long.compare(num(y, "id"), num(x, "id")));
		return found;
	}

	private static List<JsonObject> views(Call c, List<JsonObject> topics) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : topics) {
			out.add(topicView(c, t));
		}
		return out;
	}

	/** The feed's page: the posts older than the start id (newest first), and the sticky posts on the first page. */
	private static JsonElement feed(Call c, List<JsonObject> topics) {
		long startId = num(c.body, "id");
		List<JsonObject> older = new ArrayList<JsonObject>();
		JsonArray stick = new JsonArray();
		for (JsonObject t : topics) {
			if (startId <= 0 || num(t, "id") < startId) {
				older.add(t);
			}
			if ("true".equals(str(t, "stick")) && startId == Integer.MAX_VALUE) {
				stick.add(topicView(c, t));
			}
		}
		c.body.remove("currentPage");
		JsonObject data = Store.dataOf(c.page(views(c, older)));
		data.add("stick", stick);
		return data;
	}

	/** My posts that have replies to me not read yet. */
	private static JsonElement notReadToMe(Call c) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject t : topics(c, c.me())) {
			for (JsonObject r : c.store.where("bbsReplies", "topicId", str(t, "id"))) {
				if (str(r, "toStaffId").equals(c.me()) && !"true".equals(str(r, "isRead")) && !mine.contains(t)) {
					mine.add(t);
				}
			}
		}
		return feed(c, mine);
	}

	/** Posts of the users I follow, newest first, paged. */
	private static JsonElement followedTopics(Call c) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : topics(c, null)) {
			if (follows(c.store, c.me(), str(t, "userId"))) {
				found.add(t);
			}
		}
		return Store.dataOf(c.page(views(c, found)));
	}

	/** A post as the app reads it (entity BbsQuestion), seen by the caller. */
	static JsonObject topicView(Call c, JsonObject t) {
		JsonObject v = new JsonObject();
		JsonObject author = info(c.store, str(t, "userId"));
		v.addProperty("id", str(t, "id"));
		v.addProperty("userId", str(t, "userId"));
		v.addProperty("userName", str(author, "userName"));
		v.addProperty("imageUrl", str(author, "imageUrl"));
		v.addProperty("gender", (int) num(author, "gender"));
		v.addProperty("userType", str(author, "type"));
		for (String key : new String[] { "contents", "media", "createDate", "topicType", "address", "url",
				"title", "topicImg", "version", "baby_birthdate", "objectId", "identityTags" }) {
			v.addProperty(key, str(t, key));
		}
		if (str(t, "media").isEmpty() && !str(t, "topicImg").isEmpty()) {
			// a question to a doctor carries its one picture as topicImg
			JsonObject pic = new JsonObject();
			pic.addProperty("type", "image");
			pic.addProperty("url_large", str(t, "topicImg"));
			JsonArray media = new JsonArray();
			media.add(pic);
			v.addProperty("media", media.toString());
		}
		if (str(t, "baby_birthdate").isEmpty()) {
			v.addProperty("baby_birthdate", DoctorPaths.birthOf(c.store, str(t, "userId")));
		}
		v.addProperty("time", str(t, "createDate"));
		JsonArray pics = new JsonArray();
		if (str(v, "media").startsWith("[")) {
			pics = com.google.gson.JsonParser.parseString(str(v, "media")).getAsJsonArray();
		}
		v.add("mediaPics", pics);
		v.addProperty("urlImage", str(t, "url_image"));
		v.addProperty("urlContent", str(t, "url_content"));
		v.addProperty("isShowLocation", (int) num(t, "isShowLocation"));
		v.addProperty("stick", "true".equals(str(t, "stick")));
		v.addProperty("isRemove", "true".equals(str(t, "isRemove")));
		v.addProperty("rankStr", "");
		v.addProperty("isWonderful", "1");
		v.addProperty("flag", str(t, "flag").isEmpty() ? "0" : str(t, "flag"));
		v.addProperty("context", "");
		v.addProperty("context1", "");
		v.addProperty("replyUserName", "");
		v.addProperty("baby_age_str", "");
		List<String> likers = new ArrayList<String>();
		boolean agreed = false;
		for (JsonObject vote : c.store.where("topicVotes", "themeId", str(t, "id"))) {
			likers.add(0, str(info(c.store, str(vote, "staffId")), "userName"));
			agreed |= str(vote, "staffId").equals(c.me());
		}
		v.addProperty("dzLists", String.join(",", likers));
		v.addProperty("agreeNull", likers.isEmpty());
		v.addProperty("agreeNum", likers.size());
		v.addProperty("agreeThememNum", likers.size());
		v.addProperty("isAgree", agreed ? 1 : 0);
		JsonArray replies = new JsonArray();
		boolean read = true;
		List<JsonObject> all = c.store.where("bbsReplies", "topicId", str(t, "id"));
		for (JsonObject r : all) {
			if (replies.size() < 10) {
				replies.add(replyView(c, r));
			}
			read &= !str(r, "toStaffId").equals(c.me()) || "true".equals(str(r, "isRead"));
		}
		v.add("bbsreply", replies);
		v.add("allBbsReply", new JsonArray());
		v.addProperty("reply_count", all.size());
		v.addProperty("cntAnswer", String.valueOf(all.size()));
		v.addProperty("isRead", read);
		v.addProperty("attention", follows(c.store, c.me(), str(t, "userId")) ? 1 : 0);
		return v;
	}

	/** A reply as the app reads it (entities BbsReply and ForumDetailReplayModel). */
	static JsonObject replyView(Call c, JsonObject r) {
		Store s = c.store;
		JsonObject v = new JsonObject();
		JsonObject from = info(s, str(r, "staffId"));
		v.addProperty("id", num(r, "id"));
		v.addProperty("topicId", str(r, "topicId"));
		v.addProperty("userId", str(r, "staffId"));
		v.addProperty("replyUserName", str(from, "userName"));
		v.addProperty("replyUserImageURL", str(from, "imageUrl"));
		v.addProperty("gender", (int) num(from, "gender"));
		v.addProperty("identityTags", "");
		v.addProperty("contexts", r.has("contexts") ? str(r, "contexts") : str(r, "content"));
		v.addProperty("createDate", str(r, "createDate"));
		v.addProperty("parentId", num(r, "parentId"));
		v.addProperty("parentNmae", num(r, "parentId") > 0 ? str(info(s, str(r, "toStaffId")), "userName") : "");
		v.addProperty("parentIdentity", "");
		v.addProperty("media", str(r, "media"));
		v.addProperty("time", str(r, "createDate"));
		v.addProperty("userType", str(from, "type"));
		v.addProperty("replyImg", str(r, "replyImg"));
		v.addProperty("bbsreply", "");
		v.addProperty("baby_birthdate", "");
		v.addProperty("version", "1");
		v.addProperty("isRemove", false);
		v.addProperty("isRead", "true".equals(str(r, "isRead")));
		v.addProperty("replyIsread", "true".equals(str(r, "isRead")));
		List<JsonObject> votes = s.where("replyVotes", "replyId", str(r, "id"));
		boolean agreed = false;
		for (JsonObject vote : votes) {
			agreed |= str(vote, "staffId").equals(c.me());
		}
		v.addProperty("agreeNum", String.valueOf(votes.size()));
		v.addProperty("isAgree", agreed ? "1" : "0");
		return v;
	}

	private static JsonObject info(Store s, String userId) {
		JsonObject account = StartPaths.accountById(s, userId);
		return account == null ? new JsonObject() : account.getAsJsonObject("userInfo");
	}

	/** A user as the app reads it (entity UserInfoById): every field as text, no password. */
	static JsonObject userView(JsonObject account) {
		JsonObject info = account.getAsJsonObject("userInfo");
		JsonObject v = new JsonObject();
		for (String key : new String[] { "id", "alias", "attentionUserNum", "babyBackgroud", "backGroud", "childBirthday",
				"doctorApproved", "email", "gender", "imageUrl", "loginName", "mobile", "resetToken", "type", "userName",
				"version" }) {
			v.addProperty(key, str(info, key));
		}
		return v;
	}

	private static JsonElement publish(Call c) throws Refusal {
		if (c.str("contents").trim().isEmpty()) {
			throw new Refusal(1, "请输入内容");
		}
		JsonObject t = new JsonObject();
		for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
			if (!Arrays.asList("token", "deviceType", "interfaceVersion").contains(e.getKey())) {
				t.add(e.getKey(), e.getValue());
			}
		}
		t.addProperty("id", c.store.newId());
		t.addProperty("userId", c.me());
		t.addProperty("createDate", now());
		JsonObject baby = c.store.first("babies", "id", c.str("child_id"));
		t.addProperty("baby_birthdate", baby != null ? str(baby, "birthDate") : "");
		t.addProperty("isRemove", false);
		t.addProperty("stick", false);
		t.addProperty("version", "1");
		c.store.table("bbsTopics").add(t);
		c.msg = "发布成功";
		JsonObject data = new JsonObject();
		data.add("data", topicView(c, t));
		return data;
	}

	private static JsonElement deleteTopic(Call c) throws Refusal {
		JsonObject t = c.store.first("bbsTopics", "id", c.str("id"));
		if (t == null || !str(t, "userId").equals(c.me())) {
			throw new Refusal(1, "只能删除自己的帖子");
		}
		t.addProperty("isRemove", true);
		JsonObject o = new JsonObject();
		o.addProperty("id", str(t, "id"));
		return o;
	}

	/**
	 * topicId, contexts, media or replyImg, parentId (a reply answered); answers {data: the reply}. The one
	 * answered gets a family message (type 31), or, for a doctor's answer to a question, a message of type 32.
	 */
	private static JsonElement reply(Call c) throws Refusal {
		JsonObject t = c.store.first("bbsTopics", "id", c.str("topicId"));
		if (t == null || "true".equals(str(t, "isRemove"))) {
			throw new Refusal(1, "该帖子暂时不可用");
		}
		JsonObject parent = c.store.first("bbsReplies", "id", c.str("parentId"));
		JsonObject r = new JsonObject();
		r.addProperty("id", c.store.newId());
		r.addProperty("topicId", str(t, "id"));
		r.addProperty("staffId", c.me());
		r.addProperty("toStaffId", parent != null ? str(parent, "staffId") : str(t, "userId"));
		r.addProperty("parentId", parent != null ? str(parent, "id") : "");
		r.addProperty("contexts", c.str("contexts"));
		r.addProperty("media", c.str("media"));
		r.addProperty("replyImg", c.str("replyImg"));
		r.addProperty("createDate", now());
		r.addProperty("isRead", false);
		c.store.table("bbsReplies").add(r);
		JsonObject answer = new JsonObject();
		answer.addProperty("contexts", c.str("contexts"));
		answer.addProperty("createDate", str(r, "createDate"));
		if (!DOCTOR_QUESTION.equals(str(t, "topicType"))) {
			notifyFamily(c, str(r, "toStaffId"), t, 3, Backend.GSON.toJson(answer));
		} else if (Arrays.asList("3", "5").contains(str(info(c.store, c.me()), "type")) && !str(t, "userId").equals(c.me())) {
			DoctorPaths.notifyAsker(c, t, r);
		}
		JsonObject data = new JsonObject();
		data.add("data", replyView(c, r));
		return data;
	}

	/** themeId: the caller likes the post once. */
	private static JsonElement vote(Call c) throws Refusal {
		JsonObject t = c.store.first("bbsTopics", "id", c.str("themeId"));
		if (t == null) {
			throw new Refusal(1, "该帖子暂时不可用");
		}
		List<JsonObject> votes = c.store.where("topicVotes", "themeId", str(t, "id"));
		for (JsonObject v : votes) {
			if (str(v, "staffId").equals(c.me())) {
				throw new Refusal(1, "您已经赞过了");
			}
		}
		JsonObject v = new JsonObject();
		v.addProperty("themeId", str(t, "id"));
		v.addProperty("staffId", c.me());
		v.addProperty("createDate", now());
		c.store.table("topicVotes").add(v);
		notifyFamily(c, str(t, "userId"), t, 2, "");
		JsonObject o = new JsonObject();
		o.addProperty("themeId", str(t, "id"));
		o.addProperty("agreeThememNum", votes.size() + 1);
		return o;
	}

	/**
	 * A family-circle message (type 31) for the user answered or liked, as the app reads it: context is
	 * Base64 of a MessageDat whose title is the sender (MsgUser), content the post (MsgQuestion) and name
	 * the reply (MsgAnswer, objectType 3); objectType 2 is a like.
	 */
	private static void notifyFamily(Call c, String to, JsonObject topic, int objectType, String answer) {
		if (to.isEmpty() || to.equals(c.me())) {
			return;
		}
		JsonObject me = c.account.getAsJsonObject("userInfo");
		JsonObject user = new JsonObject();
		user.addProperty("userName", str(me, "userName"));
		user.addProperty("imageUrl", str(me, "imageUrl"));
		user.addProperty("gender", (int) num(me, "gender"));
		user.addProperty("type", str(me, "type"));
		JsonObject question = new JsonObject();
		question.addProperty("id", str(topic, "id"));
		question.addProperty("contents", str(topic, "contents"));
		question.addProperty("createDate", str(topic, "createDate"));
		question.addProperty("media", str(topic, "media"));
		JsonObject dat = new JsonObject();
		dat.addProperty("title", Backend.GSON.toJson(user));
		dat.addProperty("subTitle", str(me, "userName"));
		dat.addProperty("content", Backend.GSON.toJson(question));
		dat.addProperty("name", answer);
		dat.addProperty("imgurl", "");
		JsonObject m = new JsonObject();
		m.addProperty("id", c.store.newId());
		m.addProperty("staffId", to);
		m.addProperty("type", 31);
		m.addProperty("systemType", 2);
		m.addProperty("objectType", objectType);
		m.addProperty("objectId", str(topic, "id"));
		m.addProperty("createDate", now());
		m.addProperty("version", "1");
		m.addProperty("orderIndex", "0");
		m.addProperty("isRead", false);
		m.addProperty("isRemove", false);
		m.addProperty("context", Base64.getEncoder().encodeToString(Backend.GSON.toJson(dat).getBytes(StandardCharsets.UTF_8)));
		c.store.table("messages").add(m);
	}

	/** {data:[{id:{isRead|isRemove:true}}]}: flags on the caller's messages. */
	static boolean follows(Store s, String staffId, String relationId) {
		for (JsonObject f : s.where("follows", "staffId", staffId)) {
			if (str(f, "relationId").equals(relationId)) {
				return true;
			}
		}
		return false;
	}

	private static JsonElement follow(Call c) throws Refusal {
		String who = c.str("relationId");
		if (who.equals(c.me())) {
			throw new Refusal(1, "不能关注自己");
		}
		if (StartPaths.accountById(c.store, who) == null) {
			throw new Refusal(1, "该用户不存在");
		}
		if (!follows(c.store, c.me(), who)) {
			JsonObject f = new JsonObject();
			f.addProperty("staffId", c.me());
			f.addProperty("relationId", who);
			f.addProperty("createDate", now());
			c.store.table("follows").add(f);
		}
		JsonObject o = new JsonObject();
		o.addProperty("relationId", who);
		return o;
	}

	/** userId's fans in data and the users userId follows in data0; type "2" asks for the followed users in data. */
	private static JsonElement followLists(Call c) {
		List<JsonObject> fans = new ArrayList<JsonObject>();
		List<JsonObject> followed = new ArrayList<JsonObject>();
		for (JsonObject f : c.store.table("follows")) {
			if (str(f, "relationId").equals(c.str("userId"))) {
				fans.add(person(c, str(f, "staffId"), f));
			}
			if (str(f, "staffId").equals(c.str("userId"))) {
				followed.add(person(c, str(f, "relationId"), f));
			}
		}
		if ("2".equals(c.str("type"))) {
			return Store.dataOf(c.page(followed));
		}
		JsonObject data = Store.dataOf(c.page(fans));
		data.add("data0", Store.dataOf(c.page(followed)).get("data"));
		return data;
	}

	/** A user in a fans or follows list (entities ForumFansList, ForumFollowsList). */
	private static JsonObject person(Call c, String userId, JsonObject relation) {
		JsonObject info = info(c.store, userId);
		JsonObject v = new JsonObject();
		v.addProperty("id", userId);
		v.addProperty("userName", str(info, "userName"));
		v.addProperty("imageUrl", str(info, "imageUrl"));
		v.addProperty("gender", (int) num(info, "gender"));
		v.addProperty("birthDate", str(info, "childBirthday"));
		v.addProperty("createDate", str(relation, "createDate"));
		List<JsonObject> posts = topics(c, userId);
		v.addProperty("contents", posts.isEmpty() ? "" : str(posts.get(0), "contents"));
		v.addProperty("isAttention", follows(c.store, c.me(), userId) ? "1" : "0");
		v.addProperty("choose", false);
		return v;
	}

	static boolean blocks(Store s, String staffId, String blockedId) {
		for (JsonObject row : s.where("blacklist", "staffId", staffId)) {
			if (str(row, "blockedId").equals(blockedId)) {
				return true;
			}
		}
		return false;
	}

	/** staffId and relation: "2" puts the user on my blacklist, "1" takes them off. */
	private static JsonElement putBlacklist(Call c) {
		String who = c.str("staffId");
		c.store.table("blacklist").removeIf(r -> str(r, "staffId").equals(c.me()) && str(r, "blockedId").equals(who));
		if ("2".equals(c.str("relation"))) {
			JsonObject row = new JsonObject();
			row.addProperty("staffId", c.me());
			row.addProperty("blockedId", who);
			c.store.table("blacklist").add(row);
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", c.str("relation"));
		return o;
	}

	/** A message to a group conversation (chatGroups of type 2); "to" lists users ("[a, b]") who join the group. */
	private static JsonElement sendToGroup(Call c) throws Refusal {
		JsonObject group = c.store.first("chatGroups", "groupid", c.str("groupid"));
		if (group == null) {
			throw new Refusal(1, "群聊不存在");
		}
		addMembers(group, c.str("to"));
		return Store.dataOf(rows(DoctorPaths.addMessage(c.store, str(group, "groupid"), c.me(), "", c.str("filetype"),
				c.str("body"), "1")));
	}

	/** chatName, to ("[a, b]") and body: a new group of the caller and those users, opened with body. */
	private static JsonElement addGroupChat(Call c) {
		JsonObject group = new JsonObject();
		group.addProperty("groupid", c.store.newId());
		group.addProperty("type", "2");
		group.addProperty("chatName", c.str("chatName"));
		group.addProperty("from", c.me());
		group.addProperty("to", "");
		group.addProperty("members", c.me());
		addMembers(group, c.str("to"));
		c.store.table("chatGroups").add(group);
		DoctorPaths.addMessage(c.store, str(group, "groupid"), c.me(), "", "1", c.str("body"), "1");
		return group;
	}

	/** The id of the last message of a conversation that the user cleared from their history (0 if none). */
	static long clearedUpTo(Store s, String groupid, String staffId) {
		long last = 0;
		for (JsonObject clear : s.where("chatClears", "groupid", groupid)) {
			if (str(clear, "staffId").equals(staffId)) {
				last = Math.max(last, num(clear, "lastId"));
			}
		}
		return last;
	}

	private static void addMembers(JsonObject group, String list) {
		List<String> members = new ArrayList<String>(Arrays.asList(str(group, "members").split(",")));
		for (String id : list.replace("[", "").replace("]", "").split(",")) {
			if (!id.trim().isEmpty() && !members.contains(id.trim())) {
				members.add(id.trim());
			}
		}
		group.addProperty("members", String.join(",", members));
	}
}
