/*
 * Requests the full details of one gift and maps the positional DATA array into a GiftDetailsInfo.
 * createJsonData sends only GIFT_ID, and packagename and giftId come from the constructor.
 * onResponse also reads the count and list of other gifts into fields exposed by getOtherGifts and
 * getOtherGiftNum. otherGifts is replaced only when the count is positive.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.usercenter.sdk.item.GiftDetailsInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftDetailsInfoProtocol extends JsonProtocol<GiftDetailsInfo> {

    private static final String KEY = "GIFT_DETAIL_COMPLETE";

    // 请求key
    private static final String GIFT_ID = "GIFT_ID";

    // 礼包详情的key
    private static final String OTHER_GIFTS = "OTHER_GIFTS";
    private static final String OTHER_GIFTS_TOTAL_NUM = "OTHER_GIFTS_TOTAL_NUM";

    private long giftId;
    private String packagename;
    private List<GiftbagInfo> otherGifts;
    private int otherGiftNum;

    public GetGiftDetailsInfoProtocol(Context context, String packagename,
            long giftId) {
        super(context);
        this.packagename = packagename;
        this.giftId = giftId;
    }

    @Override
    public void createJsonData(JSONObject json) {

        try {
            json.put(GIFT_ID, giftId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public GiftDetailsInfo onResponse(String response) {
        GiftDetailsInfo giftDetailsInfo = null;

        // An empty or null reply returns null and leaves both other-gift fields as they were.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        Log.e("response", response);

        JSONObject obj;
        try {
            obj = new JSONObject(response);
            // A missing count reads as 0, and OTHER_GIFTS is then not parsed even if present.
            otherGiftNum = obj.optInt(OTHER_GIFTS_TOTAL_NUM);
            if (otherGiftNum > 0) {
                this.otherGifts = parseOtherGifts(obj.optString(OTHER_GIFTS));
            }
            String allGiftsInfo = obj.optString(DATA);
            // Only a missing or non-array DATA throws here. Null is then returned, while the
            // other-gift fields have already been updated.
            JSONArray jsonarray = new JSONArray(allGiftsInfo);
            giftDetailsInfo = new GiftDetailsInfo();
            // The id comes from the request, not the reply. The opt getters turn missing indexes
            // into empty strings or 0. Indexes 0, 3, 4, 8, 9, 16 to 19 and 22 are not read.
            giftDetailsInfo.setGiftId(giftId);
            giftDetailsInfo.setIconUrl(jsonarray.optString(1));

            giftDetailsInfo.setTitle(jsonarray.optString(2));
            giftDetailsInfo.setDeadline(jsonarray.optString(5));
            giftDetailsInfo.setState(jsonarray.optString(6));
            giftDetailsInfo.setRemainNum(jsonarray.optInt(7));
            giftDetailsInfo.setTotalNum(jsonarray.optInt(10));
            giftDetailsInfo.setDetail(jsonarray.optString(11));
            giftDetailsInfo.setValidTime(jsonarray.optString(12));
            giftDetailsInfo.setUseMethod(jsonarray.optString(13));
            giftDetailsInfo.setUseRange(jsonarray.optString(14));
            giftDetailsInfo.setAppName(jsonarray.optString(15));
            giftDetailsInfo.setAppId(jsonarray.optLong(20));
            giftDetailsInfo.setDownUrl(jsonarray.optString(21));
            giftDetailsInfo.setActivationKey(jsonarray.optString(23));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return giftDetailsInfo;
    }

    /**
     * Each entry must be a nested JSON array, because getJSONArray throws on any other value, and
     * the whole list then becomes null. Only the id (0) and the name (1) are filled. Empty input
     * returns null.
     */
    private List<GiftbagInfo> parseOtherGifts(String otherGifts) {
        List<GiftbagInfo> otherGiftsList = null;
        if (TextUtils.isEmpty(otherGifts)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(otherGifts);
            otherGiftsList = new ArrayList<GiftbagInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                GiftbagInfo giftbagInfo = new GiftbagInfo();
                JSONArray giftFields = jsonArray.getJSONArray(i);
                giftbagInfo.setGiftId(giftFields.optLong(0));
                giftbagInfo.setGiftName(giftFields.optString(1));
                otherGiftsList.add(giftbagInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            otherGiftsList = null;
        }

        return otherGiftsList;
    }

    @Override
    public String getPackagename() {
        return packagename;
    }

    public List<GiftbagInfo> getOtherGifts() {
        return otherGifts;
    }

    public int getOtherGiftNum() {
        return otherGiftNum;
    }

}
