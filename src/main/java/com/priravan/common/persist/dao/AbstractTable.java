/*
 * Maps one table's rows to and from objects of type T; the subclass supplies the name, the
 * columns, the create version and both conversions. AbstractDBHelper calls create and onUpgrade
 * while it opens the database. The add, find, set and remove methods each fetch the helper's
 * database on every call and go through SQLiteDatabase insert, query, update and delete. update
 * and delete get no bind arguments, so callers write values straight into where.
 */
package com.priravan.common.persist.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of an {@link AbstractDBHelper} database, mapping its rows to objects of type T.
 * Values go to SQLite through ContentValues; where clauses are used as given.
 */
public abstract class AbstractTable<T> {

	/**
	 * The helper whose database every read and write of this table opens.
	 */
	private final AbstractDBHelper mDBHelper;

	public AbstractTable(AbstractDBHelper dbHelper) {
		mDBHelper = dbHelper;
	}

	/**
	 * Builds one object from the current row of the cursor.
	 */
	protected abstract T getData(Cursor c);

	/**
	 * The column values of one object.
	 */
	protected abstract ContentValues getContentValues(T data);

	/**
	 * Upgrades a table that already existed in oldVersion.
	 */
	protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract String getTableName();

	protected abstract Column[] getColumns();

	/**
	 * The database version in which this table appeared.
	 */
	protected abstract int getCreateVersion();

	/**
	 * Creates the table and an index for each column marked with setHasIndex(true).
	 */
	void create(SQLiteDatabase db) {
		String table = getTableName();
		Column[] columns = getColumns();
		// Example: table msg with columns id INTEGER PRIMARY KEY and title TEXT gives CREATE TABLE
		// IF NOT EXISTS msg (id INTEGER PRIMARY KEY, title TEXT). IF NOT EXISTS lets create run
		// again for an existing table without failing.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i].getDefinition());
		}
		sql.append(')');
		db.execSQL(sql.toString());
		for (Column column : columns) {
			if (column.hasIndex()) {
				// An indexed column title of table msg gives the index msg_title_index. Because
				// table and column are both in the name, the same column name in two tables gets
				// two separate indexes.
				db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + column.getName() + "_index ON "
						+ table + " (" + column.getName() + ")");
			}
		}
	}

	/**
	 * Inserts one row; returns its row id, or -1 on failure.
	 */
	public long add(T data) {
		return mDBHelper.getWritableDatabase().insert(getTableName(), null, getContentValues(data));
	}

	/**
	 * Inserts all rows in one transaction; returns how many were inserted.
	 */
	public int add(List<T> data) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = 0;
		// A failing insert returns -1 and is only left out of the count; the other rows are still
		// committed, because the transaction is marked successful after the loop.
		db.beginTransaction();
		try {
			for (T item : data) {
				if (db.insert(getTableName(), null, getContentValues(item)) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// If an exception escapes before setTransactionSuccessful, endTransaction rolls back
			// every row of this call.
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Rows matching the selection (null = all), in orderBy order; an empty list when none match.
	 */
	public List<T> find(String selection, String[] selectionArgs, String groupBy, String orderBy) {
		List<T> list = new ArrayList<T>();
		// Null columns selects every column, so getData can read any of them from the cursor.
		Cursor c = mDBHelper.getReadableDatabase().query(getTableName(), null, selection, selectionArgs,
				groupBy, null, orderBy);
		try {
			while (c.moveToNext()) {
				list.add(getData(c));
			}
		} finally {
			// Closed even when getData throws, so the cursor is released either way.
			c.close();
		}
		return list;
	}

	public List<T> findAll() {
		return find(null, null, null, null);
	}

	/**
	 * The first row matching where (null = the first row of the table), or null.
	 */
	public T findOne(String where) {
		// The last argument is the LIMIT, so at most one row is read. With no orderBy, which
		// matching row comes first is up to SQLite.
		Cursor c = mDBHelper.getReadableDatabase().query(getTableName(), null, where, null, null, null,
				null, "1");
		try {
			return c.moveToFirst() ? getData(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Writes all columns of data into the rows matching where; returns the number of rows changed.
	 */
	public int set(T data, String where) {
		// Every value from getContentValues is written, including a key column if it puts one in.
		return mDBHelper.getWritableDatabase().update(getTableName(), getContentValues(data), where, null);
	}

	/**
	 * Sets columns[i] to values[i] in the rows matching where; returns the number of rows changed.
	 */
	public int set(String where, String[] columns, Object... values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			Object value = values[i];
			// Values are stored by runtime type. null becomes SQL NULL, Float and Double become
			// double, other Numbers become long (an Integer 5 is stored as 5L), Boolean and byte[]
			// keep their own put, and anything else is stored by toString. values needs at least
			// as many entries as columns.
			if (value == null) {
				cv.putNull(columns[i]);
			} else if (value instanceof Float || value instanceof Double) {
				cv.put(columns[i], ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				cv.put(columns[i], ((Number) value).longValue());
			} else if (value instanceof Boolean) {
				cv.put(columns[i], (Boolean) value);
			} else if (value instanceof byte[]) {
				cv.put(columns[i], (byte[]) value);
			} else {
				cv.put(columns[i], value.toString());
			}
		}
		return mDBHelper.getWritableDatabase().update(getTableName(), cv, where, null);
	}

	/**
	 * Deletes the rows matching where; returns how many were deleted.
	 */
	public int remove(String where) {
		return mDBHelper.getWritableDatabase().delete(getTableName(), where, null);
	}

	/**
	 * Deletes every row; returns how many were deleted.
	 */
	public int removeAll() {
		// The where 1 is true for every row and, unlike a null where, makes delete report how many
		// rows it removed.
		return remove("1");
	}
}
