/*
 * Base for request and response exchanges with a server. request() assembles a JSON body of common
 * fields, lets the subclass add its own, posts it through HttpEngine and keeps the returned code,
 * message and parsed data in instance fields that the getters read afterwards. Subclasses supply
 * the request key, the package name, the extra fields and a parser for successful replies. Device
 * details gathered by getEdString() and getDeviceInfo() are RSA-encrypted by edString() into the
 * ED field. getCode() reports CODE_NONE and getData() null until a call stores something.
 */
package com.priravan.usercenter.market.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.usercenter.market.net.HttpEngine;
import com.priravan.usercenter.market.utils.RSACryption;
import com.priravan.usercenter.market.utils.SystemUtils;
import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonProtocol<T> {


    private static final String MSG = "MSG";
    public static final String CODE = "CODE";
    /**
     * Initial value of mCode. It stays until a parsed reply supplies a code, so a first request
     * whose reply is empty or unparsable returns it.
     */
    public static final int CODE_NONE = -1;
    public static final int CODE_OK = 200;
    public static final int CODE_NO_CONTENT = 204;
    public static final String KEY = "KEY";
    public static final String TIME = "TIME";
    private String APPKEY = "APPKEY";
    private final String version = "1";// 版本号
    private final String ISANZHI = "ISANZHI";
    public static final String PACKAGENAME = "PACKAGE_NAME";
    private String SID = "SID";
    public static final String ED = "ED";
    public final String RESOLUTION = "RESOLUTION";
    public final String DEVICEID = "DEVICEID";
    public final String MODEL_NO = "MODEL_NO";
    public final String ABI = "ABI";
    public static final String APP_PACKAGE = "APP_PACKAGE";
    public final String IMSI = "IMSI";
    public final String IMEI = "IMEI";
    public final String MAC = "MAC";
    public final String DI = "DI";
    public static final String FIRMWARE = "FIRMWARE";
    public static final String TIME_STAMP = "TIME_STAMP";
    public static final String VR = "VR";
    public static final String DATA = "DATA";

    protected JSONObject responsejson;

    private String mCodeDesc = "";

    public String getCodeDesc() {
        return mCodeDesc;
    }

    public int getCode() {
        return mCode;
    }

    public String getTime() {
        return mTime;
    }

    private String mTime;
    public int mCode = CODE_NONE;
    protected T mData;

    public T getData() {
        return mData;
    }

    public Context mContext;
    protected AnzhiUserCenter userCenter;

    public JsonProtocol(Context context) {
        this.mContext = context;
        userCenter = AnzhiUserCenter.getInstance();
    }

    protected static final String TAG = "JsonProtocol";

    /**
     * Puts the common fields first, then calls createJsonData, so a subclass that reuses a key
     * replaces the common value, because put overwrites. It then posts and returns the resulting
     * code. Any exception, whether from the subclass, encryption or the post, is logged, and the
     * current mCode is returned unchanged.
     */
    public int request() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY, getkey());
            jsonObject.put(ED, edString());
            jsonObject.put(SID, userCenter.getSessionToken());
            jsonObject.put(APPKEY, userCenter.getCPInfo().getAppKey());
            jsonObject.put(PACKAGENAME, getPackagename());
            // Whole seconds since the epoch, because integer division drops the remainder: 5999 ms
            // gives 5.
            jsonObject.put(TIME_STAMP, System.currentTimeMillis() / 1000);
            jsonObject.put(VR, getVersion());
            createJsonData(jsonObject);
            mCode = executePost(jsonObject);
            // log a copy without the session token
            JSONObject logJson = new JSONObject(jsonObject.toString());
            logJson.remove(SID);
            LogUtils.e("market", logJson.toString());
        } catch (Exception e) {
            LogUtils.e("market", e);
        }
        return mCode;
    }

    /**
     * A missing CODE reads as 0 through optInt. onResponse builds mData only for CODE_OK, so any
     * other code leaves mData as it was. An empty reply or a JSON parse error leaves mCode and
     * mCodeDesc untouched, and the stale mCode is returned.
     */
    protected int executePost(JSONObject jsonObject) {
        String response = HttpEngine.getInstance(mContext).executePost(jsonObject.toString());
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                mCode = json.optInt(CODE);
                mCodeDesc = json.optString(MSG);
                if (CODE_OK == mCode) {
                    // The whole reply object is re-serialized and passed to the subclass, not just
                    // its DATA member.
                    mData = onResponse(json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mCode;
    }


    public abstract void createJsonData(JSONObject jsonObject);

    public abstract T onResponse(String response);

    public abstract String getPackagename();

    protected abstract String getkey();

    /**
     * Encrypts whatever getEdString() returns, so a subclass that overrides getEdString changes
     * what goes into ED.
     */
    public String edString() {
        return RSACryption.rsaEncrypt(getEdString());
    }

   

    protected String getVersion() {
        return version;
    }

    private int isanzhi;

    /**
     * Collects device and app details into one JSON string, substituting empty strings for missing
     * values so each of these keys is present. Returns null if building the JSON throws.
     */
    protected String getEdString() {
        JSONObject edJsonObject = new JSONObject();
        try {
            // getResolution is called again for each element: elements 0 and 1 are joined with
            // '*', so 720 and 1280 give "720*1280". A null array gives an empty string.
            edJsonObject.put(RESOLUTION,
                    SystemUtils.getResolution(mContext) == null ? ""
                            : SystemUtils.getResolution(mContext)[0] + "*"
                            + SystemUtils.getResolution(mContext)[1]);
            edJsonObject.put(IMEI, TextUtils.isEmpty(SystemUtils.getIMEI(mContext)) ? "" : SystemUtils.getIMEI(mContext));
            edJsonObject.put(DEVICEID, getDeviceID());
            edJsonObject.put(MODEL_NO, TextUtils.isEmpty(android.os.Build.MODEL) ? "" : android.os.Build.MODEL);
            edJsonObject.put(ABI, SystemUtils.getABI());
            edJsonObject.put(APP_PACKAGE, mContext.getPackageName());
            edJsonObject.put(IMSI, TextUtils.isEmpty(SystemUtils.getIMSI(mContext)) ? "" : SystemUtils.getIMSI(mContext));
            edJsonObject.put(MAC, TextUtils.isEmpty(SystemUtils.getMacAddress(mContext)) ? "" : SystemUtils.getMacAddress(mContext));
            edJsonObject.put(DI, getDeviceInfo());
            edJsonObject.put("VERSION", Double.valueOf(1));
            edJsonObject.put(FIRMWARE, android.os.Build.VERSION.SDK_INT);
            edJsonObject.put(ISANZHI, isanzhi);
            // Milliseconds here, unlike the seconds sent as TIME_STAMP in request().
            edJsonObject.put(TIME, System.currentTimeMillis());
            edJsonObject.put("atype", AnzhiUserCenter.getInstance().getCPInfo().getGameType());
            LogUtils.e("market", edJsonObject.toString());
            return edJsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e("market", e + "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the first non-empty value in the order IMEI, MAC address, IMSI. When all three are
     * empty it falls back to a fixed string of zeros.
     */
    private CharSequence getDeviceID() {
        String deviceid = SystemUtils.getIMEI(mContext);
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = SystemUtils.getMacAddress(mContext);
            if (TextUtils.isEmpty(deviceid)) {
                deviceid = SystemUtils.getIMSI(mContext);
                if (TextUtils.isEmpty(deviceid)) {
                    deviceid = "000000000000000";
                }
            }
        }

        return deviceid;
    }

    /**
     * 获取本设备的硬件信息并生成jsonArray
     * 1.硬件信息中包含 "手机CPU型号":
     * 2."CPU核数"
     * 3."CPU频率"
     * 4."内存"
     * 5."屏幕像素密度"
     * 6.["是否为大屏设备"]
     * @return jsonArray 内容为 [手机CPU型号，CPU核数，CPU频率，内存，屏幕像素密度，是否为大屏设备]
     */
    @SuppressLint("NewApi")
	public JSONArray getDeviceInfo() {
        // The entries carry no keys, so their order is the only thing that tells them apart: board
        // platform, core count, CPU frequency, RAM, density as a string, then the large-screen
        // flag. Inserting an entry shifts all the later ones.
        JSONArray infoArray = new JSONArray();
        String cpuModel = SystemUtils.getSystemProperty("ro.board.platform");
        infoArray.put(cpuModel == null ? "" : cpuModel);
        infoArray.put(SystemUtils.getNumCores());
        String freq = SystemUtils.getCpuFreq();
        infoArray.put(freq == null ? "" : freq);
        infoArray.put(SystemUtils.getRAM());

        DisplayMetrics dm = mContext.getResources()
                .getDisplayMetrics();
       infoArray.put( String.valueOf(dm.density));

        // The SMALL, NORMAL and undefined size classes leave this false.
        boolean isLarge = false;
        // Both the LARGE and the XLARGE screen size classes count as large.
        if ((mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isLarge = true;
        }
        infoArray.put(isLarge);

        return infoArray;
    }

}
