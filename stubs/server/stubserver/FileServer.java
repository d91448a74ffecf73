package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files on Backend.FILE_PORT: POST /file/upload/&lt;token&gt; (multipart, field file_upload) answers
 * {success, errorCode, msg, data:{files:[stored names]}}; GET /file/down/&lt;name&gt;[/&lt;token&gt;][/small]
 * gives the stored bytes.
 */
final class FileServer {

	private static final String UPLOAD = "/file/upload/";
	private static final String DOWN = "/file/down/";

	private FileServer() {
	}

	static void register(final Backend b, HttpServer http) {
		http.createContext(UPLOAD, ex -> upload(b.store, ex));
		http.createContext(DOWN, ex -> down(b.store, ex));
	}

	private static void upload(Store store, HttpExchange ex) throws IOException {
		String token = ex.getRequestURI().getPath().substring(UPLOAD.length());
		byte[] body = Backend.readAll(ex.getRequestBody());
		if (store.account(token) == null) {
			Backend.sendJson(ex, Backend.envelope(false, Backend.LOST_LOGIN, "登录已过期，请重新登录", null));
			return;
		}
		JsonArray names = new JsonArray();
		for (String[] part : parts(body, boundary(ex.getRequestHeaders().getFirst("Content-Type")))) {
			if ("file_upload".equals(part[0])) {
				String name = store.newId() + extension(part[1]);
				store.files.put(name, part[2].getBytes(StandardCharsets.ISO_8859_1));
				names.add(name);
			}
		}
		if (names.size() == 0) {
			Backend.sendJson(ex, Backend.envelope(false, 1, "图片上传失败", null));
			return;
		}
		System.out.println("[stubserver] " + UPLOAD + " -> " + names);
		JsonObject data = new JsonObject();
		data.add("files", names);
		Backend.sendJson(ex, Backend.envelope(true, 0, "上传成功", data));
	}

	private static void down(Store store, HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(DOWN.length()).split("/")[0];
		byte[] bytes = store.files.get(name);
		if (bytes == null) {
			Backend.send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		Backend.send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		return m.find() ? m.group(1) : "";
	}

	/** Parts of a multipart body as {field name, file name, bytes as ISO-8859-1 text}. */
	private static List<String[]> parts(byte[] body, String boundary) {
		List<String[]> parts = new ArrayList<String[]>();
		if (boundary.isEmpty()) {
			return parts;
		}
		// ISO-8859-1 maps each byte to one char, so indexes and bytes survive the round trip.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
			int start = at + delimiter.length() + 2;
			int next = text.indexOf("\r\n" + delimiter, start);
			int headEnd = text.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			parts.add(new String[] { param(head, "name"), param(head, "filename"), text.substring(headEnd + 4, next) });
			at = next + 2;
		}
		return parts;
	}

	private static String param(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : "";
	}

	private static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot);
		return ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext.toLowerCase() : "";
	}
}
