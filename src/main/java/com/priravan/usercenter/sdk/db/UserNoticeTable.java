/*
 * Records which notices a user has read, as notice id and version pairs per appkey, in the
 * user_notice table reached through DBHelper. Each method opens the database and closes the helper
 * when it is done, so no handle stays open between calls. The two write methods swallow any
 * exception, so a failed write leaves the table unchanged without telling the caller. One shared
 * instance comes from the synchronized getInstance.
 */
package com.priravan.usercenter.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.usercenter.sdk.item.NoticeIdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 公告相关
 */
public class UserNoticeTable {
	
	public static final String TABLE_NAME="user_notice";
	
	private DBHelper dbHelper;
	/**
	 * Holds the helper built from the context of the first getInstance call.
	 */
	private static UserNoticeTable sInstance;
	
	private UserNoticeTable(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	public synchronized static UserNoticeTable getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserNoticeTable(context);
		}

		return sInstance;
	}
	
	/**
	 * Inserts a new row on every call and does not check for an existing row with the same notice
	 * id.
	 */
	public void saveReadNoticeId(String appkey,String nid,String version){
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "insert into user_notice"+"(appkey,notice_id,notice_version) values (?,?,?)";
			Object[] args = new Object[] { appkey, nid, version };
			db.execSQL(sql, args);
		}catch(Exception e){	
		}finally{
			// Runs even after a failure, so the helper never stays open.
			dbHelper.close();
		}
	}
	
	/**
	 * Updates the version of every row with this notice id, whatever its appkey.
	 */
	public void updateReadNoticeVersion(String id,String version){
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("notice_version", version);
			String whereClause = "notice_id=?";
			db.update(TABLE_NAME, values, whereClause, new String[] { id });
		}catch(Exception e){	
		}finally{
			dbHelper.close();
		}
		
	}
	
	/**
	 * Unlike the writes, this query has no try block, so database errors reach the caller. It
	 * returns an empty list when the appkey has no rows.
	 */
	public List<NoticeIdInfo> getReadNoticeIdByAppkey(String appkey) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<NoticeIdInfo> list = new ArrayList<NoticeIdInfo>();
		String sql = "select notice_id,notice_version from " + TABLE_NAME + " where appkey=?";
		Cursor c = db.rawQuery(sql, new String[] { appkey });
		if (c != null) {
			while (c.moveToNext()) {
				NoticeIdInfo info=new NoticeIdInfo();
				info.setNoticeID(c.getString(c.getColumnIndex("notice_id")));
				info.setNoticeVersion(c.getString(c.getColumnIndex("notice_version")));
				list.add(info);
			}
		}
		if (c != null) {
			c.close();
		}
		dbHelper.close();
		return list;
	}

	
}
