/*
 * Caches in-app messages in a SQLite file whose directory is read from the "msgcachepath"
 * preference, and hands them out as MessageInfo lists. Rows in one table are split by
 * message_type: 0 for game messages, keyed by release id, and 1 for user messages, keyed by id.
 * Each public method opens the database through getSQLiteDatabase and closes it before returning.
 * That helper returns null when the message table is missing, and it adds the title-style column
 * when the table lacks it. Game messages are soft-deleted through a delete flag and purged later
 * by upMessage, while user messages are deleted at once. A second table, keyed by uid and appkey,
 * holds maxid and maxtime values that are written by update-then-insert.
 */
package com.priravan.usercenter.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.MessageInfo;
import com.priravan.usercenter.sdk.item.MsgGameIDinfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgDB {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static MsgDB sInstance;
	/**
	 * Source of the database directory, read under the key "msgcachepath" on every open.
	 */
	private Preferences mPreferences;
	private final static String TAG = "msg";
	
	/**
	 * File name appended after a slash to the preference directory.
	 */
	public static final String DB_NAME = "azmsg";
	public static final String ID = "id";

	public static final String MESSAGE_TYPE = "message_type";
	public static final String IS_READ = "is_read";
	public static final String DB_TABLE_MSGCFG_NAME = "anzhi_msginfo_cfg";
	/**
	 * Main message table; message_type 0 rows are game messages and 1 rows are user messages.
	 */
	public static final String DB_TABLE_NAME = "anzhi_msginfo";
	/**
	 * Second table holding one row per uid and appkey, with maxid and maxtime columns.
	 */
	public static final String DB_TABLE_ID_NAME = "message_id";
	public static final String APPKEYS = "appkey";
	public static final String UPD_TIME = "updTime";
	public static final String BEGIN_TIME = "beginTime";
	public static final String END_TIME = "endTime";
	public static final String TITLE = "title";
	public static final String TITLESTYLE = "titleStyle";
	public static final String DETAIL_URL = "detailUtrl";
	public static final String DETAIL = "detail";
	public static final String SUMMARY = "summary";
	public static final String ISTOP = "isTop";
	public static final String DEL_FLG = "delFlg";
	public static final String RELEASEID = "releaseId";
	public static final String VER = "ver";
	public static final String REPLY_FLG = "reply_flg";
	public static final String FROM_ID = "from_id";
	public static final String TO_ID = "to_id";
	public static final String UID = "uid";
	
	//此为游戏消息
			public  static final String[] GAMEMSGLIST = new String[]{BEGIN_TIME,TITLE,TITLESTYLE,DETAIL,DETAIL_URL,SUMMARY,ISTOP,UPD_TIME,MESSAGE_TYPE,IS_READ,RELEASEID,DEL_FLG};
			/**
			 * User rows are read with ID but without RELEASEID or TITLESTYLE, since they are keyed
			 * by id.
			 */
			public  static final String[] USERMSGLIST = new String[]{BEGIN_TIME,TITLE,DETAIL,DETAIL_URL,SUMMARY,ISTOP,UPD_TIME,MESSAGE_TYPE,IS_READ,ID};
			public static final String[] GAME_MSG_ID = new String[]{RELEASEID,VER};
			//更新消息的状态
			public static final String[] UPDATA_MESSAGE = new String[]{RELEASEID,END_TIME,DEL_FLG};
	
	/**
	 * Synchronized so that concurrent first calls build just one instance; the context is only
	 * used by that first call.
	 */
	public static synchronized MsgDB getInstance(Context context) {

		if (sInstance == null) {
			sInstance = new MsgDB(context);

		}
		return sInstance;

	}
	
	private MsgDB(Context context){
		mPreferences = Preferences.getInstance(context);
	}
	//获取全部消息（游戏消息和用户消息）
	public List<MessageInfo> getMessageInfos(String uid,String AppKey){
		// Game messages come first, sorted pinned-then-newest, and user messages, sorted newest
		// first, are appended after them; the result is two sorted blocks, not one merged order.
		List<MessageInfo> gameMsgs = getGameMsgInfos(uid,AppKey);
		List<MessageInfo>  userMsgs= getUserMsgInfos(uid,AppKey);
		gameMsgs.addAll(userMsgs);
		return gameMsgs;
	}
	//获取游戏消息的id
	  public List<MsgGameIDinfo> getGameMSgId(String appkey,String uid){
		  List<MsgGameIDinfo> list = new ArrayList<MsgGameIDinfo>();
			SQLiteDatabase db = getSQLiteDatabase();
		
			if (db != null) {
				Cursor c = null;
				try {
					// The appkey is bound with the "0" that follows it, so messages stored under
					// appkey "0" are matched as well; the last "0" selects game rows. There is no
					// delete-flag filter, so soft-deleted game messages are still listed with
					// their versions.
					c = db.query(DB_TABLE_NAME, GAME_MSG_ID, UID+"=? and "+APPKEYS+" in(?,?)" + " and "+MESSAGE_TYPE+"=?", new String[]{uid,appkey,"0","0"}, null, null, null);
					while (c.moveToNext()) {
						MsgGameIDinfo msg = new MsgGameIDinfo();
						
						msg.setMsgId(c.getString(c.getColumnIndex(RELEASEID)));
						msg.setMsgVersion(c.getString(c.getColumnIndex(VER)));
						list.add(msg);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "" + e);
				} finally {
					if (c != null)
						c.close();
					if (db != null)
						db.close();
				}
			}
			return list;
				  
	  }
		
		
	
		public List<MessageInfo> getUserMsgInfos(String uid,String appkeys){
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			SQLiteDatabase db = getSQLiteDatabase();
		
			if (db != null) {
				Cursor c = null;
				try {
					// Same appkey rule as the game query, but with type "1", ordered by begin time
					// descending.
					c = db.query(DB_TABLE_NAME, USERMSGLIST,  UID+"=? and "+APPKEYS+" in(?,?) and "+MESSAGE_TYPE+"=?" , new String[]{uid,appkeys,"0","1"}, null, null, BEGIN_TIME + " desc");
					while (c.moveToNext()) {
						MessageInfo msg = new MessageInfo();
						msg.setBegin_time(c.getString(c.getColumnIndex(BEGIN_TIME)));
						msg.setTitle(c.getString(c.getColumnIndex(TITLE)));
						msg.setDetail(c.getString(c.getColumnIndex(DETAIL)));
						msg.setSummary(c.getString(c.getColumnIndex(SUMMARY)));
						msg.setDetail_url(c.getString(c.getColumnIndex(DETAIL_URL)));
						msg.setIs_read(c.getInt(c.getColumnIndex(IS_READ)));
						msg.setId(c.getLong(c.getColumnIndex(ID)));
						// Type and pin flag are fixed rather than read from columns, so user
						// messages are never pinned.
						msg.setMessage_type(1);
						msg.setIstop(0);
						list.add(msg);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "-------getuserinfo-----" + e);
				} finally {
					if (db != null)
						db.close();
					if (c != null)
						c.close();
				}
			}
			return list;

		}

		
		public List<MessageInfo> getGameMsgInfos(String uid,String appkey){
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			SQLiteDatabase db = getSQLiteDatabase();
			if (db != null) {
				Cursor c = null;
				try {
					// Bound in order as uid, appkey, "0" for the appkey list, "0" for game type
					// and "0" for not deleted, so soft-deleted rows are hidden here.
					c = db.query(DB_TABLE_NAME, GAMEMSGLIST, UID+"=? and "+ APPKEYS + " in(?,?)"
							+ " and " + MESSAGE_TYPE + "=? and "+DEL_FLG +"=?", new String[] { uid,appkey, "0", "0","0" },
							null, null, ISTOP+" desc , "+BEGIN_TIME + " desc");
					while (c.moveToNext()) {
						MessageInfo msg = new MessageInfo();
						msg.setBegin_time(c.getString(c.getColumnIndex(BEGIN_TIME)));
						msg.setTitle(c.getString(c.getColumnIndex(TITLE)));
						msg.setTitleColor(c.getString(c.getColumnIndex(TITLESTYLE)));
						msg.setSummary(c.getString(c.getColumnIndex(SUMMARY)));
						msg.setDetail(c.getString(c.getColumnIndex(DETAIL)));
						msg.setDetail_url(c.getString(c.getColumnIndex(DETAIL_URL)));
						msg.setIs_read(c.getInt(c.getColumnIndex(IS_READ)));
						msg.setMessage_type(0);
						msg.setReleaseId(c.getString(c.getColumnIndex(RELEASEID)));
						msg.setIstop(c.getInt(c.getColumnIndex(ISTOP)));
						list.add(msg);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "---------------getGameMsginfo-----------------" + e);
				} finally {
					if (db != null)
						db.close();
					if (c != null)
						c.close();
				}
			}
			return list;
		}
		
	//保存游戏消息	
	   public void saveGameMsgInfo(List<MessageInfo> list){
		   SQLiteDatabase db = getSQLiteDatabase();	
		   // One ContentValues is reused for the whole list and cleared after each item.
		   ContentValues value = new ContentValues();
					
			try{
				for(MessageInfo info : list){
					
						value.put(RELEASEID, info.getReleaseId());
						value.put(APPKEYS, info.getAppkeys());
						value.put(BEGIN_TIME, info.getBegin_time());
						value.put(END_TIME, info.getEnd_time());
						value.put(UPD_TIME, info.getUpd_time());
						value.put(TITLE, info.getTitle());
						value.put(TITLESTYLE, info.getTitleColor());
						value.put(DETAIL, info.getDetail());
						value.put(MESSAGE_TYPE, 0);
						value.put(DETAIL_URL, info.getDetail_url());
						value.put(SUMMARY, info.getSummary());
						value.put(ISTOP, info.getIstop());
						value.put(DEL_FLG, info.getDel_flg());
						value.put(VER, info.getVar());
						value.put(IS_READ, 0);
						// The uid comes from the user center's current user, not from the message
						// itself.
						value.put(UID, AnzhiUserCenter.getInstance().getUserInfo().getUid());
					// update returns the number of rows changed; 0 means no stored row matches, so
					// the same values are inserted instead.
					int row =  db.update(DB_TABLE_NAME, value, RELEASEID+ "=?" + " and "+UID+"=?", new String[]{info.getReleaseId(),AnzhiUserCenter.getInstance().getUserInfo().getUid()});
					if( row == 0){
						db.insert(DB_TABLE_NAME, null, value);
					}
				        // Clearing here keeps one item's values from leaking into the next.
				        value.clear();
					}
			}catch(Exception e){
				LogUtils.e(TAG, e);
			}finally{
				if(db != null)
					db.close();
			}
	   }
	   
	   /**
	    * Same upsert pattern for user messages, keyed by id and uid and stored as type 1.
	    */
	   public void saveUserInfo(List<MessageInfo> list){
		   SQLiteDatabase db = getSQLiteDatabase();
		   ContentValues value = new ContentValues();
		   
		   try{
			   for ( MessageInfo info : list ){
				    value.put(ID, info.getId());
					value.put(APPKEYS, info.getAppkeys());
					value.put(BEGIN_TIME, info.getBegin_time());
					value.put(TITLE, info.getTitle());
					value.put(DETAIL, info.getDetail());
					value.put(MESSAGE_TYPE, 1);
					value.put(DETAIL_URL, info.getDetail_url());
					value.put(SUMMARY, info.getSummary());
					value.put(UPD_TIME, info.getUpd_time());//保存更新时间
					value.put(IS_READ, 0);
					value.put(UID, AnzhiUserCenter.getInstance().getUserInfo().getUid());
				  // The long id is turned into a string by concatenation so it can be a selection
				  // argument.
				  int row =  db.update(DB_TABLE_NAME, value,  ID + "=?" + " and "+UID+"=?", new String[]{info.getId()+"",AnzhiUserCenter.getInstance().getUserInfo().getUid()});
				  if( row == 0){
					  db.insert(DB_TABLE_NAME, null, value);
				  }
				  value.clear();
					
			   }
		   }catch(Exception e){
			   LogUtils.e(TAG, e);
		   }finally{
			   if(db != null)
				   db.close();
		   }
	   }
	   //标记已读
	   public void updateMsgisRead(MessageInfo info){
		   // Type 0 goes through the release-id path and any other type through the id path.
		   if(info.getMessage_type() == 0){
			   updateGmsgisRead(info.getReleaseId());
		   }else{
			   updateUmsgisRead(info.getId());
		   }
	   }
	private void updateUmsgisRead(Long id)
	{
		SQLiteDatabase db = getSQLiteDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put(IS_READ, Integer.valueOf(1));

			// Matches on id alone, with no uid or type condition.
			db.update(DB_TABLE_NAME, values, ID + "=?", new String[] { id.toString() });
		} catch (Exception e)
		{
			LogUtils.e("", e);
		} finally
		{
			if (db != null)
				db.close();
		}
	}
	   
	private void updateGmsgisRead(String rid)
	{
		SQLiteDatabase db = getSQLiteDatabase();

		try
		{
			ContentValues values = new ContentValues();
			values.put(IS_READ, Integer.valueOf(1));

			// Matches on release id alone, so the row is marked read for every uid that stores it.
			db.update(DB_TABLE_NAME, values, RELEASEID + "=?", new String[] { rid });
			LogUtils.e(TAG, "----game read------"+rid);
		} catch (Exception e)
		{
			LogUtils.e("", e);
		} finally
		{
			if (db != null)
				db.close();
		}
	}
    // 删除消息
	//根据ID删除用户消息 
	private void delUmsg(Long id) {
		SQLiteDatabase db = getSQLiteDatabase();
		
		try {
			// User messages are removed outright, unlike game messages.
			db.delete(DB_TABLE_NAME, ID+"=?", new String[]{id.toString()});
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	  //根据releaseId将游戏消息标记为删除
	private void delGmsg(String releaseId)
	{
		SQLiteDatabase db = getSQLiteDatabase();

		try
		{
			ContentValues values = new ContentValues();
			// Game messages only get DEL_FLG set to 1; the row stays until upMessage deletes it.
			values.put(DEL_FLG, Integer.valueOf(1));

			db.update(DB_TABLE_NAME, values, RELEASEID + "=?", new String[] { releaseId });
		} catch (Exception e)
		{
			LogUtils.e("", e);
		} finally
		{
			if (db != null)
				db.close();
		}
	}
	 
	  /**
	   * Each item opens and closes the database on its own.
	   */
	  public void delMsg(List<MessageInfo> list){
		  for(MessageInfo info : list){
			  if(info.getMessage_type()==0){
				  delGmsg(info.getReleaseId());
			  }else{
				  delUmsg(info.getId());
			  }
		  }
	  }
	  //根据id删除消息
	  public void delMsgbyID(MessageInfo info){
		  if(info.getMessage_type() == 0){
			  delGmsg(info.getReleaseId());
		  }else{
			  delUmsg(info.getId());
		  }
	  }
	  
	  /*
	      * 更新置顶和过期的消息 
	      * */
	     public void upMessage(){
		    SQLiteDatabase db = getSQLiteDatabase();
		   try{
			   ContentValues values = new ContentValues();
			   values.put(ISTOP, 0);
			   // Rows flagged as deleted are purged first. Then any row whose end time is before
			   // the current millisecond count is unpinned: a row with endTime 1000 and a clock of
			   // 2000 keeps its data but gets isTop 0, so it sorts with the unpinned rows.
			   db.delete(DB_TABLE_NAME, DEL_FLG+"=?", new String[]{"1"});
			   db.update(DB_TABLE_NAME, values, END_TIME+"<?", new String[]{System.currentTimeMillis()+""});
			   
		   }catch(Exception e){
			   LogUtils.e(TAG, "" + e);
		   }finally{
			   if(db != null)
				   db.close();
		   }
	     }
	//打开数据库
		private SQLiteDatabase getSQLiteDatabase() {
			SQLiteDatabase db = null;
			String db_path = mPreferences.getString("msgcachepath", "")
					+ "/" + DB_NAME;
			LogUtils.e(TAG, db_path);
			Cursor cur = null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(db_path, null);

				// Looks up sqlite_master to see whether the message table exists in this file.
				cur = db.query("sqlite_master", null, "type=? and name=?",
						new String[] { "table", DB_TABLE_NAME }, null, null,
						null);

				// No table means null is returned, and callers then hit their catch blocks or null
				// checks.
				if (cur.getCount() < 1) {
					return null;
				}

				// Adds titleStyle to tables that were created without it, so the game query's
				// TITLESTYLE read can find the column.
				if(!checkColumnExist(db,DB_TABLE_NAME,TITLESTYLE)) {
					db.execSQL("ALTER TABLE "+DB_TABLE_NAME+" ADD "+TITLESTYLE+" VARCHAR NULL ");
				}

			} catch (Exception e) {
				LogUtils.e(TAG, e);
			} finally {
				if (cur != null)
					cur.close();
			}

			// If opening succeeded but a later step threw, the open handle is still returned.
			return db;
		}

	private boolean checkColumnExist(SQLiteDatabase db, String tableName
			, String columnName) {
		Cursor cursor = null;
		try {
			//只查询表结构，列索引不为-1即存在该列
			 cursor = db.rawQuery("SELECT * FROM " + tableName +
					" LIMIT 0", null);
			if(cursor != null && cursor.getColumnIndex(columnName) != -1) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG,"checkColumnExists1..." + e.getMessage());

		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return false;
	}

		//获取最大时间和id
		//获取最大时间
		public Long getmaxTime(String uid,String appkey){
			Cursor cur = null;
			SQLiteDatabase db = getSQLiteDatabase();
			try{
				  // Only the first matching row's maxtime is returned; null is returned when no
				  // row matches or the query fails.
				  cur = db.query(DB_TABLE_ID_NAME, new String[]{"maxtime"},UID+"=? and "+ APPKEYS+"=?", new String[]{uid,appkey},null,null,null);
				  while(cur.moveToNext()){
					  return cur.getLong(cur.getColumnIndex("maxtime"));
				  }
			}catch(Exception e){
				LogUtils.e(TAG, "----获得最大时间-------"+e);
			}finally{
				if(db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
			return null;
		}
	//获得最大id
	public Long getMaxId(String uid,String appkey){
		Cursor cur = null;
		SQLiteDatabase db = getSQLiteDatabase();
		try{
			// Same lookup as getmaxTime, but for the maxid column.
			cur = db.query(DB_TABLE_ID_NAME, new String[]{"maxid"},UID+"=? and "+ APPKEYS+"=?", new String[]{uid,appkey},null,null,null);
			while(cur.moveToNext()){			
				return cur.getLong(cur.getColumnIndex("maxid"));
			}
		}catch(Exception e){
			LogUtils.e(TAG, "----------获得最大ID----------"+e);
		}finally{
			if(db != null)
				db.close();
			if(cur != null)
				cur.close();
		}
		return null;
	}
	
	/**
	 * Update-then-insert on the uid and appkey row; only maxid is set, so an existing row keeps
	 * its maxtime.
	 */
	public void insertMaxID(String uid,String app_key,long msgId){
		SQLiteDatabase db = getSQLiteDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("maxid", msgId);
			values.put(APPKEYS, app_key);
			values.put(UID, uid);
			int row =db.update(DB_TABLE_ID_NAME, values, UID+"=? and "+APPKEYS+"=?", new String[]{uid,app_key});
			if(row == 0){
				db.insert(DB_TABLE_ID_NAME,null,values);
			}
		}catch(Exception e){
			LogUtils.e(TAG, "-----插入最大ID------"+e);
		}finally{
			if(db != null)
				db.close();
		}
	}
		//插入最大时间------
		public void insertmaxtime(String uid,String app_key,long time){
			SQLiteDatabase db = getSQLiteDatabase();
			try{
				ContentValues values = new ContentValues();
				values.put("maxtime", time);
				values.put(APPKEYS, app_key);
				values.put(UID, uid);
				int row= db.update(DB_TABLE_ID_NAME, values, UID+"=? and "+APPKEYS+"=?", new String[]{uid,app_key});
				//判断是否更新成功，如果不成功就插入
				if(row == 0){
					db.insert(DB_TABLE_ID_NAME, null, values);
				}
			}catch(Exception e){
				LogUtils.e(TAG, "---插入最大时间------"+e);
			}finally{
				if(db != null)
					db.close();
			}
		}
		
		 /*
	      * 判断小红点是否更新
	      */
	   public boolean getisrefresh(String uid,String appKey){
		    SQLiteDatabase db = getSQLiteDatabase();
		    Cursor cur = null;
		    try{
		    	//同时查询本游戏和通用（appkey为0）的消息
		    	   cur = db.query(DB_TABLE_NAME, new String[]{IS_READ,DEL_FLG}, UID+"=? and "+ APPKEYS+" in(?,?)", new String[]{uid,appKey,"0"}, null, null, null);
		    	   while(cur.moveToNext()){
		    		    // Flags are read as strings, so the integer 0 is compared as "0".
		    		    String read_flg = cur.getString(cur.getColumnIndex(IS_READ));
		    		    String del_flg = cur.getString(cur.getColumnIndex(DEL_FLG));
		    		  // Returns on the first row that is both unread and not deleted; there is no
		    		  // type filter, so unread user messages count too.
		    		  if("0".equals(read_flg)&&"0".equals(del_flg)){
		    		    	return true;
		    		    }  
		    	   }
		    }catch(Exception e){
		    	LogUtils.e(TAG, "----------获得是否有未读消息----------"+e);
		    }finally{
		    	if(db != null)
		    	db.close();
		    	if(cur != null)
		    		cur.close();
		    }
		return false;
	   } 
	   
	   /**
		 * 获取消息条数.
		 */
		public String getMsgNum(String appKey, String uid) {
			// Builds the full message list only to count it; an empty list gives "0".
			List<MessageInfo> lmessage = getMessageInfos(uid,appKey);
			if(lmessage !=null && lmessage.size() !=0)
			return lmessage.size()+"";
			else
				return "0";
		}

		/**
		 * 判断是否有新消息.
		 */
		public Boolean isNewMsg(String appKey, String uid) {
			// 先获取所有消息，再查找未读的消息
			List<MessageInfo> lmessage = getMessageInfos(uid,appKey);
			// Relies on the filters in the two queries, so soft-deleted game messages are not
			// counted here.
			if(lmessage !=null && lmessage.size() !=0){
				for (MessageInfo messageInfo : lmessage) {
					// Stops at the first unread message; the list order decides only which one is
					// found, not the result.
					if (messageInfo.getIs_read() == 0) {
						return true;
					}
				}
			}
			return false;
		}
	
}
