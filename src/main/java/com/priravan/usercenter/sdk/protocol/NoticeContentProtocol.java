/*
 * Fetches a notice or text-link entry by id from the "ncontent" suffix, and the type given at
 * construction picks how the first item of "data" is used. NOTICE writes the fields into the
 * NoticeContentInfo singleton and returns null. TEXTLINK returns a new NoticeContentInfo holding
 * only the summary and the detail URL. The base class stores the return value as getData(), so
 * callers read NOTICE results from the singleton.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.TextLink;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeContentProtocol extends
		JsonProtocol<NoticeContentInfo> {

	/**
	 * The id is sent under this key in the msg block.
	 */
	private static final String APPKEY_MSGIDS = "appkeyIds";

	/**
	 * Values for the type argument; any other value makes onResponse return null.
	 */
	public  static final int NOTICE = 0;

	public  static final int TEXTLINK = 1;
	
	private static final String NOTICE_TITLE ="title";
	
	private static final String NOTICE_SUMMARY ="summary";
	
	private static final String NOTICE_DETAIL ="detail";
	
	private static final String NOTICE_DETAILUTRL ="detailUtrl";
	
	private static final String NOTICE_MSGID ="noticeId";
	
	private static final String NOTICE_VER ="ver";
	
	private static final String NOTICE_TIME ="beginTime";
	
	private NoticeContentInfo  mContentInfo;
	
	private TextLink mTextLink;
	
	private String id;
	
	private Context context;
	
	private int type;
	
	public NoticeContentProtocol(Context context,CPInfo cpinfo,String id,int type) {
		super(context, cpinfo);
		this.id = id;
		this.type =type;
		
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject json = new JSONObject();
	  try {
			json.put(APPKEY_MSGIDS, id);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		return json;
	}

	/**
	 * 扩展信息
	 */
	@Override
	public JSONObject getExtJson() {
		return null;
	}

	@Override
	public String getURL() {
		return "ncontent";
	}

	
	@Override
	public NoticeContentInfo onResponse(int code, JSONObject response) {
		LogUtils.e(TAG, "----notice and textlink ----" + response );
		NoticeContentInfo contentInfo = null;
			try {
			  if (code == CODE_OK) {
				 // "data" is read as a string and re-parsed as an array, and only element 0 is
				 // used. A missing key or an empty array throws a JSONException, which is caught
				 // and gives null.
				 JSONArray dataJson  = new JSONArray(response.getString("data"));
				 JSONObject item = new JSONObject(dataJson.get(0).toString());
				   if (type == NOTICE) {
					    // 公告内容写入单例，不作为返回值
					    mContentInfo = NoticeContentInfo.getInstance();
					    
						String title = item.optString(NOTICE_TITLE);
						
						String summary = item.optString(NOTICE_SUMMARY);
						
						String detail = item.optString(NOTICE_DETAIL);
						
					    String detailUrl = item.optString(NOTICE_DETAILUTRL);
					    
					    String noticeid = item.optString(NOTICE_MSGID);
					    
					    String time = item.optString(NOTICE_TIME);
					    
					    String ver = item.optString(NOTICE_VER);
					    
					    	
					    mContentInfo.setDetail(detail);
						mContentInfo.setDetailUtrl(detailUrl);
						mContentInfo.setSummary(summary);
						mContentInfo.setNoticeID(noticeid);
						mContentInfo.setTitle(title);
						mContentInfo.setNoticeVersion(ver);
						mContentInfo.setTime(time);

				 } 
				  else if (type == TEXTLINK) {
					  String summary = item.optString(NOTICE_SUMMARY);
					
				      String detailUrl = item.optString(NOTICE_DETAILUTRL);
				     
					   // TEXTLINK builds a fresh object per reply instead of touching the
					   // singleton.
					   contentInfo= new NoticeContentInfo();
				      contentInfo.setDetailUtrl(detailUrl);
				      contentInfo.setSummary(summary);
				      Log.e("textlink","-------213----textlink-------response:"+response);}

				  
				}
				
			} catch (JSONException e) {
				// On a parse failure null is returned, and the base class stores it as the data.
				e.printStackTrace();
				LogUtils.e(
						"catch", e);
			}
			return contentInfo;
		
		
	}
}
