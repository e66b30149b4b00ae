/*
 * Builds the message body for submitting a score: the constructor stores the score, description
 * and rule, getMsgJson packs them with the session token from the AnzhiUserCenter singleton, and
 * getURL names the pubScore request. No extension body is given, and every response maps to null.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传成绩通信协议处理类
 * 
 */
public class UploadResultProtocol extends JsonProtocol<Object> {
	private static final String SESSION_TOKEN = "sessiontoken";// sdk,积分墙提交消息体字段
	private static final String SCORE = "score";// sdk,积分墙提交消息体字段，上传分数
	private static final String DESCRIPT = "descript";// sdk,积分墙提交消息体字段，上传描述
	private static final String URL_TOKEN = "pubScore";// sdk,积分墙提交消息体统一网络请求串
	private static final String RULE = "rule";
	private long mScore;// 上传分数
	private String mDescript;// 上传描述
	private int rule;

	public UploadResultProtocol(Context context, CPInfo cpInfo, long score,
			String descript, int rule) {
		super(context, cpInfo);
		mScore = score;
		mDescript = descript;
		this.rule = rule;
	}

	/**
	 * The session token is read each time the body is built, not at construction. A JSONException
	 * is only logged, and the object built so far is returned.
	 */
	@Override
	public JSONObject getMsgJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(SESSION_TOKEN, AnzhiUserCenter.getInstance()
					.getSessionToken());
			json.put(SCORE, mScore);
			json.put(DESCRIPT, mDescript);
			json.put(RULE, rule);
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json;
	}

	@Override
	public JSONObject getExtJson() {
		return null;
	}

	@Override
	public String getURL() {
		return URL_TOKEN;
	}

	/**
	 * Ignores both code and jsonResult, so success and failure look the same to the caller.
	 */
	@Override
	public Object onResponse(int code, JSONObject jsonResult) {
		return null;
	}

}
