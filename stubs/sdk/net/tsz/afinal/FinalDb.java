/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal): the app's local database. It really keeps entity
 * objects in SQLite, found by reflection: one table per class, named after the class with dots as
 * underscores (com_welvezo_cvp_entity_PageParam), one column per non-static, non-transient field of
 * a plain type (String, int, long, boolean, float, double and their boxes, Date), keyed by the field
 * "id" (or "_id"). An int or long id left at 0 is given by SQLite on save. Tables are made on first
 * use. Where clauses come from the callers as SQL text and are used as given; the values this class
 * writes are bound as parameters.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean debug, int version,
			final DbUpdateListener listener) {
		this.debug = debug;
		this.db = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener, an upgrade here leaves every table in place, whereas afinal
				// then drops all of the database's tables.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	/** One instance per database file, opened on first request. */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener dbUpdateListener) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb dao = daoMap.get(path);
		if (dao == null) {
			dao = new FinalDb(context.getApplicationContext(), dbName, isDebug, dbVersion, dbUpdateListener);
			daoMap.put(path, dao);
		}
		return dao;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = idField(clazz);
		List<String> names = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(clazz)) {
			Object value = get(f, entity);
			if (value == null || (f.getName().equals(idField.getName()) && isAutoId(f) && ((Number) value).longValue() == 0)) {
				continue;
			}
			names.add(f.getName());
			args.add(value);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName(clazz)).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			sql.append(i == 0 ? "" : ",").append(names.get(i));
			marks.append(i == 0 ? "?" : ",?");
		}
		exec(sql.append(") VALUES (").append(marks).append(")").toString(), args);
	}

	/** Writes every field of the entity into the row with its id. */
	public void update(Object entity) {
		Field idField = idField(entity.getClass());
		updateRows(entity, idField.getName() + "=?", get(idField, entity));
	}

	/** Writes every field but the id into the rows the where clause selects. */
	public void update(Object entity, String strWhere) {
		updateRows(entity, strWhere);
	}

	private void updateRows(Object entity, String where, Object... whereArgs) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = idField(clazz);
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName(clazz)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(clazz)) {
			if (f.getName().equals(idField.getName())) {
				continue;
			}
			sql.append(args.isEmpty() ? "" : ",").append(f.getName()).append("=?");
			args.add(get(f, entity));
		}
		if (args.isEmpty()) {
			return;
		}
		if (!isEmpty(where)) {
			sql.append(" WHERE ").append(where);
			args.addAll(java.util.Arrays.asList(whereArgs));
		}
		exec(sql.toString(), args);
	}

	public void delete(Object entity) {
		Field idField = idField(entity.getClass());
		deleteById(entity.getClass(), get(idField, entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		checkTable(clazz);
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		exec("DELETE FROM " + tableName(clazz) + " WHERE " + idField(clazz).getName() + "=?", args);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		exec("DELETE FROM " + tableName(clazz) + (isEmpty(strWhere) ? "" : " WHERE " + strWhere), null);
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "SELECT * FROM " + tableName(clazz) + " WHERE "
				+ idField(clazz).getName() + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** The where text may end in "order by ..." or "limit ...": it follows WHERE as given. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, "SELECT * FROM " + tableName(clazz)
				+ (isEmpty(strWhere) ? "" : " WHERE " + strWhere), null);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		checkTable(clazz);
		if (debug) {
			Log.d("FinalDb", sql);
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, args);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private void exec(String sql, List<Object> args) {
		if (debug) {
			Log.d("FinalDb", sql);
		}
		if (args == null || args.isEmpty()) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, args.toArray());
		}
	}

	private void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		Field idField = idField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (Field f : fields(clazz)) {
			sql.append(f.getName()).append(' ').append(columnType(f.getType()));
			if (f.getName().equals(idField.getName())) {
				sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		exec(sql.toString(), null);
		checkedTables.add(table);
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** The stored fields, the class's own first, then its superclasses'. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || columnType(f.getType()) == null
						|| !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no id field");
	}

	private static boolean isAutoId(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String columnType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static Object get(Field f, Object entity) {
		try {
			Object value = f.get(entity);
			return value instanceof Date ? ((Date) value).getTime() : value;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		return new Date(c.getLong(i));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
