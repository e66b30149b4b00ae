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

	private static final String APPKEY_MSGIDS = "appkeyIds";

	public  static final int NOTICE = 0;

	public  static final int TEXTLINK = 1;
	
	private static final String NOTICE_TITLE ="title";
	
	private static final String NOTICE_SUMMARY ="summary";
	
	private static final String NOTICE_DETAIL ="detail";
	
	private static final String NOTICE_DETAILUTRL ="detailUtrl";
	
	private static final String NOTICE_MSGID ="noticeId";
	
	private static final String NOTICE_VER ="ver";
	
	private static final String NOTICE_TIME ="beginTime";
	
	private NoticeContentInfo  mContentInfoinfo;
	
	private TextLink mTextLink;
	
	private String id;
	
	private Context context;
	
	private int type;
	
	/**
	 * type selects the parsing branch, NOTICE or TEXTLINK. Any other value makes onResponse return
	 * null.
	 */
	public NoticeContentProtocol(Context context,CPInfo cpinfo,String id,int type) {
		super(context, cpinfo);
		this.id = id;
		this.type =type;
		
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject json = new JSONObject();
	  try {
			// The id is sent under the appkeyIds key.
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
		NoticeContentInfo objcontentInfo = null;
			try {
			  if (code == CODE_OK) {
				 // "data" holds the array as a string, and only its first element is read. A
				 // missing key or an empty array throws JSONException, which is logged, and null
				 // is returned.
				 JSONArray dataJson  = new JSONArray(response.getString("data"));
				 JSONObject jsonarray = new JSONObject(dataJson.get(0).toString());
				   if (type == NOTICE) {
					    // 公告内容写入单例，不作为返回值
					    mContentInfoinfo = NoticeContentInfo.getInstance();
					    
						String tittle = jsonarray.optString(NOTICE_TITLE);
						
						String summary = jsonarray.optString(NOTICE_SUMMARY);
						
						String detail = jsonarray.optString(NOTICE_DETAIL);
						
					    String detaiutrl = jsonarray.optString(NOTICE_DETAILUTRL);
					    
					    String noticeid = jsonarray.optString(NOTICE_MSGID);
					    
					    String time = jsonarray.optString(NOTICE_TIME);
					    
					    String ver = jsonarray.optString(NOTICE_VER);
					    
					    	
					    mContentInfoinfo.setDetail(detail);
						mContentInfoinfo.setDetailUtrl(detaiutrl);
						mContentInfoinfo.setSummary(summary);
						mContentInfoinfo.setNoticeID(noticeid);
						mContentInfoinfo.setTitle(tittle);
						mContentInfoinfo.setNoticeVersion(ver);
						mContentInfoinfo.setTime(time);

				 } 
				  else if (type == TEXTLINK) {
					  String summary = jsonarray.optString(NOTICE_SUMMARY);
					
				      String detaiutrl = jsonarray.optString(NOTICE_DETAILUTRL);
				     
					   // A text link gets a fresh object holding only the summary and the detail
					   // URL. This is the only branch that returns a value.
					   objcontentInfo= new NoticeContentInfo();
				      objcontentInfo.setDetailUtrl(detaiutrl);
				      objcontentInfo.setSummary(summary);
				      Log.e("textlink","-------213----textlink-------response:"+response);}

				  
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e(
						"catch", e);
			}
			return objcontentInfo;
		
		
	}
}
