/*
 * Creates afinal FinalDb handles for two SQLite files with fixed schema versions: user.db at 14
 * and examination.db at 11. When a stored version is lower, afinal calls the listener's onUpgrade.
 * For user.db it adds the requestParam column to the PageParam entity table. For examination.db it
 * only logs.
 */
package com.welvezo.cvp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvezo.cvp.util.AppLogger;

import net.tsz.afinal.FinalDb;

/**
 * 数据库工厂
 */
public class DatabaseFactory {

	/**
	 * 更新用户数据库 ps:目前数据库改动 PageParam 加requestParam字段 user.db版本=14
	 */
	public static FinalDb createUserDb(Context context) {
		return FinalDb.create(context, "user.db", true, 14,
				new FinalDb.DbUpdateListener() {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						AppLogger.info("ContorlDB", "user onUpgrade");
						try {

							// Runs on every upgrade whatever oldVersion is. If the column already
							// exists, SQLite throws, and the catch logs it so opening the database
							// still goes on.
							db.execSQL("ALTER TABLE com_welvezo_cvp_entity_PageParam"
									+ " ADD requestParam VARCHAR(50)");
						} catch (Exception e) {
							AppLogger.info("ContorlDB", "user onUpgrade3 erro"
									+ e.getMessage());
						}
					}
				});
	}

	/**
	 * 更新体检数据库 examination.db 版本=11
	 */
	public static FinalDb createExaminationDb(Context context) {
		return FinalDb.create(context, "examination.db",
				true, 11, new FinalDb.DbUpdateListener() {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						AppLogger.info("ContorlDB", "examination onUpgrade");
					}
				});
	}
}
