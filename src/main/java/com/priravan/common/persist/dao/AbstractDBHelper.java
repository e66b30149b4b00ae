/*
 * Base for an SQLiteOpenHelper whose schema is a list of AbstractTable objects. On first open
 * every table creates itself. On a version bump each table is either created fresh or asked to
 * migrate, with two overridable hooks around the loop. getTables is called on every create,
 * upgrade and drop, so it should return the same tables each time.
 */
package com.priravan.common.persist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database and creates or upgrades the tables that {@link #getTables()} names.
 */
public abstract class AbstractDBHelper extends SQLiteOpenHelper {

	public AbstractDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The tables of this database.
	 */
	protected abstract AbstractTable<?>[] getTables();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (AbstractTable<?> table : getTables()) {
			table.create(db);
		}
	}

	/**
	 * A table that appeared after oldVersion (by its create version) is created, every other table
	 * upgrades itself; the pre and post hooks run around that.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onPreUpgrade(db, oldVersion, newVersion);
		for (AbstractTable<?> table : getTables()) {
			// Example: upgrading from 2 to 4, a table with create version 3 is created, while one
			// with create version 1 or 2 runs its own onUpgrade. A table created in exactly
			// oldVersion is upgraded, not created.
			if (table.getCreateVersion() > oldVersion) {
				table.create(db);
			} else {
				table.onUpgrade(db, oldVersion, newVersion);
			}
		}
		onPostUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Runs before the tables are upgraded.
	 */
	protected void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs after the tables are upgraded.
	 */
	protected void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Drops every table of {@link #getTables()}.
	 */
	public void dropAll() {
		// getWritableDatabase may itself run onCreate or onUpgrade before returning; only the
		// tables that getTables names at this moment are dropped.
		SQLiteDatabase db = getWritableDatabase();
		for (AbstractTable<?> table : getTables()) {
			db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
		}
	}
}
