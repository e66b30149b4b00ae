/*
 * Posts the current session token, a new password and a caller-supplied param to the "alterpwd"
 * suffix. The reply data is ignored. When the post returns 200, the executePost override schedules
 * deletion of the stored user token for the current login name on CommonTaskExecutor, so that work
 * finishes after request() has returned.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 * 
 * 
 */
public class ModifyPasswordProtocol extends JsonProtocol<Object> {
    private static final String TAG = "ModifyPasswordProtocol";
    
    private static final String ALTERPWD_URL = "alterpwd";
    
    private static final String SESSIONTOKEN = "sessiontoken";
    
    private  static final String NEWPWD = "newpwd";
    
    private static final String PARAM = "param";
    
    private String mNewpwd;
    
    private String mParam;
    
    public ModifyPasswordProtocol(Context context, CPInfo cpinfo, String newpwd, String param) {
        super(context, cpinfo);
        mNewpwd = newpwd;
        mParam = param;
    }

    @Override
    public JSONObject getMsgJson() {

        JSONObject json = new JSONObject();
        try {
            // The token is read from the user center when the body is built, not passed in.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put(NEWPWD, mNewpwd);
            json.put(PARAM, mParam);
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
        return ALTERPWD_URL;
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        return null;
    }
    
    @Override
    protected int executePost(JSONObject jsonObject) throws JSONException {
        // The base post runs first, so mCode and mCodeDesc are already set before the deletion is
        // decided.
        int retCode = super.executePost(jsonObject);
        if (retCode == JsonProtocol.CODE_OK) {
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "清空用户伪密码");
                    // The login name is read when the task runs, not when it is scheduled.
                    UserTable.getInstance(mContext).delUserToken(AnzhiUserCenter.getInstance().getUserInfo().getLoginName());
                }
            });
        }
        // Returns the base code unchanged, so request() and getCode() see the server status.
        return retCode;
    }
    
    

}
