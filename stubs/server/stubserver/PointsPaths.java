package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import stubserver.Backend.Call;
import stubserver.Backend.Refusal;

import static stubserver.Store.str;

/**
 * Paths of daily sign-in points, gifts and the vaccination sites overview.
 */
final class PointsPaths {

	/** Beans (快乐豆) one sign-in adds. */
	static final int SIGN_BEANS = 5;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private PointsPaths() {
	}

	static void register(Backend b) {
		b.on("/systemUtil/date", false, c -> {
			JsonObject date = new JsonObject();
			date.addProperty("date", LocalDateTime.now().format(TIME));
			return date;
		});
		b.on("/staffinfo/queryIntegral", true, PointsPaths::integral);
		b.on("/staffinfo/sign", true, PointsPaths::sign);
		b.on("/product/queryAll", true, c -> Store.dataOf(c.store.table("products")));
		b.on("/book/insert", true, PointsPaths::book);
		b.on("/company/queryCompanyForParent", true,
				c -> Store.dataOf(c.page(c.store.where("companies", "parentid", c.str("id")))));
		b.on("/worker/query", true, b.query("workers"));
	}

	/** The caller's last sign-in, or null. */
	private static JsonObject lastSign(Call c) {
		List<JsonObject> signs = c.store.where("signs", "staffId", c.me());
		return signs.isEmpty() ? null : signs.get(signs.size() - 1);
	}

	/** [{name: the bean total, times: beans of the last sign-in, createDate: its time ("" if none)}]. */
	private static JsonElement integral(Call c) {
		JsonObject last = lastSign(c);
		JsonObject row = new JsonObject();
		row.addProperty("name", str(c.account, "integral"));
		row.addProperty("times", last == null ? "0" : str(last, "times"));
		row.addProperty("createDate", last == null ? "" : str(last, "createDate"));
		return Store.dataOf(Collections.singletonList(row));
	}

	/** One sign-in a day: stores it and adds SIGN_BEANS to the total; a second one today is refused with 10. */
	private static JsonElement sign(Call c) throws Refusal {
		String now = LocalDateTime.now().format(TIME);
		JsonObject last = lastSign(c);
		if (last != null && str(last, "createDate").startsWith(now.substring(0, 10))) {
			throw new Refusal(10, "今天已签到");
		}
		JsonObject sign = new JsonObject();
		sign.addProperty("id", c.store.newId());
		sign.addProperty("staffId", c.me());
		sign.addProperty("times", String.valueOf(SIGN_BEANS));
		sign.addProperty("createDate", now);
		c.store.table("signs").add(sign);
		c.account.addProperty("integral", String.valueOf(beans(c.account) + SIGN_BEANS));
		JsonObject data = new JsonObject();
		data.addProperty("times", String.valueOf(SIGN_BEANS));
		return data;
	}

	/** A gift order (staffId, productId, addressee, phone, address, amount): takes the beans and the stock. */
	private static JsonElement book(Call c) throws Refusal {
		JsonObject product = c.store.first("products", "id", c.str("productId"));
		if (product == null) {
			throw new Refusal(101, "无此商品");
		}
		int amount = c.str("amount").isEmpty() ? 1 : Integer.parseInt(c.str("amount"));
		int cost = Integer.parseInt(str(product, "integral")) * amount;
		int stock = Integer.parseInt(str(product, "stock"));
		if (stock < amount) {
			throw new Refusal(100, "此商品供应不足");
		}
		if (beans(c.account) < cost) {
			throw new Refusal(99, "快乐豆不足");
		}
		product.addProperty("stock", String.valueOf(stock - amount));
		c.account.addProperty("integral", String.valueOf(beans(c.account) - cost));
		JsonObject book = new JsonObject();
		book.addProperty("id", c.store.newId());
		for (String key : new String[] { "staffId", "productId", "addressee", "phone", "address" }) {
			book.addProperty(key, c.str(key));
		}
		book.addProperty("amount", amount);
		book.addProperty("createDate", LocalDateTime.now().format(TIME));
		c.store.table("books").add(book);
		return new JsonObject();
	}

	private static int beans(JsonObject account) {
		String integral = str(account, "integral");
		return integral.isEmpty() ? 0 : Integer.parseInt(integral);
	}
}
