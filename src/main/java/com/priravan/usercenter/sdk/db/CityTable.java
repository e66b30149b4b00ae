/*
 * Reads province, city and zone names from a SQLite file named DB_NAME kept under the app's data
 * directory. Each query method gets its own database handle from getSQLiteDatabase, runs one
 * select, copies the rows into plain string arrays and closes both the cursor and the database
 * before returning, so callers are left holding no open resource. getCity filters by a province id
 * and getZone by a city id. A query that matches no rows returns null.
 */
package com.priravan.usercenter.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.priravan.usercenter.sdk.util.LogUtils;


public class CityTable {


	public static final String DB_NAME = "anChina_Province_city_zone";
	private static final String TAG = "CityTable";
	private Context mContext;

	public CityTable(Context context) {
		this.mContext = context;
	}


	/**
	 * 获取全部省份
	 */
	public final String[][] getAllProvince() {
		SQLiteDatabase database = getSQLiteDatabase();
		String sql = "select * from T_Province";
		Cursor cursor = database.rawQuery(sql, null);
		String[][] data = null;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				try {
					// Each row becomes a pair, name first and then its sort value, so three
					// provinces give a 3 by 2 array.
					data = new String[cursor.getCount()][2];
					int size = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						data[i][0] = cursor.getString(cursor.getColumnIndex("ProName"));
						data[i][1] = cursor.getString(cursor.getColumnIndex("ProSort"));
						cursor.moveToNext();
					}
					// The finally block still closes the cursor and the database before this
					// return takes effect.
					return data;
				} catch (Exception e) {
					// An error inside the loop comes after data was allocated, so the method goes
					// on to return the array with the unread rows still null.
					LogUtils.e("",e);
				} finally {
					cursor.close();
					database.close();
				}
			} else {
				// An empty result never enters the try block, so both handles are closed here
				// instead.
				cursor.close();
				database.close();
			}
		}
		return data;
	}

	/**
	 * 获取城市
	 */
	public final String[][] getCity(final int ProId) {
		SQLiteDatabase database = getSQLiteDatabase();
		// ProId is an int, so only its digits are joined into the SQL text.
		String sql = "select * from T_City where ProID = " + ProId;
		Cursor cursor = database.rawQuery(sql, null);
		String[][] data = null;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				try {
					data = new String[cursor.getCount()][2];
					int size = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						data[i][0] = cursor.getString(cursor.getColumnIndex("CityName"));
						data[i][1] = cursor.getString(cursor.getColumnIndex("CitySort"));
						cursor.moveToNext();
					}
					return data;
				} catch (Exception e) {
					LogUtils.e("",e);
				} finally {
					cursor.close();
					database.close();
				}
			} else {
				cursor.close();
				database.close();
			}
		}
		return data;
	}

	/**
	 * 获取地区
	 */
	public final String[] getZone(final int CityId) {
		SQLiteDatabase database = getSQLiteDatabase();
		String sql = "select * from T_Zone where CityID = " + CityId;
		Cursor cursor = database.rawQuery(sql, null);
		String[] data = null;
		// The null check and the empty check share one branch; the else branch closes the cursor
		// only when one exists.
		if (null != cursor && cursor.getCount() > 0) 
		{
			try {
				final int size = cursor.getCount();
				cursor.moveToFirst();
				// Zones keep only their name, so the result is one-dimensional and has no sort
				// value.
				data = new String[size];
				for (int i = 0; i < size; i++) 
				{
					data[i] = cursor.getString(cursor.getColumnIndex("ZoneName"));
					cursor.moveToNext();
				}
				return data;
			} catch (Exception e) 
			{
				LogUtils.e("",e);
			} finally 
			{
				cursor.close();
				database.close();
			}
		}
		else
		{
			if (null != cursor) {
				cursor.close();
			}
			database.close();
		}
		return data;
	}

	private SQLiteDatabase getSQLiteDatabase() {
		SQLiteDatabase sqLiteDatabase = null;
		// The path is built from the platform data directory, the package name and DB_NAME.
		String databasePath = "/data" + android.os.Environment.getDataDirectory().getAbsolutePath() + "/" + mContext.getPackageName() + "/" + DB_NAME;
		try 
		{
			LogUtils.e(TAG, "Environment.getDataDirectory().getAbsolutePath() "+Environment.getDataDirectory().getAbsolutePath());
			// Opening and closing with create first makes an empty file if none exists, so the
			// read-write open below does not fail on a missing file.
			SQLiteDatabase.openOrCreateDatabase(databasePath, null).close();
			sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) 
		{
			// On failure the method returns null, and each query method then calls rawQuery on
			// that null.
			LogUtils.e("", e);
		}
		return sqLiteDatabase;
	}

}
