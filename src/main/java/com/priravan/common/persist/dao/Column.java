/*
 * Describes one column for AbstractTable.create. The factory methods fix the name and SQL type,
 * setHasIndex marks the column for an index, and getDefinition renders the text that goes into
 * CREATE TABLE.
 */
package com.priravan.common.persist.dao;

/**
 * One column of an {@link AbstractTable}: name, SQL type, primary key flag and whether an index is
 * created for it.
 */
public class Column {

	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_INTEGER = "INTEGER";

	private final String mName;
	private final String mType;
	/**
	 * Set only by makeIntegerPK; mAutoIncrement is read only when this is true.
	 */
	private boolean mPrimaryKey;
	private boolean mAutoIncrement;
	private boolean mHasIndex;

	private Column(String name, String type) {
		mName = name;
		mType = type;
	}

	/**
	 * A TEXT column.
	 */
	public static Column makeText(String name) {
		return new Column(name, TYPE_TEXT);
	}

	/**
	 * An INTEGER column.
	 */
	public static Column makeInteger(String name) {
		return new Column(name, TYPE_INTEGER);
	}

	/**
	 * An INTEGER PRIMARY KEY column, AUTOINCREMENT when autoIncrement is true.
	 */
	public static Column makeIntegerPK(String name, boolean autoIncrement) {
		Column column = new Column(name, TYPE_INTEGER);
		column.mPrimaryKey = true;
		column.mAutoIncrement = autoIncrement;
		return column;
	}

	/**
	 * Marks the column for CREATE INDEX when its table is created; returns this column.
	 */
	public Column setHasIndex(boolean hasIndex) {
		mHasIndex = hasIndex;
		return this;
	}

	String getName() {
		return mName;
	}

	boolean hasIndex() {
		return mHasIndex;
	}

	/**
	 * The column definition as it goes into CREATE TABLE.
	 */
	String getDefinition() {
		// Example: makeIntegerPK("_id", true) renders _id INTEGER PRIMARY KEY AUTOINCREMENT, and
		// makeText("title") renders title TEXT. AUTOINCREMENT is never added to a column that is
		// not a primary key.
		StringBuilder sb = new StringBuilder(mName).append(' ').append(mType);
		if (mPrimaryKey) {
			sb.append(" PRIMARY KEY");
			if (mAutoIncrement) {
				sb.append(" AUTOINCREMENT");
			}
		}
		return sb.toString();
	}
}
