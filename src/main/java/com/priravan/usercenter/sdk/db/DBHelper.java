/*
 * Opens the "ucenter_notice" database on behalf of the package and defines its two tables,
 * user_notice and user_gift_bag. onCreate builds both tables the first time the file is opened.
 * onUpgrade adds the notice_version column to databases older than version 6. The other callbacks
 * only log and defer to the base class. GIftBagTable reaches the database through this helper.
 */
package com.priravan.usercenter.sdk.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priravan.usercenter.sdk.util.LogUtils;

class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "ucenter_notice";

	private static final String TAG = "DBHelper";

	public static final String TABLE_NOTICE_NAME = "user_notice";
	
	public static final String NOTICE_ID = "notice_id";
    
	public static final String NOTICE_VERSION = "notice_version";
	
	/**
	 * Raising this number makes an existing database go through onUpgrade with its stored version,
	 * and lowering it routes through onDowngrade.
	 */
	public static final int VERSION = 6;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}



	@Override
	public void onCreate(SQLiteDatabase db) {

		LogUtils.e(TAG, "---oncreate---");
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("create table ");
		sBuffer.append("  ").append(TABLE_NOTICE_NAME).append("(");
		// Rows get an autoincrement _id key, while appkey and notice_id hold the notice identity
		// and notice_version defaults to 0.
		sBuffer.append("_id").append(" ").append("integer PRIMARY KEY AUTOINCREMENT").append(", ");
		sBuffer.append("appkey").append(" ").append("TEXT NOT　NULL").append(",");
		sBuffer.append(NOTICE_ID).append("  ").append("TEXT NOT NULL").append(",");
		sBuffer.append(NOTICE_VERSION).append("  ").append("TEXT NOT NULL default 0");
		sBuffer.append(")");
		db.execSQL(sBuffer.toString());
		
		// Every gift-bag column is not null, so an insert must supply all six values besides _id.
		StringBuffer giftbagBuffer=new StringBuffer();
		giftbagBuffer.append("create table ");
		giftbagBuffer.append(" ").append("user_gift_bag(_id integer PRIMARY KEY AUTOINCREMENT, ");
		giftbagBuffer.append("uid TEXT NOT　NULL,");
	    giftbagBuffer.append("gift_id  TEXT NOT NULL,");
	    giftbagBuffer.append("gift_name text not null,");
	    giftbagBuffer.append("gift_desc text not null,");
	    giftbagBuffer.append("gift_key text not null,");
	    giftbagBuffer.append("obtain_time text not null");
	    giftbagBuffer.append(")");
	    
	    db.execSQL(giftbagBuffer.toString());
	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		LogUtils.e(TAG, "---onUpgrade---");
		// Only databases created before version 6 lack the column; an error, such as the column
		// already existing, is ignored so the upgrade still finishes.
		if (oldVersion < 6) {
			try {
				db.execSQL("alter table user_notice add notice_version TEXT NOT NULL default 0");
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		LogUtils.e(TAG, "---onOpen---" + db.getVersion());

		db.getVersion();
	}


	@SuppressLint("NewApi")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.e(TAG, "---onDowngrade---");
		// The base SQLiteOpenHelper implementation throws when the stored version is newer, so
		// opening such a database fails after this log line.
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
