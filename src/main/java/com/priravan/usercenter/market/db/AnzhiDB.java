/*
 * Provides one shared SQLite helper for the "az_ucdb" database at version 1, registers the
 * recommend-app, advert and account tables with its base class, and only logs around upgrades.
 */
package com.priravan.usercenter.market.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.usercenter.sdk.util.LogUtils;

/**
 * DataBase Helper
 */
public class AnzhiDB extends AbstractDBHelper {
    private static final String DB_NAME = "az_ucdb";
    private static final int DB_VERSION = 1;

    private Context mContext = null;

    private static AnzhiDB sInstance = null;

    private AnzhiDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static AnzhiDB getInstance(Context context) {
        // The instance is built from the first caller's context and reused for every later call,
        // whatever context those pass.
        if (sInstance == null) {
            sInstance = new AnzhiDB(context);
        }
        return sInstance;
    }

    /**
     * Lists the tables this helper hands to its base class; each comes from that table's own
     * shared instance.
     */
    @Override
    protected AbstractTable<?>[] getTables() {
        return new AbstractTable<?>[]{
                TableRecommendAppInfo.getInstance(mContext),
                TableAdvertInfo.getInstance(mContext),
                TableAccount.getInstance(mContext)
        };
    }

    @Override
    protected void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i("anzhi_db", "onPreUpgrade");
    }

    @Override
    protected void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i("anzhi_db", "onPostUpgrade");
    }

    /**
     * Left empty, so calling it drops nothing.
     */
    @Override
    public void dropAll() {
    }
}
