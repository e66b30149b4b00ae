/*
 * Requests one page of game strategy entries and parses them into StrategyInfo items.
 * createJsonData sends the start index, the page size and MORE_TYPE 1. onResponse turns each DATA
 * row into an item through parseOneItem and keeps the list in infos, which both onResponse and
 * getData return.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.item.StrategyInfo;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStrategyProtocal extends JsonProtocol<Object>{

	public static final String KEY = "SOFT_ARNF_LIST";
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE"; 
	public static final String MORE_TYPE = "MORE_TYPE";  //1:表示请求游戏攻略列表
	private int startIndex;
	private int size;
	private List<StrategyInfo> infos;
	private int count;
	public GetStrategyProtocal( Context context,int startIndex, int size) {
		super(context);
		this.startIndex = startIndex;
		this.size = size;
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public Object onResponse(String response) {
		Log.e("dbf", response);
		JSONObject jsonOb;
		try {
			jsonOb = new JSONObject(response);
			String data = jsonOb.optString(DATA);
			// A missing or malformed DATA throws here. infos then keeps its previous value (null
			// on a fresh instance), and count is not updated.
			JSONArray array = new JSONArray(data);
			// count is set before any item is built, so it always equals the DATA array length.
			count = array.length();
			infos = new ArrayList<StrategyInfo>();
			for(int i = 0; i < array.length(); i ++){
				infos.add(parseOneItem(array.optJSONArray(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	/**
	 * Fields are positional: id, title, URL, content, browse count and time, all read as strings.
	 * Missing indexes become empty strings.
	 */
	private StrategyInfo parseOneItem(JSONArray array){
		StrategyInfo item = new StrategyInfo();
		item.setId(array.optString(0));
		item.setTitle(array.optString(1));
		item.setUrl(array.optString(2));
		item.setContent(array.optString(3));
		item.setBrowseNumber(array.optString(4));
		item.setTime(array.optString(5));
		return item;
	}
	
	@Override
	public List<StrategyInfo> getData(){
		return infos;
	}

	@Override
	public void createJsonData(JSONObject json) {
		try {
			json.put(LIST_INDEX_START, startIndex);
			json.put(LIST_INDEX_SIZE, size);
			json.put(MORE_TYPE, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPackagename() {
		return SysUtils.getPackageName(mContext);
	}
	
	public int getCount() {
		return count;
	}

}
