/*
 * Uses the same asset-copy scheme on the shared tata_vaccine.db file and exposes one read of the
 * ymb_vaccine table. Construction copies the asset when no readable database file exists. open()
 * must then set the db handle before getVaccineLib() runs, and close() releases it.
 */
package com.welvezo.cvp.entity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvezo.cvp.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VaccineOpenHelper {

	private static final String DATABASE_TABLE="ymb_vaccine";
	private static final String TAG = VaccineOpenHelper.class.getName();
	private final Context context;
	private DatabaseHelper dBHelper;
	private SQLiteDatabase db;
	public VaccineOpenHelper(Context ctx) {
		this.context = ctx;
		dBHelper = new DatabaseHelper(context);
	}
	private static final String DATABASE_NAME = "tata_vaccine.db";
	private static final int DATABASE_VERSION = 1;
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context myContext;

		/**
		 * Static and separate from the other helper's field; each construction overwrites it with
		 * the database directory.
		 */
		private static String DB_PATH ;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.myContext = context;
			DB_PATH=context.getDatabasePath(DATABASE_NAME).getParent();
			AppLogger.error("DataBaseAdapter", "DATABASE_NAME "+DATABASE_NAME);
			// Called without a catch, so a failed copy throws Error, an unchecked type, straight
			// out of the VaccineOpenHelper constructor.
			createDataBase();
		}
		
		/**
		 * 创建数据库，如果不存在对数据库进行创建，如果存在就不进行任何操作
		 */
		public void createDataBase() {
			boolean dbExist = checkDataBase();
			AppLogger.info(TAG,"dbExist "+dbExist );
			if (!dbExist) {
				// 启用空的数据库
				this.getReadableDatabase();
				this.close();
				
				try {
					copyDataBase();

				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * 检查数据库是否存在
		 * 
		 * @return
		 */
		private boolean checkDataBase() {
			// Returns true only when the directory already existed and the file opened read-only.
			// Otherwise the directory is created or the SQLiteException is ignored, and the false
			// result triggers a copy.
			SQLiteDatabase checkDB = null;
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}else {
				try {
					String myPath=DB_PATH + "/" + DATABASE_NAME;
					AppLogger.info(TAG,"myPath "+myPath);
					checkDB = SQLiteDatabase.openDatabase(myPath, null,
							SQLiteDatabase.OPEN_READONLY);
				} catch (SQLiteException e) {
				}
				if (checkDB != null) {
					checkDB.close();
				}
			}
			return checkDB != null ? true : false;
		}

		/**
		 * 对数据库进行复制
		 * 
		 * @throws IOException
		 */

		private void copyDataBase() throws IOException {
			InputStream myInput = myContext.getAssets().open(
					DATABASE_NAME);
			String outFileName = DB_PATH + "/" + DATABASE_NAME;
			AppLogger.info(TAG, "outFileName "+outFileName);
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
	/**
	 * Opens the file read-write by path. An exception is printed and db stays null on a new
	 * instance, so close() and getVaccineLib() then throw NullPointerException.
	 */
	public VaccineOpenHelper open() {
		AppLogger.info(TAG, "open myPath ");
		try {
			String myPath=   context.getDatabasePath(DATABASE_NAME).getPath();
			AppLogger.info(TAG, "open myPath "+myPath);
			this.db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			AppLogger.info(TAG, "Db opened " + db);
		} catch (Exception R) {
			R.printStackTrace();
		}
		return this;

	}

	public void close() {
		db.close();
	}
	/**
	 *获取ymb_vaccine 数据
	 * @return
	 */
	public Cursor getVaccineLib(){
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
		StringBuffer sql = new StringBuffer().append("select * from  "+ DATABASE_TABLE);
		Cursor c = this.db.rawQuery(sql.toString(), null);
		return c;
	}

}
