/*
 * Keeps saved login accounts in the user table of a SQLite file whose folder comes from
 * DataControl, and keeps the session token, uid and server id in a device table used as a
 * single-row store. Login names and user tokens are stored encrypted with Des3Util and decrypted
 * on read. The current account is the row whose state is "1". Each method that reads or writes
 * opens a fresh handle through getSQLiteDatabase, which also adds missing columns, and closes it
 * through closeDB. Most errors are logged and swallowed, so callers get null, an empty list or no
 * change.
 */
package com.priravan.usercenter.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserTable {
	private static final String TAG = "UserTable";

	/**
	 * Built from the context of the first getInstance call.
	 */
	private static UserTable sInstance;
	public static final String DB_NAME = "ucenter";
	public static final String TABLE_NAME_LIST = "user";

	private Context mContext;

	/**
	 * The same key both encrypts and decrypts names and tokens, so rows written with a different
	 * key cannot be read back.
	 */
	private static final String SECRET_KEY = "<DES3_SECRET_KEY>";
	/**
	 * Column names of the user table; UID and SESSIONTOKEN also name columns of the device table.
	 */
	private final String LOGINTIME = "logintime";
	private final String STATE = "state";
	private final String USERTOKEN = "sid";
	private final String NAME = "name";
	private final String SESSIONTOKEN = "sessiontoken";
	private final String UID = "uid";
	
	private Preferences mPreferences;
	
	private UserTable(Context context) {
		this.mContext = context;
		mPreferences =Preferences.getInstance(context);
	}
	public synchronized static UserTable getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserTable(context);
		}

		return sInstance;
	}

	/**
	 * 插入用户
	 * 
	 * @param userInfo
	 */
	public void insertUser(UserInfo userInfo) {
		// If the database is null, the query below throws and the catch logs it, so nothing is
		// saved.
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			// Scans every stored name and decrypts it, so a stored "Alice" is deleted before
			// "alice" is written, because the comparison ignores case.
			cursor = db.query(TABLE_NAME_LIST, new String[] { NAME }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String oldname = cursor.getString(cursor.getColumnIndex("name"));
				String orgname = getOriginalStr(oldname);
				if (userInfo.getLoginName().equalsIgnoreCase(orgname)) {
					db.delete(TABLE_NAME_LIST, NAME + "=?", new String[] { oldname });
				}
			}
			String loginName = getEncryptStr(userInfo.getLoginName());
			values.put(NAME, loginName);
			values.put(USERTOKEN, getEncryptStr(userInfo.getUserToken()));
			values.put(UID, userInfo.getUid());
			// The session token comes from the shared user-center instance, not from userInfo.
			values.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
			values.put(LOGINTIME, Long.valueOf(userInfo.getLoginTime()));
			values.put(STATE, "1");
			// This is an upsert: it updates the row with the same encrypted name and inserts a new
			// row only when none matched.
			int count = db.update(TABLE_NAME_LIST, values, NAME + "=?", new String[] { loginName });
			if (count == 0) {
				db.insert(TABLE_NAME_LIST, null, values);
			}
			// Opens and closes its own handle while this one is still open, and sets state "0" on
			// every other row.
			setCurrentUser(userInfo.getLoginName());
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, cursor);
		}
	}

	/**
	 * 查询所有用户（跳过qq和微博账号）
	 * 
	 * @return user
	 */
	public List<UserInfo> getAllUserInfo() {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			if (db == null) {
				return infos;
			}
			// Sorted newest login first, so callers that take the first match get the most recent
			// account.
			cursor = db.query(TABLE_NAME_LIST, null, null, null, null, null, "logintime desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				UserInfo userInfo = null;
				// The loop counts rows and moves the cursor by hand, so a skipped row must still
				// advance it. For rows [x@qq, y], pass 0 skips x@qq and moves to y, and pass 1
				// adds y.
				for (int i = 0; i < cursor.getCount(); i++) {
					userInfo = new UserInfo();
					String name = cursor.getString(cursor.getColumnIndex(NAME));
					name = getOriginalStr(name);
					if (name.endsWith("@qq") || name.endsWith("@weibo")) {
						cursor.moveToNext();
						continue;
					}
					userInfo.setLoginName(name);
					userInfo.setUserToken(getOriginalStr(cursor.getString(cursor.getColumnIndex(USERTOKEN))));
					userInfo.setLoginTime(cursor.getLong(cursor.getColumnIndex(LOGINTIME)));
					// The sid field is filled from the sessiontoken column.
					userInfo.setSid(cursor.getString(cursor.getColumnIndex(SESSIONTOKEN)));
					infos.add(userInfo);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			closeDB(db, cursor);
		}
		return infos;
	}

	/**
	 * 获取全局用sid
	 */
	public String getCurrentSid(){
		
		// The device-table token wins. If it is empty, the newest account with a non-empty session
		// token is used. Accounts ending in @qq or @weibo are never considered, because
		// getAllUserInfo skips them.
		String sid = getSessionToken();
		if(TextUtils.isEmpty(sid)){
			List<UserInfo> users =  getAllUserInfo();
			if(users!=null  && users.size()>0){
				for (UserInfo userInfo : users) {
					if(!TextUtils.isEmpty(userInfo.getSid())) {
						sid = userInfo.getSid();
						break;
					}
				}
			}
		}
		return sid;
	}
	
	/**
	 * 获取某个用户的sid，先按uid查，查不到再按用户名查
	 * @param uid
	 * @param name
	 */
	public String getCurrentSid(String uid, String name){
		
		// Looks up the device table by uid first, then the user table by encrypted login name.
		String sid = getSessionTokenById(uid);
		if(TextUtils.isEmpty(sid)){
			sid = getSessionToken(name);
		}
		return sid;
	}
	
	/**
	 * 清空用户token
	 * 
	 * @param name
	 */
	public void delUserToken(String name) {
		// Clears the token to an empty string and keeps the row. If the database is null, nothing
		// happens.
		SQLiteDatabase db = getSQLiteDatabase();
		ContentValues values = new ContentValues();
		values.put(USERTOKEN, "");
		if (db != null) {
			db.update(TABLE_NAME_LIST, values, NAME + "=?", new String[] { getEncryptStr(name) });
			closeDB(db, null);
		}
	}

	/**
	 * 修改当前用户
	 * 
	 * @param name
	 */
	public void setCurrentUser(String name) {
		// Two updates: the matching row gets state "1", then every other row gets "0". If the name
		// has no row, all rows end up "0" and getCurrentUser returns null.
		SQLiteDatabase db = getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(STATE, "1");
			db.update(TABLE_NAME_LIST, values, NAME + "=?", new String[] { getEncryptStr(name) });
			ContentValues values1 = new ContentValues();
			values1.put(STATE, "0");
			db.update(TABLE_NAME_LIST, values1, NAME + "<>?", new String[] { getEncryptStr(name) });
		} catch (SQLException e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, null);
		}
	}

	/**
	 * 取得当前用户
	 * 
	 * @return user
	 */
	public UserInfo getCurrentUser() {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			// Takes the first row with state "1" and fills only the name and token. A null
			// database makes the query throw, which is caught, so the method returns null.
			cursor = db.query(TABLE_NAME_LIST, null, STATE + "=?", new String[] { "1" }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginName(getOriginalStr(cursor.getString(cursor.getColumnIndex(NAME))));
				userInfo.setUserToken(getOriginalStr(cursor.getString(cursor.getColumnIndex(USERTOKEN))));
				return userInfo;
			}

		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, cursor);
		}
		return null;
	}

	/**
	 * @param server_id
	 *            插入serverId
	 */
	public void setServerId(String server_id) {
		SQLiteDatabase db = getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("server_id", server_id);
			// An update with no where clause changes every device row. The insert runs only when
			// the table is empty, so the table stays at one row. setSesseionToken and setUid
			// follow the same pattern.
			int count = db.update("device", values, null, null);
			if (count == 0) {
				db.insert("device", "device_id", values);
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, null);
		}
	}
	
	/**
	 * @param sessiontoken
	 *            插入sessiontoken
	 */
	public void setSesseionToken(String sessiontoken) {
		SQLiteDatabase db = getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(SESSIONTOKEN, sessiontoken);
			int count = db.update("device", values, null, null);
			if (count == 0) {
				db.insert("device", null, values);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			closeDB(db, null);
		}
	}

	/**
	 * @return 获取sessiontoken
	 */
	public String getSessionToken() {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			// Returns the token from the first device row, or null if the table is empty.
			cursor = db.query("device", new String[] { SESSIONTOKEN }, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex(SESSIONTOKEN));
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			closeDB(db, cursor);
		}
		return null;
	}
	
	/**
	 * @return 获取指定uid的sessiontoken
	 */
	public String getSessionTokenById(String uid) {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			// Filters device rows on the uid column.
			cursor = db.query("device", null, UID + "=?",
					new String[] { uid }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor
						.getString(cursor.getColumnIndex(SESSIONTOKEN));
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, cursor);
		}
		return null;
	}
	
	/**
	 * @return 获取指定用户的sessiontoken
	 */
	public String getSessionToken(String loginName) {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			// Matches on the encrypted form, because names are stored encrypted.
			cursor = db.query(TABLE_NAME_LIST, null, NAME + "=?",
					new String[] { getEncryptStr(loginName) }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor
						.getString(cursor.getColumnIndex(SESSIONTOKEN));
				
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, cursor);
		}
		return null;
	}
	
	
	
	/**
	 * @param uid
	 *            设置用户uid
	 */
	public void setUid(String uid) {
		SQLiteDatabase db = getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(UID, uid);
			int count = db.update("device", values, null, null);
			if (count == 0) {
				db.insert("device", null, values);
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, null);
		}
	}

	/**
	 * @return 获取uid
	 */
	public String getUid() {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("device", new String[] { UID }, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex(UID));
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			closeDB(db, cursor);
		}
		return null;
	}


	/**
	 * @param userName
	 *            删除用户
	 */
	public void removeUser(String userName,String uid) {
		SQLiteDatabase db = getSQLiteDatabase();
		try {
			// The two deletes are independent, so one can remove rows while the other matches
			// nothing.
			db.delete("device", UID + "=?", new String[] { uid });
			db.delete(TABLE_NAME_LIST, NAME + "=?", new String[] { getEncryptStr(userName) });
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			closeDB(db, null);
		}
	}

	private SQLiteDatabase getSQLiteDatabase() {
		
		SQLiteDatabase db = null;
		// The file is named ucenter and sits in the folder that DataControl reports.
		String path = DataControl.getInstance(mContext).getOldUserDBPath() + "/" + DB_NAME;
		LogUtils.e(TAG, path);
		try {
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
			// Looks in sqlite_master for the user table. When it is absent, db becomes null, and
			// callers treat that as no saved accounts.
			Cursor cur = db.query("sqlite_master", null,
					"type=? and name=?",
					new String[] { "table", TABLE_NAME_LIST },
					null, null, null);
			
			if (cur.getCount() < 1) {
				db = null;
			} else {// 判断字段是否存在，不存在则创建之
				// Adds uid and sessiontoken to older files before any query reads those columns.
				if (!checkColumnExist(db, TABLE_NAME_LIST, UID)) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_LIST + " ADD uid VARCHAR NULL ");
				}
				if (!checkColumnExist(db, TABLE_NAME_LIST, SESSIONTOKEN)) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_LIST + " ADD sessiontoken VARCHAR NULL ");
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return db;
	}


	/**
	 * 判断表中是否存在指定字段
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {

		boolean result = false;
		Cursor cursor = null;

		try {
			// 只取列信息，不取数据
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			// On failure the result stays false, so the caller attempts the ALTER.
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return result;
	}


	private String getEncryptStr(String string) {
		return Des3Util.encrypt(string, SECRET_KEY);
	}

	private String getOriginalStr(String string) {
		return Des3Util.decrypt(string, SECRET_KEY);
	}

	/**
	 * Either argument may be null.
	 */
	private synchronized void closeDB(SQLiteDatabase db,Cursor cursor){
		if(db!=null){
			db.close();
		}
		if(cursor!=null){
			cursor.close();
		}
	}
}
