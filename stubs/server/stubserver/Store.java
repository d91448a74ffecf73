package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The stand-in's data, all in memory: tables of JSON rows seeded from seed.json, login sessions, uploaded files. */
public final class Store {

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** token -> account row */
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** stored name -> bytes */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long lastId = 100000;

	/** Tables from seed.json, then from each area's seed-*.json in name order (rows of one table add up). */
	static Store load(File dir) throws IOException {
		Store s = new Store();
		List<File> seeds = new ArrayList<File>();
		seeds.add(new File(dir, "seed.json"));
		File[] areas = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
		if (areas != null) {
			java.util.Arrays.sort(areas);
			seeds.addAll(java.util.Arrays.asList(areas));
		}
		for (File seed : seeds) {
			String text = new String(java.nio.file.Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
				List<JsonObject> rows = s.table(e.getKey());
				for (JsonElement row : e.getValue().getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
				}
			}
		}
		return s;
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (str(row, field).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	public JsonObject first(String table, String field, String value) {
		List<JsonObject> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A new id, unique in this run. */
	public String newId() {
		return String.valueOf(++lastId);
	}

	/** Opens a session for the account and returns its token. */
	public String login(JsonObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, account);
		return token;
	}

	/** Closes the session of the token. */
	public void logout(String token) {
		sessions.remove(token);
	}

	/** The account of a token, or null for an unknown one. */
	public JsonObject account(String token) {
		return sessions.get(token);
	}

	/** The rows whose fields equal every non-empty primitive value of filter that names a field of the row. */
	static List<JsonObject> matching(List<JsonObject> rows, JsonObject filter) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			boolean ok = true;
			for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
				String want = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
				if (!want.isEmpty() && row.has(e.getKey()) && !str(row, e.getKey()).equals(want)) {
					ok = false;
				}
			}
			if (ok) {
				found.add(row);
			}
		}
		return found;
	}

	/** {"data":[rows]}, the shape list answers have. */
	static JsonObject dataOf(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("data", array);
		return data;
	}

	/** A field as text: "" when missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Upper-case hex MD5 of the UTF-8 text, as the app's Md5Digest sends passwords. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
