/*
 * Stores recommended-app entries in one SQLite table and picks a short list of them for display.
 * add wipes the table before inserting, so the table always holds the latest batch. getData maps
 * cursor columns back onto RecommendAppInfo. getRecommendAppInfoList reads the rows sorted by
 * order and picks four, preferring apps whose page is not installed. It checks installs with the
 * Context saved by the most recent getInstance call.
 */
package com.priravan.usercenter.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableRecommendAppInfo extends AbstractTable<RecommendAppInfo>
{

    /**
     * Created lazily on the first getInstance call; later calls reuse it whatever Context they
     * pass.
     */
    private static TableRecommendAppInfo sInstance;
    private Column[] mColumns;

    private static final String TABLE_NAME = "RecommendAppInfo";

    // app_appId,app_appName ,app_apporder, app_appPage ,app_downUrl, app_iconUrl,ad_id
    public final String AD_ID = "ad_id";
    public final String APP_APPPAGE = "app_appPage";
    public final String APP_APPID = "app_appId";
    public final String APP_APPNAME = "app_appName";
    public final String APP_APPORDER = "app_apporder";
    public final String APP_ICONURL = "app_iconUrl";
    public final String APP_DOWNURL = "app_downUrl";

    private static Context mContext;

    public TableRecommendAppInfo(AbstractDBHelper dbHelper)
    {
        super(dbHelper);
        // Column layout handed to the base class through getColumns: the app id is the integer
        // primary key, the order column is an integer and the rest are text.
        mColumns = new Column[] {
                Column.makeIntegerPK(APP_APPID, true),
                Column.makeText(APP_APPNAME),
                Column.makeText(APP_APPPAGE),
                Column.makeText(AD_ID),
                Column.makeInteger(APP_APPORDER),
                Column.makeText(APP_ICONURL),
                Column.makeText(APP_DOWNURL)};
    }

    /**
     * Builds the table on the AnzhiDB helper only once. It overwrites the static Context on every
     * call, so the installed-app check uses whichever Context came last.
     */
    public static synchronized TableRecommendAppInfo getInstance(Context mContext)
    {
        if (sInstance == null)
        {
            AnzhiDB db = AnzhiDB.getInstance(mContext);
            sInstance = new TableRecommendAppInfo(db);
        }
        TableRecommendAppInfo.mContext = mContext;
        return sInstance;
    }

    @Override
    public RecommendAppInfo getData(Cursor c)
    {

        // Each column is looked up by name and skipped when the cursor lacks it (index -1), so a
        // narrower projection leaves those fields at their defaults.
        RecommendAppInfo info = new RecommendAppInfo();
        int columnIndex = c.getColumnIndex(APP_APPID);
        if (columnIndex != -1) {
          
            info.setAppId(c.getLong(columnIndex));
        }

        columnIndex = c.getColumnIndex(APP_APPNAME);
        if (columnIndex != -1)
        {
            info.setAppName(c.getString(columnIndex));
        }

        columnIndex = c.getColumnIndex(APP_APPORDER);
        if (columnIndex != -1)
        {
            info.setApporder(c.getInt(columnIndex));
        }
        
        columnIndex = c.getColumnIndex(APP_APPPAGE);
        if (columnIndex != -1)
        {
            info.setAppPage(c.getString(columnIndex));
        }
        
        columnIndex = c.getColumnIndex(APP_DOWNURL);
        if (columnIndex != -1)
        {
            info.setDownUrl(c.getString(columnIndex));
        }
        
        columnIndex = c.getColumnIndex(APP_ICONURL);
        if (columnIndex != -1)
        {
            info.setIconUrl(c.getString(columnIndex));
        }
        
        columnIndex = c.getColumnIndex(AD_ID);
        if (columnIndex != -1)
        {
            info.setAdId(c.getLong(columnIndex));
        }
        return info;
    }

    @Override
    protected ContentValues getContentValues(RecommendAppInfo data)
    {

        ContentValues values = new ContentValues();
        values.put(APP_APPID, data.getAppId());
        values.put(APP_APPNAME, data.getAppName());
        values.put(APP_APPORDER, data.getApporder());
        values.put(APP_APPPAGE, data.getAppPage());
        values.put(APP_DOWNURL, data.getDownUrl());
        values.put(APP_ICONURL, data.getIconUrl());
        values.put(AD_ID, data.getAdId());
        return values;
    }

    /**
     * Does nothing, so a database version change applies no schema change to this table.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion)
    {

    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns()
    {
        return mColumns;
    }

    @Override
    protected int getCreateVersion()
    {
        return 1;
    }

    /**
     * Replaces rather than appends: removeAll runs first, so the table holds exactly the last list
     * passed in.
     */
    @Override
    public int add(List<RecommendAppInfo> data)
    {
        removeAll();
        return super.add(data);
    }

    public List<RecommendAppInfo> getRecommendAppInfoList(){
    	List<RecommendAppInfo> notInstalled=new ArrayList<RecommendAppInfo>();
    	// Rows come back in ascending order of the order column; a null result or fewer than four
    	// rows gives null.
    	List<RecommendAppInfo> data = find(null, null, null, APP_APPORDER);
		if (data == null||data.size()<4) {
			return null;
		}
		Iterator<RecommendAppInfo> iterator = data.iterator();
		// Walks the rows in order, collecting entries whose app page is not installed, and returns
		// as soon as four are found.
		for(;iterator.hasNext();){
			RecommendAppInfo info=iterator.next();
			if(!AppManager.getInstance(mContext).isInstalled(info.getAppPage())){
			notInstalled.add(info);	
				if(notInstalled.size()==4){
					return notInstalled;
				}
			}
			
		}			
		if(notInstalled.size()>=4){
			return null;
		}else{
			// With fewer than four uninstalled entries, the list is filled up from the other rows
			// in sorted order. At least four rows exist, so enough remain: with 6 rows and 1
			// uninstalled, the result is that one plus the first three of the other five.
			data.removeAll(notInstalled);
			for(int i=0;notInstalled!=null&&notInstalled.size()<4;i++){
				notInstalled.add(data.get(i));
			}
			return notInstalled;
		}	
    }
}
