/*
 * Builds backend URLs that carry the stored user's session parameters, and sends requests in two
 * ways. The two post overloads add token, deviceType and interfaceVersion to a map or JSON string.
 * They then call initHeader to set headers, timeouts and a certificate-backed socket factory on
 * the caller's AsyncHttpClient, and post the JSON body to a fixed base address; results reach the
 * passed handler. postFiles instead runs a blocking OkHttp multipart upload and returns the
 * response text.
 */
package com.welvezo.cvp.util.asynchttp;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil2;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InitAsyncHttp {

	protected static final String TAG = "InitAsyncHttp";
	private static final String APPLICATION_JSON = "application/json";
	private static final String CONTENT_TYPE_TEXT_JSON = "text/json";

	private final static String DEVICE_TYPE = "Android"
			+ android.os.Build.VERSION.RELEASE + "("
			+ android.os.Build.MODEL + ")";

	/**
	 * 安全的在url后面拼接参数
	 */
	public static String addUrlPrameterSafe(String url, Context context) {
		Uri baseUri = Uri.parse(url);
		String scheme = baseUri.getScheme();
		String authority = baseUri.getAuthority();
		String path = baseUri.getPath();
		String fragment = baseUri.getFragment();
		Set<String> querys = new TreeSet<String>(
				baseUri.getQueryParameterNames());

		AppLogger.info(TAG, "scheme:" + scheme);
		AppLogger.info(TAG, "authority:" + authority);
		AppLogger.info(TAG, "path:" + path);
		AppLogger.info(TAG, "fragment:" + fragment);

		for (String query : querys) {
			AppLogger.info(TAG, "query:" + query);
			AppLogger.info(TAG, "value:" + baseUri.getQueryParameter(query));
		}
		// Dropping these four names keeps a URL that already carries session parameters from
		// getting them twice when the block below appends fresh ones.
		querys.remove("zt_app_token");
		querys.remove("userId");
		querys.remove("deviceType");
		querys.remove("interfaceVersion");
		AppLogger.info(TAG, "querys.size():" + querys.size());
		StringBuilder urlBuilder = new StringBuilder(scheme+"://"+authority+path+"?");
		if (querys.size() != 0) {
			for (String query : querys) {
				urlBuilder.append(Uri.encode(query) + "="+Uri.encode(baseUri.getQueryParameter(query)));
				urlBuilder.append("&");
			}
		}
		User user = PrefsUtil.getUser(context);
		if (null != user) {
			urlBuilder.append("zt_app_token="
					+ user.getToken()
					+ "&userId="
					+ user.getUserInfo().getId()
					+ "&deviceType="
					+ DEVICE_TYPE
					+ Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5");
		}
		// Strips the separator left by the loop when no user is stored. The '?' is kept, so a URL
		// with no remaining parameters and no user ends in '?'.
		if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		if (fragment != null) {
			urlBuilder.append("#" + fragment);
		}
		url = urlBuilder.toString();
		AppLogger.info(TAG, "url:" + url);
		return url;
	}
	
	/**
	 * Returns the first value of key in url's query, or null when the key is absent or parsing
	 * throws.
	 */
	public static String getParamter(String url,String key){
		String value = null;
		try{
			Uri baseUri = Uri.parse(url);
			value = baseUri.getQueryParameter(key);
		}catch(Exception e){
			
		}
		return value;
	}

	/**
	 * 安全的删除一部部分URL中的参数
	 */
	public static String delUrlPrameterSafe(String url, Context context) {
		// Same decomposition as addUrlPrameterSafe, but it only removes the four session
		// parameters. The rest are written back in sorted order, with values as returned by
		// getQueryParameter.
		Uri baseUri = Uri.parse(url);
		String scheme = baseUri.getScheme();
		String authority = baseUri.getAuthority();
		String path = baseUri.getPath();
		String fragment = baseUri.getFragment();
		Set<String> querys = new TreeSet<String>(
				baseUri.getQueryParameterNames());

		AppLogger.info(TAG, "scheme:" + scheme);
		AppLogger.info(TAG, "authority:" + authority);
		AppLogger.info(TAG, "path:" + path);
		AppLogger.info(TAG, "fragment:" + fragment);

		for (String query : querys) {
			AppLogger.info(TAG, "query:" + query);
			AppLogger.info(TAG, "value:" + baseUri.getQueryParameter(query));
		}

		querys.remove("zt_app_token");
		querys.remove("userId");
		querys.remove("deviceType");
		querys.remove("interfaceVersion");

		AppLogger.info(TAG, "querys.size():" + querys.size());

		StringBuilder urlBuilder = new StringBuilder(scheme+"://"+authority+path+"?");

		if (querys.size() != 0) {
			for (String query : querys) {
				urlBuilder.append(query + "="+baseUri.getQueryParameter(query));
				urlBuilder.append("&");
			}
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		if (fragment != null) {
			urlBuilder.append("#" + fragment);
		}
		url = urlBuilder.toString();
		AppLogger.info(TAG, "url:" + url);
		return url;
	}

	public static String addUrlPrameter(String url,Context context){
		// Splitting on '#' lets the session parameters go before the fragment, e.g. a?x=1#top
		// becomes a?x=1&zt_app_token=...#top. Unlike addUrlPrameterSafe, existing session
		// parameters are not removed first.
		String[] urls = url.split("\\#");
		url = urls[0];
		User user = PrefsUtil.getUser(context);
		if(null != user){
			if (url.contains("?")){
				url += "&zt_app_token="+user.getToken()+"&userId="+user.getUserInfo().getId()+"&deviceType="+DEVICE_TYPE+Build.VERSION.RELEASE+"&interfaceVersion=v4.0.5";
			}else{
				url += "?zt_app_token="+user.getToken()+"&userId="+user.getUserInfo().getId()+"&deviceType="+DEVICE_TYPE+Build.VERSION.RELEASE+"&interfaceVersion=v4.0.5";
			}
		}
		if(urls.length>1){
			url += "#"+urls[1];
		}
		AppLogger.info(TAG, "webview url:"+url);
		return url;
	}
	public static void post(AsyncHttpClient client, Context context, String url,
			Map<String, String> map, AsyncHttpResponseHandler responseHandler) {
		// With an empty url or a null map nothing is sent, only a log line is written, and the
		// handler is never called.
		if (TextTool.isNotEmpty(url) && map != null) {
			User user = PrefsUtil.getUser(context);
			if (user != null) {
				String token = user.getToken();
				// These puts change the caller's map, so a map reused across calls still holds the
				// fields set by the previous call.
				map.put("token", token);
			}
			if (map != null) {
				map.put("deviceType", DEVICE_TYPE
						+ android.os.Build.VERSION.RELEASE);
				map.put("interfaceVersion", "v4.0.5");
			}
			initHeader(client, context);
			AppLogger.info(TAG, "url = " + url);
			StringEntity entity = initStringEntity(map);
			// url is appended directly after the fixed scheme, host and port, with no separator
			// added.
			client.post(context, "https://cloud.example:8443" + url, entity, APPLICATION_JSON,
					responseHandler);
		} else {
			AppLogger.info(TAG, "String is null or params is null ");
		}

	}

	public static void post(AsyncHttpClient client, Context context, String url,
			String map, AsyncHttpResponseHandler responseHandler) {

		// With a stored user, an empty body becomes an object holding only the token; otherwise
		// the body is parsed and token, deviceType and interfaceVersion are merged in. If the
		// string is not a valid JSON object, the exception is logged and the body is sent
		// unchanged.
		if (TextTool.isNotEmpty(url) && map != null) {

			User user = PrefsUtil.getUser(context);
			if (user != null) {
				String token = user.getToken();
				try {
					if (map.isEmpty()) {
						map = new JSONStringer().object().key("token")
								.value(token).endObject().toString();
					} else {
						JSONObject json = new JSONObject(map);
						json.put("token", token);
						map = json.toString();
					}

					JSONObject json = new JSONObject(map);
					json.put("deviceType", DEVICE_TYPE
							+ android.os.Build.VERSION.RELEASE);
					json.put("interfaceVersion", "v4.0.5");
					map = json.toString();

				} catch (Exception e) {
					AppLogger.info(TAG, "token添加失败" + e.toString());
				}
			} else {
				try {
					JSONObject json = new JSONObject(map);
					json.put("deviceType", DEVICE_TYPE
							+ android.os.Build.VERSION.RELEASE);
					json.put("interfaceVersion", "v4.0.5");
					map = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			AppLogger.info(TAG, "url = " + url);
			AppLogger.infoChunked(TAG, "JsonString:" + map, true);
			initHeader(client, context);
			StringEntity entity = new StringEntity(map, "UTF-8");

			client.post(context, "https://cloud.example:8443" + url, entity, APPLICATION_JSON,
					responseHandler);
		} else {
			AppLogger.info(TAG, "String is null body json is null");
		}

	}

	/**
	 * Gson writes every map value as a quoted string. The two replacements turn the literals
	 * "true" and "false" into JSON booleans, so {"flag":"true"} is sent as {"flag":true}.
	 */
	private static StringEntity initStringEntity(Map<String, String> map) {
		StringEntity entity = null;
		Gson gson = new Gson();
		String s = gson.toJson(map);
		s=s.replaceAll("\"true\"", "true");
		s=s.replaceAll("\"false\"", "false");
		AppLogger.info(TAG, "gson:" + s);
		entity = new StringEntity(s, "UTF-8");
		return entity;
	}

	private static void initHeader(AsyncHttpClient client, Context context) {

		client.addHeader("Accept", "application/json");
		client.addHeader("X-Requested-With", "XMLHttpRequest");
		client.addHeader("Connection", "keep-alive");
		client.addHeader("Content-type", "application/json");
		client.addHeader("Accept", "application/json");
		client.addHeader("version", "v4.0.5");
		// With a network available, connects and responses get 30 seconds each. Without one, they
		// time out after one second with a single retry, so failure callbacks arrive quickly.
		if (NetworkUtil2.isNetworkAvailable(context)) {
			client.setConnectTimeout(30000);
			client.setResponseTimeout(30000);
		} else {
			client.setConnectTimeout(1000);
			client.setResponseTimeout(1000);
			client.setMaxRetriesAndTimeout(1, 1000);
		}
		// Builds a key store from the bundled welvezo.crt asset and a socket factory that trusts
		// it. If loading fails, the stack trace is printed and the client keeps whatever socket
		// factory it already had.
		try {
			AssetManager assets = context.getResources().getAssets();
			InputStream open = assets.open("welvezo.crt");
			KeyStore keyStore = MySSLSocketFactory
					.getKeystoreOfCA(open);
			SSLSocketFactory sslSocketFactory = new SSLSocketFactory(keyStore);
			 sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			client.setSSLSocketFactory(sslSocketFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String postFiles(Map<String, String> map, List<String> files) {

		String url = map.get("url");
		OkHttpClient okHttpClient = new OkHttpClient();

		MediaType MEDIA_TYPE_PNG = MediaType
				.parse("image/*;charset=utf-8");

		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.get(i));
			builder.addFormDataPart("file_upload", file.getName(),
					RequestBody.create(MEDIA_TYPE_PNG, file));
		}
		MultipartBody requestBody = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.header("version", "v4.0.5")
				.post(requestBody)
				.build();
		Response response;
		String r;
		try {
			response = okHttpClient.newCall(request).execute();
			r = response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			r = "{\"success\":false,\"msg\":\"图片上传失败\",\"errorCode\":\"1\",\"data\":{}}";
		}
		return r;
	}
}
