/*
 * Keeps one cached entry per query in the user database through FinalDb, deleting matching rows
 * before each save. PageCache rows are matched on quoted column values passed through escape.
 * PageParam rows are matched on MD5 hashes of the request and its parameters, which are stored in
 * place of the raw text.
 */
package com.welvezo.cvp.util.cache;

import android.content.Context;

import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.PageCache;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.util.AppLogger;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class PageCacheDao {
	// Doubles embedded quotes so a value cannot break out of its quoted literal
	private static String escape(Object value) {
		return String.valueOf(value).replace("\"", "\"\"");
	}
	/**
	 * Deletes rows with the same type, curPage, doctorId and flagFitler, whatever their startId,
	 * then saves; failures are printed, not thrown.
	 */
	public static void savePageCache(PageCache cache, Context context) {
		FinalDb finalDb = DatabaseFactory.createUserDb(context);
		String sql = " type=\"" + escape(cache.getType())
				+ "\" and curPage=\"" + escape(cache.getCurPage())
				+ "\" and doctorId=\"" + escape(cache.getDoctorId())
				+"\" and flagFitler=\"" + escape(cache.getFlagFitler())
				+ "\"";
		try {
			finalDb.deleteByWhere(PageCache.class, sql);
			finalDb.save(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Also matches startId, and returns the first matching row or null if there is none.
	 */
	public static PageCache findPageCache(PageCache cache, Context context) {
		FinalDb finalDb = DatabaseFactory.createUserDb(context);
		List<PageCache> msgs = finalDb.findAllByWhere(PageCache.class, " type=\"" + escape(cache.getType())
				+ "\" and startId=\"" + escape(cache.getStartId())
				+ "\" and curPage=\"" + escape(cache.getCurPage())
				+ "\" and doctorId=\"" + escape(cache.getDoctorId())
				+"\" and flagFitler=\"" + escape(cache.getFlagFitler())
				+ "\"");
		PageCache value = null;
		if (msgs != null && !msgs.isEmpty()) {
			value = msgs.get(0);
		}
		return value;
	}
	public static void savePageParam(PageParam param, Context context) {
		FinalDb finalDb = DatabaseFactory.createUserDb(context);
		
		// The object is changed to hold the hashes, so rows store hex text that needs no escaping.
		// Passing the same object to findPageParam afterwards would hash the hashes and miss the
		// row.
		String md5RequestParam = Md5Hasher.md5(param.getRequestParam());
		String md5Request = Md5Hasher.md5(param.getRequest());
		param.setRequest(md5Request);
		param.setRequestParam(md5RequestParam);
		String sql = " request=\"" + md5Request + "\" and requestParam=\"" + md5RequestParam + "\"";
		try {
			finalDb.deleteByWhere(PageParam.class, sql);
			finalDb.save(param);
		} catch (Exception e) {
			AppLogger.error("PageParam", "erro:" + e.getMessage());
			e.printStackTrace();
		}
		
	}
	public static PageParam findPageParam(PageParam param, Context context) {
		FinalDb finalDb = DatabaseFactory.createUserDb(context);
		
		// Hashes the raw values the same way savePageParam did, so the caller must pass unhashed
		// request text.
		String md5RequestParam = Md5Hasher.md5(param.getRequestParam());
		String md5Request = Md5Hasher.md5(param.getRequest());
		
		List<PageParam> msgs = finalDb.findAllByWhere(PageParam.class, " request=\"" + md5Request + "\" and requestParam=\"" + md5RequestParam + "\"");
		
		AppLogger.info("PageParam", md5Request);
		AppLogger.info("PageParam", "msgs:" + msgs);
		PageParam value = null;
		if (msgs != null && !msgs.isEmpty()) {
			value = msgs.get(0);
			AppLogger.info("PageParam", "getValue:" + msgs.get(0).getReponse());
		}
		return value;
	}
	
}
