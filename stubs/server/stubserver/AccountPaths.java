package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of register, reset password, link a baby, bind mobile, edit my account, log out, and the
 * sign-in through another platform. The SMS gateway's stand-in keeps the last code issued to each
 * mobile in the table smsCodes, prints it on the console and checks it when it comes back.
 */
final class AccountPaths {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** userInfo fields that /staff/updateEx may change. */
	private static final List<String> EDITABLE = Arrays.asList("userName", "mobile", "gender", "imageUrl", "backGroud",
			"babyBackgroud");

	private AccountPaths() {
	}

	static void register(Backend b) {
		b.on("/register/mobile/register/identifyingCode", false, c -> {
			String mobile = freeMobile(c);
			JsonObject data = new JsonObject();
			// NewMobileAuthActivity compares the code typed in with this one itself.
			data.addProperty("checkCode", issueCode(c.store, mobile));
			return data;
		});
		b.on("/register/mobile/register/user", false, AccountPaths::registerUser);
		b.on("/register/mobile/register/reset", false, c -> {
			issueCode(c.store, c.str("mobile"));
			return new JsonObject();
		});
		b.on("/register/mobile/register/resetCheck", false, AccountPaths::resetPassword);
		b.on("/register/mobile/banding/identifyingCode", true, c -> {
			issueCode(c.store, freeMobile(c));
			return new JsonObject();
		});
		b.on("/login/mobile/bandMobile", true, c -> {
			checkCode(c.store, c.str("mobile"), c.str("code"));
			setMobile(c.account, c.str("mobile"));
			c.msg = "绑定成功";
			return new JsonObject();
		});
		b.on("/user/getBaby", true, AccountPaths::babiesOfPhone);
		b.on("/staffrelation/associatedBaby", true, AccountPaths::associateBaby);
		b.on("/staff/updateEx", true, AccountPaths::updateAccount);
		b.on("/login/mobile/loginOut", true, c -> {
			c.store.logout(c.str("token"));
			c.msg = "注销成功";
			return new JsonObject();
		});
	}

	/** A new 6-digit code for the mobile, replacing the one issued before; printed as the gateway's message. */
	static String issueCode(Store store, String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject row = store.first("smsCodes", "mobile", mobile);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("mobile", mobile);
			store.table("smsCodes").add(row);
		}
		row.addProperty("code", code);
		System.out.println("[sms] " + mobile + ": 验证码 " + code);
		return code;
	}

	/** Refuses any code but the last one issued to the mobile; a right code is used up. */
	static void checkCode(Store store, String mobile, String code) throws Refusal {
		JsonObject row = store.first("smsCodes", "mobile", mobile);
		if (row == null || code.isEmpty() || !str(row, "code").equals(code)) {
			throw new Refusal(1, "验证码错误");
		}
		store.table("smsCodes").remove(row);
	}

	/** The request's mobile, refused when an account already has it. */
	private static String freeMobile(Call c) throws Refusal {
		String mobile = c.str("mobile");
		if (StartPaths.accountByLoginName(c.store, mobile) != null) {
			throw new Refusal(1, "该手机号已注册");
		}
		return mobile;
	}

	/** The MD5 the app sends for the account's password: seeded accounts hold it in clear, others as passwordMd5. */
	static String passwordMd5(JsonObject account) {
		return account.has("passwordMd5") ? str(account, "passwordMd5") : Store.md5(str(account, "password"));
	}

	/** mobile, code, password (MD5), userName: a new parent account, logged in. */
	private static JsonElement registerUser(Call c) throws Refusal {
		String mobile = freeMobile(c);
		checkCode(c.store, mobile, c.str("code"));
		String name = c.str("userName");
		JsonObject account = newAccount(c.store, name.isEmpty() ? mobile : name, "1", "");
		account.getAsJsonObject("userInfo").addProperty("loginName", mobile);
		account.getAsJsonObject("userInfo").addProperty("mobile", mobile);
		account.addProperty("passwordMd5", c.str("password"));
		c.msg = "注册成功";
		return StartPaths.user(c.store, account, c.store.login(account));
	}

	/** mobile, code, password (MD5): the account of the mobile takes the new password. */
	private static JsonElement resetPassword(Call c) throws Refusal {
		checkCode(c.store, c.str("mobile"), c.str("code"));
		JsonObject account = StartPaths.accountByLoginName(c.store, c.str("mobile"));
		if (account == null) {
			throw new Refusal(1, "该手机号未注册");
		}
		account.remove("password");
		account.addProperty("passwordMd5", c.str("password"));
		c.msg = "密码修改成功";
		return new JsonObject();
	}

	/** Sign-in through another platform (uid, platform_type, nickname, image, gender): its account, made on first use. */
	static JsonElement thirdLogin(Call c) {
		JsonObject account = null;
		for (JsonObject a : c.store.table("accounts")) {
			if (str(a, "uid").equals(c.str("uid")) && str(a, "platformType").equals(c.str("platform_type"))) {
				account = a;
			}
		}
		if (account == null) {
			account = newAccount(c.store, c.str("nickname"), c.str("gender"), c.str("image"));
			account.addProperty("uid", c.str("uid"));
			account.addProperty("platformType", c.str("platform_type"));
		}
		c.msg = "登录成功";
		return StartPaths.user(c.store, account, c.store.login(account));
	}

	private static JsonObject newAccount(Store store, String userName, String gender, String imageUrl) {
		JsonObject info = new JsonObject();
		info.addProperty("id", store.newId());
		info.addProperty("loginName", "");
		info.addProperty("mobile", "");
		info.addProperty("userName", userName);
		info.addProperty("type", "1");
		info.addProperty("gender", gender);
		info.addProperty("imageUrl", imageUrl);
		info.addProperty("version", "1");
		info.addProperty("babyBackgroud", "");
		info.addProperty("doctorApproved", "0");
		JsonObject account = new JsonObject();
		account.addProperty("companyId", "");
		account.addProperty("isAdmin", "0");
		account.addProperty("integral", "0");
		account.add("userInfo", info);
		store.table("accounts").add(account);
		return account;
	}

	/** A new mobile also becomes the login name where that was the old mobile. */
	private static void setMobile(JsonObject account, String mobile) {
		JsonObject info = account.getAsJsonObject("userInfo");
		if (str(info, "loginName").isEmpty() || str(info, "loginName").equals(str(info, "mobile"))) {
			info.addProperty("loginName", mobile);
		}
		info.addProperty("mobile", mobile);
	}

	/** mobileNumber: the register's children with that parent phone that the caller has not linked yet. */
	private static JsonElement babiesOfPhone(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject baby : c.store.where("babies", "parentPhone", c.str("mobileNumber"))) {
			if (!c.str("mobileNumber").isEmpty() && relation(c, str(baby, "id")) == null) {
				rows.add(baby);
			}
		}
		return Store.dataOf(rows);
	}

	private static JsonObject relation(Call c, String babyId) {
		for (JsonObject r : c.store.where("relations", "staffId", c.me())) {
			if (str(r, "userId").equals(babyId)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * birthDate (yyyy/MM/dd) with cardNo (child code), barCode, or householderName (the baby's, mother's
	 * or father's name); mobile and code from a user without a mobile. Links the child and answers the
	 * caller's babies, the new one last.
	 */
	private static JsonElement associateBaby(Call c) throws Refusal {
		if (c.body.has("mobile")) {
			checkCode(c.store, c.str("mobile"), c.str("code"));
		}
		String birthDate = c.str("birthDate").replace('/', '-');
		JsonObject found = null;
		for (JsonObject baby : c.store.table("babies")) {
			if (str(baby, "birthDate").startsWith(birthDate) && !birthDate.isEmpty() && matches(c, baby)) {
				found = baby;
			}
		}
		if (found == null) {
			throw new Refusal(1, "没有找到该宝宝的接种档案，请核对后再试");
		}
		if (relation(c, str(found, "id")) != null) {
			throw new Refusal(1, "该宝宝已关联");
		}
		if (c.body.has("mobile")) {
			setMobile(c.account, c.str("mobile"));
		}
		JsonObject relation = new JsonObject();
		relation.addProperty("staffId", c.me());
		relation.addProperty("userId", str(found, "id"));
		relation.addProperty("relation", c.str("relation"));
		c.store.table("relations").add(relation);
		c.msg = "关联成功";
		JsonObject data = new JsonObject();
		data.add("data", StartPaths.user(c.store, c.account, "").get("baby"));
		return data;
	}

	private static boolean matches(Call c, JsonObject baby) {
		String cardNo = c.str("cardNo");
		if (!cardNo.isEmpty()) {
			return cardNo.equals(str(baby, "code")) || cardNo.equals(str(baby, "cardno"));
		}
		if (!c.str("barCode").isEmpty()) {
			return c.str("barCode").equals(str(baby, "barCode"));
		}
		String name = c.str("householderName");
		return !name.isEmpty() && (name.equals(str(baby, "name")) || name.equals(str(baby, "motherName"))
				|| name.equals(str(baby, "fatherName")));
	}

	/** The changed fields of the caller's account; its version goes up by one. */
	private static JsonElement updateAccount(Call c) throws Refusal {
		JsonObject info = c.account.getAsJsonObject("userInfo");
		for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
			if (e.getKey().equals("mobile") && !c.str("mobile").equals(str(info, "mobile"))) {
				setMobile(c.account, freeMobile(c));
			} else if (EDITABLE.contains(e.getKey()) && !e.getKey().equals("mobile")) {
				info.add(e.getKey(), e.getValue());
			}
		}
		info.addProperty("version", String.valueOf(Integer.parseInt(str(info, "version")) + 1));
		c.msg = "修改成功";
		return new JsonObject();
	}
}
