/*
 * Opens the bundled region database and serves three queries over it, each ordered by id. The
 * constructor first copies the file through DatabaseCopyHelper, and the empty onCreate and
 * onUpgrade leave the copied tables as they are. Each query returns a Cursor that the caller must
 * close.
 */
package com.welvezo.cvp.entity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvezo.cvp.util.DatabaseCopyHelper;

/**
 * 地区库area.db（随应用放在assets中，首次使用时复制到databases目录）。
 * 表region(id, code, name, parentid, parentcode, levels)，省份的levels为1；
 * 表standard_vaccination(id, age, name, acupuncture)。调用查询前先open()。
 */
public class AreaOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "area.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until open(); every query method dereferences it, so calling one before open() throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	public AreaOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Copying after super() works because SQLiteOpenHelper opens the file lazily, on the first
		// getReadableDatabase call.
		DatabaseCopyHelper.copyDatabaseIfNeeded(context, DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AreaOpenHelper open() {
		db = getReadableDatabase();
		return this;
	}

	/** 所有省份 */
	public Cursor getAllProvince() {
		return db.rawQuery("select * from region where levels = ? order by id", new String[] { "1" });
	}

	/** 某省份下的城市 */
	public Cursor getAllCityByParentCode(String parentCode) {
		// parentCode is a bind argument, so a null value makes rawQuery throw
		// IllegalArgumentException.
		return db.rawQuery("select * from region where parentcode = ? order by id", new String[] { parentCode });
	}

	/** 标准免疫程序 */
	public Cursor getStandardVaccination() {
		return db.rawQuery("select * from standard_vaccination order by id", null);
	}
}
