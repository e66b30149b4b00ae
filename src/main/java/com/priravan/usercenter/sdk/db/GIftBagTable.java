/*
 * Stores and reads the gift bags each user has obtained in the user_gift_bag table through one
 * shared instance wrapping DBHelper. Each operation gets a database from the helper, runs one
 * statement and then closes the helper, so no handle stays open between calls. Saving a gift bag
 * notifies the registered observers after the insert and before the close. Deleting does not
 * notify them. The observer list holds no duplicates.
 */
package com.priravan.usercenter.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GIftBagTable {
	private static final String TAG = "GIftBagTable";
	private DBHelper dbHelper;
	/**
	 * Created by the first getInstance call; the context passed on later calls is ignored.
	 */
	private static GIftBagTable sInstance;
	private List<GiftBagDataChangeObserver> mObservers=new ArrayList<GiftBagDataChangeObserver>();

	private GIftBagTable(Context context) {
		dbHelper = new DBHelper(context);

	}

	/**
	 * The method is synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized GIftBagTable getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GIftBagTable(context);
		}
		return sInstance;
	}

	public void saveObtainGiftbag(String uid,GiftbagInfo info) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("insert into  ");
		sBuffer.append("  ").append("user_gift_bag").append("(");
		sBuffer.append("uid").append(", ");
		sBuffer.append("gift_id").append("  ").append(",");
		sBuffer.append("gift_name").append("  ").append(",");
		sBuffer.append("gift_desc").append("  ").append(",");
		sBuffer.append("gift_key").append("  ").append(",");
		sBuffer.append("obtain_time").append("  ");
		// The six placeholders are bound in order below: uid, gift id, name, details as gift_desc,
		// activation key as gift_key, and obtain time.
		sBuffer.append(")").append(" values (?,?,?,?,?,?)");

		
		db.execSQL(sBuffer.toString(), new Object[] { uid,info.getGiftId(),
				info.getGiftName(), info.getGiftdetails(), info.getActivationKey(),
				info.getObtainTime() });

		// Observers run on the calling thread while the database is still open.
		notifyDataChange();
       closeDb();
	}
	
	public List<GiftbagInfo> getGiftBagByUid(String uid){
		LogUtils.e(TAG, "uid"+uid);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<GiftbagInfo> lstItems = new ArrayList<GiftbagInfo>();
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * from ").append("user_gift_bag");
		// This builds "select * from user_gift_bag where uid=? order by _id desc", so the most
		// recently inserted rows come first.
		sqlBuilder.append(" where").append("  ");
		sqlBuilder.append("uid=?").append(" ");
		sqlBuilder.append("order by ").append(" ").append("  ");
		sqlBuilder.append(" _id desc").append(" ");

		Cursor c = db.rawQuery(sqlBuilder.toString(), new String[]{uid});
		if (c != null) {
			while (c.moveToNext()) {
				GiftbagInfo item = new GiftbagInfo();
				// gift_id is stored as text and read back with getLong; obtain_time is not read
				// into the item.
				item.setGiftId((c.getLong(c.getColumnIndex("gift_id"))));
				item.setGiftName(c.getString(c.getColumnIndex("gift_name")));
				item.setActivationKey(c.getString(c.getColumnIndex("gift_key")));
				item.setGiftdetails(c.getString(c.getColumnIndex("gift_desc")));
				lstItems.add(item);
			}

		}
		if (c != null) {
			c.close();
		}
		
		// The helper is closed after each call; the next getReadableDatabase or
		// getWritableDatabase reopens it.
		closeDb();

		return lstItems;
	}
	

	public void closeDb() {
		dbHelper.close();
	}
	
	public void delete(String giftId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereSql = new StringBuilder()
				.append("gift_id").append("=?")
				.toString();
	    // The delete removes every row with this gift id, whatever its uid.
	    db.delete("user_gift_bag", whereSql, new String[] { giftId });
	    closeDb();
	}
	
	/**
	 * Implementations are called after each successful saveObtainGiftbag.
	 */
	public interface GiftBagDataChangeObserver {
		void NotifyDatasetChange();
	}

	public void registerGiftBagDataChangeObserver(
			GiftBagDataChangeObserver observer) {
		synchronized (mObservers) {
			// The contains check uses equals, so registering the same observer twice keeps a
			// single entry.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void unregisterGiftBagDataChangeObserver(
			GiftBagDataChangeObserver observer) {
		synchronized (mObservers) {
			if (mObservers.contains(observer)) {
				mObservers.remove(observer);
			}
		}
	}
	
	/**
	 * This is called only from saveObtainGiftbag, and it iterates the list without taking the lock
	 * on mObservers.
	 */
	private void notifyDataChange() {
		for (GiftBagDataChangeObserver ob : mObservers) {
			ob.NotifyDatasetChange();
		}
	}
}
