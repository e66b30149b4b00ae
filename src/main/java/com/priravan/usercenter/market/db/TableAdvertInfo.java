/*
 * Keeps advertisement records in the "advertiseInfo" table of the shared database and converts
 * them to and from AdvertInfo. The table has one shared instance, created under a class lock from
 * the first context. insterInfo replaces everything stored with a single record.
 */
package com.priravan.usercenter.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.sdk.item.AdvertInfo;

public class TableAdvertInfo extends AbstractTable<AdvertInfo> {
    public static final String AD_TYPE = "ad_type";
    public static final String AD_ID = "ad_id";
    public static final String AD_STARTTIME = "ad_starttime";
    public static final String AD_ENDTIME = "ad_endtime";
    public static final String AD_PICTURE = "ad_picture";
    public static final String AD_OPENURL = "ad_OpenUrl";
    public static final String AD_OPENURLTYPE = "ad_OpenUrlType";
    public static final String AD_TITLE = "ad_title";

    private static final String TABLE_NAME = "advertiseInfo";

    /**
     * Overwritten on every getInstance call, so it holds the most recent caller's context.
     */
    private static Context mContext = null;

    private static TableAdvertInfo sInstance;

    /**
     * Ad type is indexed and ad id is declared with makeIntegerPK; these column names must match
     * the ones read in getData and written in getContentValues.
     */
    private Column[] mColumns = {
            Column.makeInteger(AD_TYPE).setHasIndex(true),
            Column.makeIntegerPK(AD_ID, true),
            Column.makeInteger(AD_STARTTIME),
            Column.makeInteger(AD_ENDTIME),
            Column.makeText(AD_PICTURE),
            Column.makeText(AD_OPENURL),
            Column.makeInteger(AD_OPENURLTYPE),
            Column.makeText(AD_TITLE)
    };

    public TableAdvertInfo(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Synchronized, so concurrent first calls still build only one table; the instance keeps the
     * database of the first context even when later calls pass another.
     */
    public synchronized static TableAdvertInfo getInstance(Context context) {
        if (sInstance == null) {
            AnzhiDB db = AnzhiDB.getInstance(context);
            sInstance = new TableAdvertInfo(db);
        }
        mContext = context;
        return sInstance;
    }

    /**
     * As in the account table, a column absent from the cursor leaves the matching field at its
     * default.
     */
    @Override
    public AdvertInfo getData(Cursor cur) {
        AdvertInfo info = new AdvertInfo();
        int column;
        column = cur.getColumnIndex(AD_TYPE);
        if (column != -1) {
            info.setAdType(cur.getInt(column));
        }
        column = cur.getColumnIndex(AD_ID);
        if (column != -1) {
            info.setAdId(cur.getLong(column));
        }
        column = cur.getColumnIndex(AD_STARTTIME);
        if (column != -1) {
            info.setStarttime(cur.getLong(column));
        }
        column = cur.getColumnIndex(AD_ENDTIME);
        if (column != -1) {
            info.setEndtime(cur.getLong(column));
        }
        column = cur.getColumnIndex(AD_PICTURE);
        if (column != -1) {
            info.setAd_picture(cur.getString(column));
        }
        column = cur.getColumnIndex(AD_OPENURL);
        if (column != -1) {
            info.setAdOpenUrl(cur.getString(column));
        }
        column = cur.getColumnIndex(AD_OPENURLTYPE);
        if (column != -1) {
            info.setAdOpenUrlType(cur.getInt(column));
        }
        column = cur.getColumnIndex(AD_TITLE);
        if (column != -1) {
            info.setTitle(cur.getString(column));
        }
        return info;
    }

    /**
     * Puts every field, so a saved record carries a value for all eight columns.
     */
    @Override
    protected ContentValues getContentValues(AdvertInfo data) {
        ContentValues values = new ContentValues();
        values.put(AD_TYPE, data.getAdType());
        values.put(AD_ID, data.getAdId());
        values.put(AD_STARTTIME, data.getStarttime());
        values.put(AD_ENDTIME, data.getEndtime());
        values.put(AD_PICTURE, data.getAd_picture());
        values.put(AD_OPENURL, data.getAdOpenUrl());
        values.put(AD_OPENURLTYPE, data.getAdOpenUrlType());
        values.put(AD_TITLE, data.getTitle());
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
        return 1;
    }

    /**
     * Clears the whole table before adding, so afterwards it holds at most this one record and
     * earlier ads of every type are gone.
     */
    public void insterInfo(AdvertInfo info) {
        removeAll();
        add(info);
    }
}
