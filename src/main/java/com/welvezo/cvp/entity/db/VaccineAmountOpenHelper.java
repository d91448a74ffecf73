/*
 * Copies a prepackaged SQLite file from the app's assets into its database directory when no
 * readable copy exists there, then reads and writes the cvp_vaccine table in that file.
 * Constructing the class runs the check and the copy through the nested helper. open() must
 * follow, since the queries and the insert use the db handle it sets, and close() releases that
 * handle. Queries return raw Cursors for the caller to read and close, and inserts are built as
 * one literal SQL string from a VaccineAmountModel.
 */
package com.welvezo.cvp.entity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VaccineAmountOpenHelper {

	private static final String DATABASE_TABLE="cvp_vaccine";

	private static final String TAG = VaccineAmountOpenHelper.class.getName();

	/**
	 * Columns of cvp_vaccine; insertModel lists them in this order, and its VALUES list must keep
	 * the same order.
	 */
	public static final String ID="id";
	public static final String VACCINEID="vaccineId";
	public static final String UNTOWARDEFFECT="untowardEffect";
	public static final String EFFECT="effect";
	public static final String ANNOUNCEMENTS="announcements";
	public static final String TABOO="taboo";
	public static final String VACCINECODE="vaccineCode";
	public static final String VACCINENAME="vaccineName";
	public static final String VACCINEID1="vaccineId1";
	public static final String INJECTOBJECT="injectObject";
	public static final String VACCINE="vaccine";
	public static final String NAMECN="nameCn";
	public static final String UPDATEDDATE="updatedDate";
	public static final String PRIORITY="priority";
	public static final String VIRUSTYPE="virusType";
	

	private final Context context;

	private DatabaseHelper dBHelper;

	/**
	 * Null until open() succeeds; close(), the queries and the insert all dereference it.
	 */
	private SQLiteDatabase db;

	public VaccineAmountOpenHelper(Context ctx) {
		this.context = ctx;
		dBHelper = new DatabaseHelper(context);
	}
	/**
	 * This one name is the asset name, the file name in the database directory and the path open()
	 * uses; VaccineOpenHelper uses the same name, so both classes share one file.
	 */
	private static final String DATABASE_NAME = "tata_vaccine.db";
	private static final int DATABASE_VERSION = 1;
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context myContext;

		private static String DB_PATH ;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.myContext = context;
			DB_PATH=context.getDatabasePath(DATABASE_NAME).getParent();
			AppLogger.error("DataBaseAdapter", "DATABASE_NAME "+DATABASE_NAME);
			// Failures of the check or the copy are printed and swallowed, so construction never
			// throws for them.
			try {
				createDataBase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 创建数据库，如果不存在对数据库进行创建，如果存在就不进行任何操作
		 */
		public void createDataBase() throws IOException {
			boolean dbExist = checkDataBase();
			AppLogger.info(TAG,"dbExist "+dbExist );
			// Opening through the helper creates an empty file, since onCreate does nothing, and
			// closing it at once releases the handle before copyDataBase overwrites that file.
			if (!dbExist) {
				// 启用空的数据库
				this.getReadableDatabase().close();

				try {
					copyDataBase();

				} catch (IOException e) {
					throw new IOException("Error copying database");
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
			// A missing directory is created and reported as false without an open attempt, and an
			// SQLiteException also counts as absent.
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
			// Streams the asset in 1024-byte chunks over the target path; the loop ends when read
			// returns 0 or -1.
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

		/**
		 * Both callbacks are empty because the tables come from the copied asset file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Opens the file read-write by path, bypassing the helper; an exception is printed and db
	 * keeps its earlier value, which is null on a new instance. Returning this allows new
	 * VaccineAmountOpenHelper(ctx).open().getServerVaccineInfo().
	 */
	public VaccineAmountOpenHelper open() {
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
	 *获取服务器接种知识库数据
	 * @return
	 */
	public Cursor getServerVaccineInfo(){
		// SQLite ignores case in column names, so VACCINEID1 sorts by the vaccineId1 column,
		// highest first.
		StringBuffer sql = new StringBuffer().append("select * from  "+ DATABASE_TABLE+" ORDER BY VACCINEID1 DESC");
		Cursor c = this.db.rawQuery(sql.toString(), null);
		return c;
	}
	/**
	 * 获取服务器接种知识库内容通过一级标题
	 * @param vaccineBigId
	 * @return
	 */
	public Cursor getServerVaccineInfoByVaccineBigId(String vaccineBigId){
		StringBuffer sql = new StringBuffer().append("select * from  "+ DATABASE_TABLE+" where vaccineId1 = ? ORDER BY vaccineId ASC");
		// a null id stays unbound, which SQLite treats as NULL
		Cursor c = this.db.rawQuery(sql.toString(), vaccineBigId == null ? null : new String[]{vaccineBigId});
		return c;
	}
	/**
	 * 获取服务器接种知识库内容通过二级标题，获取二级标题的详情
	 * @param vaccineId
	 * @return
	 */
	public Cursor getServerVaccineInfoByVaccineId(String vaccineId){
		StringBuffer sql = new StringBuffer().append("select * from  "+ DATABASE_TABLE+" where vaccineId = ? ORDER BY vaccineId ASC");
		// a null id stays unbound, which SQLite treats as NULL
		Cursor c = this.db.rawQuery(sql.toString(), vaccineId == null ? null : new String[]{vaccineId});
		return c;
	}
	/**
	 * 插入服务端接种知识库数据
	 * @param model
	 */
	public void insertModel(VaccineAmountModel model){
		StringBuffer sql = new StringBuffer();
		// REPLACE INTO deletes a row that clashes on a unique or primary key and inserts the new
		// one; without a clash it is a plain insert.
		sql.append("REPLACE INTO  "+DATABASE_TABLE+" (");
		sql.append(init(ID));
		sql.append(init(VACCINEID));
		sql.append(init(UNTOWARDEFFECT));
		sql.append(init(EFFECT));
		sql.append(init(ANNOUNCEMENTS));
		sql.append(init(TABOO));
		sql.append(init(VACCINECODE));
		sql.append(init(VACCINENAME));
		sql.append(init(VACCINEID1));
		sql.append(init(INJECTOBJECT));
		sql.append(init(VACCINE));
		sql.append(init(NAMECN));
		sql.append(init(UPDATEDDATE));
		sql.append(init(PRIORITY));
		sql.append(VIRUSTYPE+")");
		sql.append(" VALUES (");
		sql.append(initIntValue(model.getId()));
		// A null getter result is written as the text 'null', because String.valueOf turns null
		// into "null".
		sql.append(initStringValue(model.getVaccineId()));
		sql.append(initStringValue(model.getUntowardEffect()));
		sql.append(initStringValue(model.getEffect()));
		sql.append(initStringValue(model.getAnnouncements()));
		sql.append(initStringValue(model.getTaboo()));
		sql.append(initStringValue(model.getVaccineCode()));
		sql.append(initStringValue(model.getVaccineName()));
		sql.append(initStringValue(model.getVaccineId1()));
		sql.append(initStringValue(model.getInjectObject()));
		sql.append(initStringValue(model.getVaccine()));
		// nameCn, updatedDate, priority and virusType each get the text '2' whatever the model
		// holds; the fourth has no comma because the closing parenthesis follows.
		sql.append("'"+2+"'"+",");
		sql.append("'"+2+"'"+",");
		sql.append("'"+2+"'"+",");
		sql.append("'"+2+"'");
		sql.append(")");
		AppLogger.error(getClass().getName(), "sql"+sql.toString());
		this.db.execSQL(sql.toString());
	}
	private String init(String dot){
		return dot+",";
	}
	/**
	 * For example, it's becomes 'it''s', with the separator comma appended.
	 */
	private String initStringValue(String value){
		// quotes inside the value are doubled so the SQL literal stays intact
		return "'"+String.valueOf(value).replace("'", "''")+"',";
	}

	private String initIntValue(long value){
		return value+",";
	}

}
