/*
 * Caches API responses in the per-user FinalDb database, keyed by an MD5 of the request URL plus
 * request body, the user id and a fixed version string. Both methods act only for URLs that
 * ApiManagerUtil.mapRequest maps to true. saveCache inserts or overwrites an entry, and
 * getCachedResponse reads it back.
 */
package com.welvezo.cvp.manager;

import android.content.Context;

import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.CachRequest;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.Md5Hasher;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CachUtil {

	public static void saveCache(Context context, String requestUrl,
			String request, String response) {
		AppLogger.info("CachUtil", "requestUrl:" + requestUrl);
		Boolean needCache = ApiManagerUtil.mapRequest.get(requestUrl);

		if (needCache != null && needCache) {

			// Hashing the URL and body together gives each distinct request its own key;
			// getCachedResponse must hash the same way to find it.
			request = Md5Hasher.md5(requestUrl + request);

			FinalDb db = DatabaseFactory.createUserDb(context);
			User user = PrefsUtil.getUser(context);
			CachRequest cachRequest = new CachRequest();
			cachRequest.setRequest(request);
			cachRequest.setResponse(response);
			if (user != null) {
				cachRequest.setUserId(user.getUserInfo().getId());

			}
			cachRequest.setVersion("v4.0.5");

			AppLogger.info("CachUtil", "request:"+cachRequest.getRequest());
			AppLogger.info("CachUtil", "response:"+cachRequest.getResponse());
			// The version string is part of the match, so it must stay identical in both methods
			// or saved entries will not be found.
			String sql = " userId=\"" + cachRequest.getUserId()
					+ "\" and version=\"" + cachRequest.getVersion()
					+ "\" and request=\"" + cachRequest.getRequest() + "\"";
			List<CachRequest> dats = db.findAllByWhere(CachRequest.class, sql);
			AppLogger.info("CachUtil", "dats:"+dats.size());
			if (dats != null && !dats.isEmpty()) {

				// An existing entry for the same user, version and key is overwritten, so each
				// request keeps a single cached response.
				db.update(cachRequest, " id=\"" + dats.get(0).getId() + "\"");
				AppLogger.info("CachUtil", "db.update(cachRequest)"+dats.get(0).getId());
			} else {

				db.save(cachRequest);
				AppLogger.info("CachUtil", "db.save(cachRequest)");
			}
		}

	}

	public static String getCachedResponse(Context context,
			String requestUrl, String request) {
		AppLogger.info("CachUtil", "requestUrl2:"+requestUrl);
		Boolean needCache = ApiManagerUtil.mapRequest.get(requestUrl);

		String response = null;
		if (needCache != null && needCache) {
			
			request = Md5Hasher.md5(requestUrl + request);
			FinalDb db = DatabaseFactory.createUserDb(context);
			User user = PrefsUtil.getUser(context);
			// With no stored user an empty string is returned. null means the URL is not cacheable
			// or nothing was cached.
			if (user == null) {
				return "";
			}
			CachRequest cachRequest = new CachRequest();
			cachRequest.setRequest(request);
			cachRequest.setUserId(user.getUserInfo().getId());
			cachRequest.setVersion("v4.0.5");

			AppLogger.info("CachUtil", "request2:"+cachRequest.getRequest());
			AppLogger.info("CachUtil", "id:"+cachRequest.getId());
			String sql = " userId=\"" + cachRequest.getUserId()
					+ "\" and version=\"" + cachRequest.getVersion()
					+ "\" and request=\"" + cachRequest.getRequest() + "\"";
			
			List<CachRequest> dats = db.findAllByWhere(CachRequest.class, sql);
			AppLogger.info("CachUtil", "dats2:"+dats.size());
			if (dats != null && !dats.isEmpty()) {
				response = dats.get(0).getResponse();
			}
		}
		return response;

	}
}
