package com.welvezo.cvp.message;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
	public static final String TAG = "MessageUtil";

	private static int[] orderindexMap = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private int type = 1;
	private String context = "";
	private int objectType = 1;
	private String objectId = "";
	private int systemType = 2;
	private String userId = "";
	private String createDate = "";
	private String version = "";
	private String orderindex = "";

	/**
	 * Maps one server JSON object to a MessageSys2. Missing fields fall back to the opt defaults:
	 * empty string, 0 or false. Returns null when the text is not a JSON object.
	 */
	private static MessageSys2 toMsgObj(String jsonObjStr) {

		MessageSys2 msgtmp = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonObjStr);
			msgtmp = new MessageSys2();
			msgtmp.setId(jsonObj.optString("id"));
			msgtmp.setType(jsonObj.optInt("type"));
			msgtmp.setContext(jsonObj.optString("context"));
			msgtmp.setObjectType(jsonObj.optInt("objectType"));
			msgtmp.setObjectId(jsonObj.optString("objectId"));
			msgtmp.setSystemType(jsonObj.optInt("systemType"));
			msgtmp.setUserId(jsonObj.optString("userId"));
			msgtmp.setCreateDate(jsonObj.optString("createDate"));
			msgtmp.setVersion(jsonObj.optString("version"));

			// An absent or empty orderIndex is stored as "0" so the text sort in readMsgsNotice
			// always has a value to compare.
			String oindex = jsonObj.optString("orderIndex");
			if (oindex != null && !oindex.isEmpty()) {
				msgtmp.setOrderIndex(oindex);
			} else {
				msgtmp.setOrderIndex("0");
			}
			boolean isRead = jsonObj.optBoolean("isRead");
			if (isRead) {
				msgtmp.setFgReaded(1);
			} else {
				msgtmp.setFgReaded(0);
			}
		} catch (Exception e) {
		}

		return msgtmp;
	}

	/**
	 * Parses the "data" array of the response, stores the messages and returns how many new unread
	 * ones were added. Any failure outside a single element returns 0.
	 */
	private static int getMsg(String results, Context context) {
		int newCount = 0;
		AppLogger.info(TAG, "dataStr:" + results);
		try {
			ArrayList<MessageSys2> msgs = new ArrayList<MessageSys2>();
			User user = PrefsUtil.getUser(context);

			String userId = "";
			if (user != null) {
				userId = user.getUserInfo().getId();
			}

			JSONObject jsonObj = new JSONObject(results);
			String result = jsonObj.getString("data");
			AppLogger.info(TAG, "result:" + result);
			JSONArray jsonAry = new JSONArray(result);
			for (int i = 0; i < jsonAry.length(); i++) {
				String tmp = jsonAry.optString(i);
				AppLogger.info(TAG, "result1:" + tmp);

				try {
					// A null from toMsgObj makes setUserId throw inside this try, so that element
					// is skipped and the rest are kept.
					MessageSys2 msgtmp = toMsgObj(tmp);
					// Every message is stored under the logged-in user's id, whatever the server
					// sent, so the userId filters in the read queries match. With no user this is
					// the empty string.
					msgtmp.setUserId(userId);
					msgs.add(msgtmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			AppLogger.info(TAG, "msgs.size():" + msgs.size());
			if (!msgs.isEmpty()) {

				newCount = saveMsgs(msgs, context, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newCount;
	}

	// Escapes double quotes so a value can sit inside a quoted literal of a where clause
	private static String quoteSafe(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * Inserts or updates each message by id. Returns only the number of messages that were not
	 * stored before and arrive unread. Example: three incoming, one already stored, and of the two
	 * new ones one is read, gives 1. fgDel is set to 0 on both paths, so a stored row flagged as
	 * deleted shows again when the server resends it.
	 */
	private static int saveMsgs(List<MessageSys2> msgs, Context context,
			String tmpuid) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		int cnt = 0;
		for (MessageSys2 msg : msgs) {
			MessageSys2 msgo = db.findById(msg.getId(), MessageSys2.class);

			if (msgo == null) {
				if (msg.getFgReaded() == 0) {
					cnt++;
				}
				msg.setFgDel(0);
				if (msg.getUserId().isEmpty() && tmpuid != null) {
					msg.setUserId(tmpuid);
				}
				AppLogger.info(TAG, "db.save:" + msgs.size());
				db.save(msg);
			} else {
				msg.setFgDel(0);
				if (msgo.getFgReaded() == 1) {
					msg.setFgReaded(1);
				}
				msg.setFggoout(msgo.getFggoout());
				msg.setTimegoout(msgo.getTimegoout());
				if (msg.getUserId().isEmpty() && tmpuid != null) {
					msg.setUserId(tmpuid);
				}

				db.update(msg);
			}

		}

		return cnt;
	}

	public static List<MessageSys2> readMsgsNotice(Context context,
			String maxDate) {

		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		// Both createDate and maxDate are compared as strings, so they must share a format whose
		// text order matches time order. Types 31, 32, 41, 42 and 43 are left out here because
		// each has its own reader below. Returns at most 20 rows, or null when no user is logged
		// in.
		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId())
				+ "\" and fgDel=\"0\""
				+ " and type!=\"31\"" + " and type!=\"32\"" + " and type!=\"41\""
				+ " and type!=\"42\"" + " and type!=\"43\"" + " and createDate<\""
				+ quoteSafe(maxDate) + "\"" + " order by createDate desc limit 20";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		AppLogger.info("ErroDone", "time end:" + System.currentTimeMillis());

		// Sorts by orderIndex as text, not as a number, so "10" comes before "9". Null or empty
		// counts as "0". Collections.sort is stable, so rows with equal orderIndex keep the
		// newest-first order from the query. The final list is therefore not in date order.
		Collections.sort(messages, new Comparator<MessageSys2>() {
			@Override
			public int compare(MessageSys2 s1, MessageSys2 s2) {
				String tm1 = s1.getOrderIndex();
				String tm2 = s2.getOrderIndex();
				if (tm1 == null || tm1.isEmpty()) {
					tm1 = "0";
				}
				if (tm2 == null || tm2.isEmpty()) {
					tm2 = "0";
				}

				return tm1.compareTo(tm2);
			}
		});
		AppLogger.info("ErroDone", "time end2:" + System.currentTimeMillis());
		return messages;

	}

	public static List<MessageSys2> readMsgsFamily(Context context,
			String maxDate) {

		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId())
				+ "\" and fgDel=\"0\"" + " and type==\"31\"" + " and createDate<\"" + quoteSafe(maxDate)
				+ "\" order by createDate desc limit 20";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;

	}

	public static List<MessageSys2> readMsgsFamilyUnread(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " and type==\"31\"" + " and createDate<\"" + quoteSafe(maxDate) + "\""
				+ " order by createDate desc limit 20";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	/**
	 * Skips messages already read. A failed update is logged and the loop moves on to the next
	 * message.
	 */
	public static void setReadedMsgs(Context context, List<MessageSys2> msgs) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		for (MessageSys2 msg : msgs) {
			if (msg.getFgReaded() != 1) {
				msg.setFgReaded(1);

				try {
					db.update(msg);
					updateMsgStatue(db, msg);
				} catch (Exception e) {
					AppLogger.info("sqlerro", "update erro:" + e.getMessage());
				}
			}
		}
	}

	public static List<MessageSys2> readMsgsDoctor(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId())
				+ "\" and fgDel=\"0\"" + " and type==\"32\"" + " and createDate<\"" + quoteSafe(maxDate)
				+ "\" order by createDate desc limit 20";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	public static List<MessageSys2> readMsgsDoctorUnRead(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " and type==\"32\"" + " and createDate<\"" + quoteSafe(maxDate) + "\""
				+ " order by createDate desc limit 20";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	public static List<MessageSys2> readMsgsUnReadChats(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " and type==\"41\"" + " and createDate<\"" + quoteSafe(maxDate) + "\""
				+ " order by createDate desc limit 2147483647";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	public static List<MessageSys2> readMsgsUnReadService(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " and type==\"42\"" + " and createDate<\"" + quoteSafe(maxDate) + "\""
				+ " order by createDate desc limit 2147483647";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	public static List<MessageSys2> readMsgsUnReadChatsSys(Context context,
			String maxDate) {
		List<MessageSys2> messages = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return null;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " and type==\"43\"" + " and createDate<\"" + quoteSafe(maxDate) + "\""
				+ " order by createDate desc limit 2147483647";

		AppLogger.info("ErroDone", "time begin:" + System.currentTimeMillis());
		messages = db.findAllByWhere(MessageSys2.class, sqlsyn);

		return messages;
	}

	/**
	 * The given list is cleared and filled in place. Messages whose content cannot be decoded are
	 * left out.
	 */
	public static void msgsSys2Notice(List<MessageSys2> msgs,
			ArrayList<MessageNotice> message, Context context) {
		if (message == null) {
			message = new ArrayList<MessageNotice>();
		} else {
			message.clear();
		}

		if (msgs != null) {
			for (MessageSys2 msg : msgs) {
				MessageNotice message2 = messageSys2Notice(msg);
				if (message2 != null) {
					message.add(message2);
				}
			}
		}

	}

	public static void saveMsg(MessageSys2 msg, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		db.save(msg);
	}

	public static MessageSys2 saveMsg(String datas, Context context) {
		MessageSys2 msgtmp = null;
		FinalDb db = DatabaseFactory.createUserDb(context);
		Gson gsonDat = new Gson();

		msgtmp = gsonDat.fromJson(datas, new TypeToken<MessageSys2>() {
		}.getType());
		db.save(msgtmp);

		return msgtmp;
	}

	public static void updateMsgReaded(String idd, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		MessageSys2 msg = db.findById(idd, MessageSys2.class);
		if (msg.getFgReaded() != 1) {
			msg.setFgReaded(1);

			try {
				db.update(msg);
				updateMsgStatue(db, msg);
			} catch (Exception e) {
				AppLogger.info("sqlerro", "update erro:" + e.getMessage());
			}
		}
	}

	/**
	 * MessageStatue mirrors the read and deleted flags of a message under the same id. The record
	 * is created on first change and overwritten afterwards. It remains until the server confirms
	 * it in updateMsgSys2.
	 */
	private static void updateMsgStatue(FinalDb db, MessageSys2 msg) {
		MessageStatue msgStatue = db.findById(msg.getId(),
				MessageStatue.class);
		if (msgStatue == null) {
			msgStatue = new MessageStatue();
			msgStatue.setId(msg.getId());
			msgStatue.setUserId(msg.getUserId());
			msgStatue.setFgReaded(msg.getFgReaded());
			msgStatue.setFgDel(msg.getFgDel());
			db.save(msgStatue);
		} else {
			msgStatue.setId(msg.getId());
			msgStatue.setUserId(msg.getUserId());
			msgStatue.setFgReaded(msg.getFgReaded());
			msgStatue.setFgDel(msg.getFgDel());
			db.update(msgStatue);
		}
	}

	public static void updateMsgGoout(String idd, Context context,
			String goout, String timeout) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		MessageSys2 msg = db.findById(idd, MessageSys2.class);
		msg.setFggoout(goout);
		msg.setTimegoout(timeout);

		try {
			db.update(msg);
		} catch (Exception e) {
			AppLogger.info("sqlerro", "update erro:" + e.getMessage());
		}
	}

	/**
	 * The message row is deleted outright. The fgDel=1 set above survives only in the
	 * MessageStatue record, which updateMsgSys2 later reports to the server. Nothing happens when
	 * no user is logged in.
	 */
	public static void updateMsgDeled(String idd, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		MessageSys2 msg = db.findById(idd, MessageSys2.class);
		msg.setFgDel(1);
		User user = PrefsUtil.getUser(context);
		if (user != null) {
			db.deleteByWhere(
					MessageSys2.class,
					" userId=\"" + quoteSafe(user.getUserInfo().getId())
							+ "\" and id=\"" + quoteSafe(msg.getId()) + "\"");

			updateMsgStatue(db, msg);
		}
	}

	/**
	 * Returns the total of unread, not-deleted messages for the current user and refills nunArr,
	 * which must be mutable, with six counters. Example: unread types 31, 31, 42 and 7 return 4
	 * and leave nunArr as [1, 2, 0, 0, 1, 0]. With no user it returns 0 and leaves nunArr
	 * untouched.
	 */
	public static int getMessageNoticeUnreadNum(Context context,
			List<Integer> nunArr) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		int num = 0;
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return 0;
		}

		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\""
				+ " and fgDel=\"0\"" + " and fgReaded=\"0\""
				+ " order by createDate desc";

		List<MessageSys2> mymsgs = db.findAllByWhere(MessageSys2.class, sqlsyn);

		num = mymsgs.size();

		// slots 1-5 count types 31, 32, 41, 42 and 43; slot 0 counts all other types
		nunArr.clear();
		nunArr.add(0);
		nunArr.add(0);
		nunArr.add(0);
		nunArr.add(0);
		nunArr.add(0);
		nunArr.add(0);
		for (MessageSys2 msy : mymsgs) {
			if (msy.getType() == MessageConstant.MsgType_Family) {
				nunArr.set(1, nunArr.get(1) + 1);
			} else if (msy.getType() == MessageConstant.MsgType_Doctor) {
				nunArr.set(2, nunArr.get(2) + 1);

			} else if (msy.getType() == MessageConstant.MsgType_Chat_Persional) {
				nunArr.set(3, nunArr.get(3) + 1);

			} else if (msy.getType() == MessageConstant.MsgType_Service) {
				nunArr.set(4, nunArr.get(4) + 1);

			} else if (msy.getType() == MessageConstant.MsgType_Chats_Sys) {
				nunArr.set(5, nunArr.get(5) + 1);

			} else {

				nunArr.set(0, nunArr.get(0) + 1);
			}
		}

		// Sets the flag on the first call; later calls leave it as it is.
		if (!PrefsUtil.getBoolean(context, "delErroMsg")) {
			PrefsUtil.putBoolean(context, "delErroMsg", true);

		}

		return num;
	}

	public static void delMessageAfterUnassociate(String babyId, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user != null) {
			// Removes every message of the current user whose objectId equals babyId.
			db.deleteByWhere(
					MessageSys2.class,
					" userId=\"" + quoteSafe(user.getUserInfo().getId())
							+ "\" and objectId=\"" + quoteSafe(babyId) + "\"");
		}

	}

	/**
	 * The context field holds Base64 text of a JSON MessageDat. Returns null when the decoded text
	 * is empty, does not parse, or parses to null. Base64.decode sits outside the try, so
	 * malformed Base64 throws to the caller instead.
	 */
	public static MessageNotice messageSys2Notice(MessageSys2 messageSys2) {
		MessageNotice message = new MessageNotice();
		MessageBase base = new MessageBase();
		setBase(messageSys2, base);
		message.setBase(base);

		String strList = messageSys2.getContext();
		String strList1 = new String(Base64.decode(strList, Base64.DEFAULT));
		AppLogger.info(TAG, "strList11:" + strList1);
		try {
			if (!strList1.isEmpty()) {
				Gson gsonDat = new Gson();
				MessageDat msgDat = gsonDat.fromJson(strList1,
						new TypeToken<MessageDat>() {
						}.getType());

				if (msgDat != null) {
					message.setDat(msgDat);
					return message;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void setBase(MessageSys2 messageSys, MessageBase base) {
		base.setCreateDate(messageSys.getCreateDate());
		base.setFgReaded(messageSys.getFgReaded());
		base.setId(messageSys.getId());
		base.setObjectId(messageSys.getObjectId());
		base.setObjectType(messageSys.getObjectType());
		base.setType(messageSys.getType());
		base.setUserId(messageSys.getUserId());
		base.setVersion(messageSys.getVersion());
		base.setOrderindex(messageSys.getOrderIndex());
		base.setFggoout(messageSys.getFggoout());
		base.setTimegoout(messageSys.getTimegoout());
	}

	/**
	 * Returns the position of the baby in the user's MyBaby rows in the order the query returns
	 * them, or -1 if it is absent. The 0 returned with no user is the same value as a match at the
	 * first position.
	 */
	public static int getIdxBaby(String id, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		User user = PrefsUtil.getUser(context);
		if (user == null) {
			return 0;
		}
		String sqlsyn = " userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\"";
		List<MyBaby> myBabies = db.findAllByWhere(MyBaby.class, sqlsyn);

		int res = isOnMybabies(id, myBabies);
		return res;
	}

	private static int isOnMybabies(String id, List<MyBaby> myBabies) {

		int i = 0;
		for (MyBaby myBaby : myBabies) {
			// Each MyBaby row stores its Baby as JSON text, so every row is parsed before the id
			// check.
			Baby baby = new Gson().fromJson(myBaby.getBaby(),
					new TypeToken<Baby>() {
					}.getType());

			if (id.equals(baby.getId())) {
				return i;
			}

			i++;
		}

		return -1;
	}

	public static void getMsgSys(final String uri, final Context context,
			int isGet, final AfterSuceessListener afterSuceessListener) {
		getMsgSys(uri, context, isGet, afterSuceessListener,
				true);
	}

	public static void getMsgSys(final String uri, final Context context,
			int isGet,
			final AfterSuceessListener afterSuceessListener,
			final boolean fgDialogShow) {
		boolean flagMessageF = false;
		flagMessageF = PrefsUtil.getBooleanRes(context, R.string.nonewMessage);
		// The player is initialised here because playSound is called from the response callback.
		BackgroundSoundPlayer.init(context);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("systemType", "2");
		map.put("isRemove", Boolean.toString(false));
		map.put("isSend", Boolean.toString(false));

		// boolean values are sent as JSON literals, not strings
		Gson gson = new Gson();
		String body = gson.toJson(map);
		body = body.replaceAll("\"true\"", "true");
		body = body.replaceAll("\"false\"", "false");

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/systemUtil/getMessage2_1", body,
				new MyAsyncHttpResponseHandler(context, "/systemUtil/getMessage2_1", body,
						fgDialogShow) {

					@Override
					public void onStart() {
						AppLogger.info(TAG,
								"post is Starting fgDialogShow:"
										+ fgDialogShow);
						if (fgDialogShow) {
							DialogManager.showMessage(context, "消息获取中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, "Success getMsgSys = "
								+ new String(responseBody));

						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> res;
							try {
								res = ApiManagerUtil.getCommonApiResult(
										context, resqonce);
							} catch (Exception e) {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}

								return;
							}

							if (res != null && res.isSuccess()) {
								int newCount = getMsg(res.getDataString(),
										context);
								// The sound and the "push_get_message" broadcast fire only when at
								// least one new unread message was stored.
								if (newCount != 0) {
									BackgroundSoundPlayer
											.playSound(R.raw.s_whistle);
									Intent updataIntent = new Intent(
											"push_get_message");
									context.sendBroadcast(updataIntent);
								}

								// The listener runs on success, on an empty body and on network
								// failure, but not when the result cannot be parsed or reports
								// failure. The nonewMessage preference is set only when a listener
								// was given.
								if (afterSuceessListener != null) {
									afterSuceessListener.afterSuceessDo();
									PrefsUtil.putBooleanRes(context,
											R.string.nonewMessage,
											true);

								}

								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							} else {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							}
						} else {

							AppLogger.error(TAG, "resqonce is null");
							if (fgDialogShow) {
								DialogManager.dismissCurrent();
							}

							if (afterSuceessListener != null) {
								afterSuceessListener.afterSuceessDo();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable ex) {
						super.onFailure(statusCode, headers, errResponse,
								ex);

						if (afterSuceessListener != null) {
							afterSuceessListener.afterSuceessDo();
						}
					}
				});
	}

	/**
	 * Fetches messages of one type created up to now, with page size Integer.MAX_VALUE, optionally
	 * only unread ones. Unlike getMsgSys, it always broadcasts after a successful response,
	 * whatever the number of new messages.
	 */
	public static void getMsgSys2(final String uri, final Context context,
			final String msgType, final AfterSuceessListener afterSuceessListener,
			final boolean fgDialogShow, final boolean fgUnreaded) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("systemType", "2");
		map.put("isRemove", Boolean.toString(false));
		map.put("until", DateUtil.getNowDateTime());
		map.put("pageSize", "2147483647");
		map.put("type", msgType);
		if (fgUnreaded) {
			map.put("isRead", Boolean.toString(false));
		}

		Gson gson = new Gson();
		String body = gson.toJson(map);
		body = body.replaceAll("\"true\"", "true");
		body = body.replaceAll("\"false\"", "false");

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/systemUtil/getMessage2_1", body,
				new MyAsyncHttpResponseHandler(context, "/systemUtil/getMessage2_1", body) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
						if (fgDialogShow) {
							DialogManager.showMessage(context, "消息获取中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG,
								"Success getMsgSys2 = "
										+ new String(responseBody));

						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> res;
							try {
								res = ApiManagerUtil.getCommonApiResult(
										context, resqonce);
							} catch (Exception e) {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}

								return;
							}

							if (res != null && res.isSuccess()) {
								if (fgDialogShow) {
									DialogManager.showTipAndDismiss(res
											.getMsg());
								}

								getMsg(res.getDataString(), context);
								Intent updataIntent = new Intent(
										"push_get_message");
								context.sendBroadcast(updataIntent);
								if (afterSuceessListener != null) {
									afterSuceessListener.afterSuceessDo();
								}

							} else {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
							if (fgDialogShow) {
								DialogManager.dismissCurrent();
							}

							if (afterSuceessListener != null) {
								afterSuceessListener.afterSuceessDo();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable ex) {
						super.onFailure(statusCode, headers, errResponse, ex);

						if (afterSuceessListener != null) {
							afterSuceessListener.afterSuceessDo();
						}
					}
				});
	}

	/**
	 * Sends every MessageSys row to the server and deletes them all locally only after a
	 * successful reply. No request is made when the table is empty or cannot be read.
	 */
	public static void uploadMsgSys(Context context,
			final AfterSuceessListener afterSuceessListener,
			boolean fgDialogShow) {

		FinalDb db = DatabaseFactory.createUserDb(context);
		List<MessageSys> msgLs = null;
		try {
			msgLs = db.findAll(MessageSys.class);
		} catch (Exception err) {
		}

		if (msgLs == null || msgLs.size() == 0) {
			return;
		}

		String jsonStr = "";
		try {
			JSONArray jsonArray = new JSONArray();
			for (MessageSys msg : msgLs) {
				JSONObject jsontmp = getJsonObj(msg);
				jsonArray.put(jsontmp);
			}
			JSONObject jsonAllObj = new JSONObject();
			jsonAllObj.put("data", jsonArray);
			jsonStr = jsonAllObj.toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String json = jsonStr;

		final String uri = "/systemUtil/uploadMessage2_0";
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, uri, json,
				new MyAsyncHttpResponseHandler(context, uri, json) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
						if (fgDialogShow) {
							DialogManager.showMessage(context, "消息上传中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, uri + " Success" + new String(responseBody));

						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> res;
							try {
								res = ApiManagerUtil.getCommonApiResult(
										context, resqonce);
							} catch (Exception e) {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}

								return;
							}

							if (res != null && res.isSuccess()) {
								if (fgDialogShow) {
									DialogManager.showTipAndDismiss(res
											.getMsg());
								}

								try {
									FinalDb db = DatabaseFactory
											.createUserDb(context);
									db.deleteAll(MessageSys.class);
								} catch (Exception err) {
									AppLogger.info(TAG, "erro:"
											+ err.getMessage());
								}

								if (afterSuceessListener != null) {
									afterSuceessListener.afterSuceessDo();
								}

							} else {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
							if (fgDialogShow) {
								DialogManager.dismissCurrent();
							}
							if (afterSuceessListener != null) {
								afterSuceessListener.afterSuceessDo();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable ex) {
						super.onFailure(statusCode, headers, errResponse, ex);

						if (afterSuceessListener != null) {
							afterSuceessListener.afterSuceessDo();
						}
					}
				});

	}

	/**
	 * The id is sent as text. isRead is true for any nonzero fgReaded, and isRemove is always
	 * false.
	 */
	private static JSONObject getJsonObj(MessageSys msg) {
		String id = "" + msg.getId();
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("type", msg.getType());
			obj.put("context", msg.getContext());
			obj.put("objectType", msg.getObjectType());
			obj.put("objectId", msg.getObjectId());
			obj.put("systemType", msg.getSystemType());
			obj.put("userId", msg.getUserId());
			obj.put("createDate", msg.getCreateDate());
			obj.put("version", msg.getVersion());
			obj.put("orderIndex", msg.getOrderIndex());

			boolean fgreaded = false;
			if (msg.getFgReaded() != 0) {
				fgreaded = true;
			}

			obj.put("isRead", fgreaded);
			obj.put("isRemove", false);

		} catch (Exception err) {

		}
		return obj;
	}

	/**
	 * Tells the server which messages were removed (fgdel true) or read (fgdel false). Example:
	 * ids ["a"] with fgdel gives {"data":[{"a":{"isRemove":true}}]}. A user must be logged in,
	 * because getToken is called without a check.
	 */
	public static void updateMsgSys2(Context context,
			final AfterSuceessListener afterSuceessListener,
			boolean fgDialogShow, List<String> idList, boolean fgdel) {
		User user = PrefsUtil.getUser(context);
		FinalDb db = DatabaseFactory.createUserDb(context);

		List<MessageStatue> resultList = new ArrayList<MessageStatue>();
		List<MessageSys2> msg = new ArrayList<MessageSys2>();

		try {

			for (int i = 0; i < idList.size(); i++) {
				// One entry is added per id even when no row is found, so the lists keep the
				// length of idList and contain nulls for unknown ids. Nulls are skipped when the
				// body is built.
				resultList.add(db.findById(idList.get(i), MessageStatue.class));
				msg.add(db.findById(idList.get(i), MessageSys2.class));
			}

			AppLogger.info(TAG, "resultList = " + resultList.toString());
			AppLogger.info(TAG, "msg = " + msg.toString());
		} catch (Exception err) {

		}

		String token = user.getToken();

		String jsonStr = "";

		try {
			JSONArray jsonArray = new JSONArray();
			if (fgdel) {

				// The removal path reads MessageStatue rather than MessageSys2, because
				// updateMsgDeled drops the MessageSys2 row and keeps only the status record. No
				// request is sent when idList is empty.
				if (resultList == null || resultList.size() == 0) {
					return;
				}
				for (MessageStatue msgStatue : resultList) {
					if (msgStatue != null) {
						JSONObject jsonBody = new JSONObject().put("isRemove",
								true);
						JSONObject jsontmp = new JSONObject().put(
								msgStatue.getId(), jsonBody);
						jsonArray.put(jsontmp);
					}
				}
			} else {

				if (resultList == null || resultList.size() == 0) {
					return;
				}
				for (MessageSys2 msgSys : msg) {
					if (msgSys != null) {
						JSONObject jsonBody = new JSONObject().put("isRead",
								true);
						JSONObject jsontmp = new JSONObject().put(
								msgSys.getId(), jsonBody);
						jsonArray.put(jsontmp);
					}
				}
			}

			JSONObject jsonAllObj = new JSONObject();
			jsonAllObj.put("data", jsonArray);
			jsonStr = jsonAllObj.toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String json = jsonStr;

		final String uri = "/systemUtil/updateMessage2_0";
		AppLogger.info(TAG, "jsonStr : " + json);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, uri, json,
				new MyAsyncHttpResponseHandler(context, uri, json) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
						if (fgDialogShow) {
							DialogManager.showMessage(context, "消息更新中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, "Success" + new String(responseBody));

						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> res;
							try {
								res = ApiManagerUtil.getCommonApiResult(
										context, resqonce);
							} catch (Exception e) {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}

								return;
							}

							if (res != null && res.isSuccess()) {
								if (fgDialogShow) {
									DialogManager.showTipAndDismiss(res
											.getMsg());
								}

								// the server answers with the ids it has applied; their local status records go
								try {
									JSONArray jsonArray = new JSONObject(res
											.getDataString())
											.getJSONArray("data");
									FinalDb db_1 = DatabaseFactory
											.createUserDb(context);

									for (int i = 0; i < jsonArray.length(); i++) {
										String idDes = jsonArray.optString(i);
										AppLogger.info(TAG, idDes);
										db_1.deleteByWhere(
												MessageStatue.class,
												" userId=\""
														+ quoteSafe(user
																.getUserInfo()
																.getId())
														+ "\" and id=\""
														+ quoteSafe(idDes) + "\"");

									}
								} catch (Exception e) {
								}

								if (afterSuceessListener != null) {
									afterSuceessListener.afterSuceessDo();
								}

							} else {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							}
						} else {

							AppLogger.error(TAG, "resqonce is null");
							if (fgDialogShow) {
								DialogManager.dismissCurrent();
							}

							if (afterSuceessListener != null) {
								afterSuceessListener.afterSuceessDo();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable ex) {
						super.onFailure(statusCode, headers, errResponse, ex);

						if (afterSuceessListener != null) {
							afterSuceessListener.afterSuceessDo();
						}
					}
				});
	}

	public interface AfterSuceessListener {
		public void afterSuceessDo();
	}

	// 我的提问
	public static void getMsgSysMyQuestion(String uri, final Context context,
			final AfterSuceessListener afterSuceessListener,
			final boolean fgDialogShow) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isRead", "false");

		Gson gson = new Gson();
		String myBody = gson.toJson(map);

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/bbstopic/queryIsNotReadCount", myBody,
				new MyAsyncHttpResponseHandler(context,
						"/bbstopic/queryIsNotReadCount", myBody, fgDialogShow) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
						if (fgDialogShow) {
							DialogManager.showMessage(context, "消息获取中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG,
								"Success getMsgSysMyQuestion = "
										+ new String(responseBody));

						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> res;
							try {
								res = ApiManagerUtil.getCommonApiResult(
										context, resqonce);
							} catch (Exception e) {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}

								return;
							}

							if (res != null && res.isSuccess()) {
								if (fgDialogShow) {
									DialogManager.showTipAndDismiss(res
											.getMsg());
								}

								int newCount = getMyQuestionMsg(
										res.getDataString(), context);
								if (newCount != 0) {

								}

								if (afterSuceessListener != null) {
									afterSuceessListener.afterSuceessDo();
								}

							} else {
								if (fgDialogShow) {
									DialogManager.dismissCurrent();
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
							if (fgDialogShow) {
								DialogManager.dismissCurrent();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable ex) {
						super.onFailure(statusCode, headers, errResponse, ex);
					}
				});
	}

	/**
	 * Replaces the whole MyQuestionMsg table with the server's list and returns the sum of
	 * notReadCount. Example: counts 2 and 3 for two doctors return 5. Users whose type is "3" get
	 * 0, and their table is left as it is. The table is cleared even when nothing could be parsed.
	 */
	private static int getMyQuestionMsg(String results, Context context) {
		int newCount = 0;
		User user = PrefsUtil.getUser(context);
		if (user == null || "3".equals(user.getUserInfo().getType())) {
			return 0;
		}

		AppLogger.info(TAG, "dataStr:" + results);
		ArrayList<MyQuestionMsg> msgs = new ArrayList<MyQuestionMsg>();

		String userId = user.getUserInfo().getId();

		try {
			JSONObject jsonObj = new JSONObject(results);
			String result = jsonObj.getString("data");
			AppLogger.info(TAG, "result:" + result);
			JSONArray jsonAry = new JSONArray(result);
			for (int i = 0; i < jsonAry.length(); i++) {
				String tmp = jsonAry.optString(i);
				AppLogger.info(TAG, "result1:" + tmp);

				try {
					JSONObject jsonTmp = new JSONObject(tmp);
					MyQuestionMsg msgtmp = new MyQuestionMsg();
					msgtmp.setDoctorId(jsonTmp.optString("doctorId"));
					msgtmp.setNotReadCount(jsonTmp.optInt("notReadCount"));
					msgtmp.setUserId(userId);
					msgs.add(msgtmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLogger.info(TAG, "msgs.size():" + msgs.size());

		FinalDb db = DatabaseFactory.createUserDb(context);

		db.deleteAll(MyQuestionMsg.class);

		if (!msgs.isEmpty()) {
			newCount = saveMyQuestionMsgs(msgs, context, userId);
		}
		return newCount;
	}

	private static int saveMyQuestionMsgs(List<MyQuestionMsg> msgs,
			Context context, String userId) {
		int newCount = 0;

		FinalDb db = DatabaseFactory.createUserDb(context);

		for (MyQuestionMsg myQuestionMsg : msgs) {
			db.save(myQuestionMsg);
			newCount += myQuestionMsg.getNotReadCount();
		}

		AppLogger.info(TAG, "newCnt:" + newCount);
		return newCount;

	}

	public static void readMyQuestionMsgs(List<MyQuestionMsg> msgs,
			Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);

		User user = PrefsUtil.getUser(context);
		if (user != null) {
			List<MyQuestionMsg> msgo = db.findAllByWhere(MyQuestionMsg.class,
					" userId=\"" + quoteSafe(user.getUserInfo().getId()) + "\"");

			if (msgo != null) {
				msgs.addAll(msgo);
			}

			AppLogger.info(TAG, "readMyQuestionMsgs:" + msgs.size());
		}
	}

	/**
	 * forId is the primary key of MyQuestionMsg.
	 */
	public static void updateMyQuestionMsgReaded(String forId, Context context) {

		FinalDb db = DatabaseFactory.createUserDb(context);
		MyQuestionMsg msg = db.findById(forId, MyQuestionMsg.class);
		if (msg != null) {
			msg.setNotReadCount(0);
			try {
				db.update(msg);
			} catch (Exception e) {
				AppLogger.info("sqlerro", "update erro:" + e.getMessage());
			}
		}

	}

	/**
	 * Only the first row matching the user and doctor is updated.
	 */
	public static void updateMyQuestionMsg(String doctorId, String userId,
			int notRealCount, Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		AppLogger.info("delMsg", "doctorId:" + doctorId + " userId:" + userId
				+ " count:" + notRealCount);
		List<MyQuestionMsg> msgo = db.findAllByWhere(MyQuestionMsg.class,
				" userId=\"" + quoteSafe(userId) + "\" and doctorId=\"" + quoteSafe(doctorId) + "\"");

		if (msgo != null && !msgo.isEmpty()) {
			MyQuestionMsg msg = msgo.get(0);
			AppLogger.info("delMsg", "msg" + msg.getNotReadCount());
			msg.setNotReadCount(notRealCount);
			try {
				db.update(msg);
			} catch (Exception e) {
				AppLogger.info("sqlerro", "update erro:" + e.getMessage());
			}
		}
	}
}
