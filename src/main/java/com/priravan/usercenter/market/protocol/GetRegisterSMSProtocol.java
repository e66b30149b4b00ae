/*
 * Asks the server for SMS registration details for this device. createJsonData sends the IMSI and
 * TYPE 1. executePost posts them through HttpEngine and, on CODE_OK, stores the parsed
 * MsgRegisterInfo in mData. onResponse reads the interval, destination address, content and send
 * count from top-level reply fields.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.usercenter.market.net.HttpEngine;
import com.priravan.usercenter.market.utils.SystemUtils;
import com.priravan.usercenter.sdk.item.MsgRegisterInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册获取短信息
 */
public class GetRegisterSMSProtocol extends JsonProtocol<MsgRegisterInfo> {


    public static final String KEY = "GET_SEND_NUMBER";

    // 请求key
    public static final String IMSI = "IMSI";// 手机IMSI号

    public static final String TYPE = "TYPE";// 手机类型

    public static final String DEST_ADDRESS = "DEST_ADDRESS";// 目标号码
    public static final String CONTENT = "CONTENT";// 上行数据
    public static final String INTERVAL = "INTERVAL";
    public static final String SEND_TIMES = "SEND_TIMES";
    public static final String STATE = "STATE";


    public GetRegisterSMSProtocol(Context context) {
        super(context);
    }


    @Override
    public void createJsonData(JSONObject json) {

        try {
            json.put(IMSI, SystemUtils.getIMSI(mContext));
            json.put(TYPE, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int executePost(JSONObject json) {
        String response = HttpEngine.getInstance(mContext).executePost(json.toString());
        // When the reply is empty or not a JSON object, mData is left untouched and mCode keeps
        // the value it had before the call.
        if(!TextUtils.isEmpty(response)){
        	try {
        		JSONObject reply = new JSONObject(response);
				mCode = reply.optInt(CODE);
				if(CODE_OK == mCode){
                    // onResponse parses the whole reply a second time and reads its fields at the
                    // top level rather than from DATA.
                    mData = onResponse(response);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return mCode;
    }

    @Override
    public String getPackagename() {
        return null;
    }


    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public MsgRegisterInfo onResponse(String response) {
        MsgRegisterInfo msginfo = null;
        Log.e("xugh", "sms_response" + response);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            // Created right after the JSON parse succeeds, so a valid object with none of the
            // fields still yields an info holding empty strings and zeros.
            msginfo = new MsgRegisterInfo();
            msginfo.setInterval(object.optInt(INTERVAL));
            msginfo.setMsg_address(object.optString(DEST_ADDRESS));
            msginfo.setMsg_content(object.optString(CONTENT));
            msginfo.setTimes(object.optInt(SEND_TIMES));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msginfo;
    }

}
