/*
 * Stores logged-in accounts in the "azuc_user" table of the shared database, one row per login
 * name, with the state column set to 1 on the current account. insertUserInfo keeps that mark on a
 * single row by resetting every row to 0 before writing the new current row. getCurrentUserInfo
 * reads that row back and prefers a session id held in UserTable over the stored one. getData and
 * getContentValues map rows to and from UserInfo; the other methods clear a token, delete by name,
 * or list past logins newest first.
 */
package com.priravan.usercenter.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TableAccount extends AbstractTable<UserInfo> {
    private static final String TABLE_NAME = "azuc_user";
    public static final String NAME = "name";
    public static final String UID = "uid";
    public static final String SID = "sid";
    public static final String LOGINTIME = "logintime";
    public static final String USERTOKEN = "usertoken";
    public static final String STATE = "state";

    /**
     * Created on first use from that context's shared database and reused afterward.
     */
    private static TableAccount mAccount = null;

    /**
     * Name is indexed; the lookups, updates and deletes below filter by name or state.
     */
    private Column[] mColumns = {
            Column.makeText(NAME).setHasIndex(true),
            Column.makeText(UID),
            Column.makeText(SID),
            Column.makeInteger(LOGINTIME),
            Column.makeText(USERTOKEN),
            Column.makeInteger(STATE)
    };

    public TableAccount(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static TableAccount getInstance(Context mContext) {
        if (null == mAccount) {
            AnzhiDB db = AnzhiDB.getInstance(mContext);
            mAccount = new TableAccount(db);
        }
        return mAccount;
    }

    /**
     * Any column missing from the cursor is skipped and leaves that UserInfo field at its default,
     * so partial projections still map.
     */
    @Override
    public UserInfo getData(Cursor cur) {
        UserInfo info = new UserInfo();
        int column;
        column = cur.getColumnIndex(NAME);
        if (column != -1) {
            info.setLoginName(cur.getString(column));
        }

        column = cur.getColumnIndex(UID);
        if (column != -1) {
            info.setUid(cur.getString(column));
        }

        column = cur.getColumnIndex(SID);
        if (column != -1) {
            info.setSid(cur.getString(column));
        }

        column = cur.getColumnIndex(USERTOKEN);
        if (column != -1) {
            info.setUserToken(cur.getString(column));
        }

        column = cur.getColumnIndex(LOGINTIME);
        if (column != -1) {
            info.setLoginTime(cur.getLong(column));
        }

        column = cur.getColumnIndex(STATE);
        if (column != -1) {
            info.setState(cur.getInt(column));
        }

        return info;
    }

    @Override
    protected ContentValues getContentValues(UserInfo data) {
        ContentValues values = new ContentValues();
        values.put(NAME, data.getLoginName());
        values.put(UID, data.getUid());
        values.put(SID, data.getSid());
        values.put(LOGINTIME, data.getLoginTime());
        values.put(USERTOKEN, data.getUserToken());
        values.put(STATE, data.getState());
        return values;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    @Override
    protected int getCreateVersion() {
        return 0;
    }

    public String getCurrentSid(Context mContext) {
        UserInfo info = getCurrentUserInfo(mContext);
        return info != null ? info.getSid() : null;
    }

    /**
     * Returns null when no row has state 1. Otherwise the stored sid is replaced by UserTable's
     * sid for the same uid and login name whenever that one is non-empty.
     */
    public UserInfo getCurrentUserInfo(Context mContext) {
        String where = STATE + "=1";
        UserInfo info = findOne(where);
        if (info != null) {
            String sid = UserTable.getInstance(mContext).getCurrentSid(info.getUid(), info.getLoginName());
            if (!TextUtils.isEmpty(sid)) {
                info.setSid(sid);
            }
        }
        return info;
    }

    /**
     * Blanks the stored user token on the row matching the login name. The name is quoted with
     * sqlEscapeString, and a null name becomes the text "null".
     */
    public void clearPwd(UserInfo user) {
        if (null != user) {
            String where = NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(user.getLoginName()));
            set(where, new String[]{USERTOKEN}, new Object[]{""});
        }
    }

    /**
     * Uses the same quoting as clearPwd; a name with no row deletes nothing.
     */
    public void delUserInfo(String name) {
        String where = NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
        remove(where);
    }

    /**
     * 获取登录过的所有非QQ、非weibo帐号（时间倒排序）
     */
    public List<UserInfo> getallUserinfo() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        // The query runs once as a null check and again to get the list; both sort by login time,
        // newest first.
        if (find(null, null, null, TableAccount.LOGINTIME + " desc") != null) {
            List<UserInfo> alllist = find(null, null, null, TableAccount.LOGINTIME + " desc");
            if (alllist == null || alllist.size() == 0) {
                return list;
            }
            for (UserInfo info : alllist) {
                // For example, names "a@qq" and "b@weibo" are dropped while "c" is kept, and the
                // newest-first order is preserved.
                if (!info.getLoginName().endsWith("@qq") && !info.getLoginName().endsWith("@weibo")) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Does nothing when either argument is null. Otherwise the record becomes current: its state
     * is set to 1, every row at 1 is reset to 0, and then the row with the same login name is
     * updated, or a new row is added if none exists.
     */
    public void insertUserInfo(Context mContext, UserInfo mInfo) {
        if (mContext != null && mInfo != null) {
            mInfo.setState(1);
            String where = STATE + "=1";
            Log.e("acct_dbg", "--dd-------where-:" + where);
            set(where, new String[]{STATE}, 0);
            where = NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(mInfo.getLoginName()));
            Log.e("acct_dbg", "---------where-:" + where);
            // Matching by name makes login name the key, so a second login under the same name
            // overwrites the earlier row instead of adding one.
            if (findOne(where) != null) {
                set(mInfo, where);
                Log.e("acct_dbg", "-set-:" + where);
            } else {
                Log.e("acct_dbg", "-add-:" + where);
                add(mInfo);
            }
            UserTable.getInstance(mContext);
        }
    }
}
