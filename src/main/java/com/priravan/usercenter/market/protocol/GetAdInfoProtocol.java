/*
 * Parses an ad reply and stores it locally. onResponse reads DATA as a JSON array of rows, takes
 * only row 0 as a positional field array, and passes it to saveAdInfo. saveAdInfo fills an
 * AdvertInfo, lets saveRecInfo add the type-specific payload, then inserts the ad row and starts
 * its image download. No request fields are added and onResponse returns null, so the results can
 * be seen only in the ad and recommended-app tables.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.market.db.TableAdvertInfo;
import com.priravan.usercenter.market.db.TableRecommendAppInfo;
import com.priravan.usercenter.sdk.item.AdvertInfo;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.sdk.util.DrawableUtil;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdInfoProtocol extends JsonProtocol {
    private final String KEY = "UCSDK_AD";

    public GetAdInfoProtocol(Context context) {
        super(context);
    }

    @Override
    public void createJsonData(JSONObject json) {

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
    public Object onResponse(String response) {

        LogUtils.e("market", "onResponse ============>" + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string when DATA is missing, and the JSONArray constructor
            // then throws, so nothing is saved.
            String data = jsonObject.optString(DATA);
            JSONArray adRows = new JSONArray(data);

            // Row 0 is read as text and reparsed, so it may arrive either as a nested array or as
            // a JSON string. Rows after 0 are never read.
            JSONArray adFields = new JSONArray(adRows.getString(0));
            saveAdInfo(adFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fields are read by position: 0 type, 1 id, 2 nested payload, 3 start time, 4 end time, 5
     * title. A missing or mistyped index, here or in the payload, throws, and neither the ad row
     * nor its recommended apps are inserted.
     */
    private void saveAdInfo(JSONArray array) {
        AdvertInfo adInfo = new AdvertInfo();
        try {
            adInfo.setAdType(array.getInt(0));
            adInfo.setAdId(array.getLong(1));
            adInfo.setStarttime(array.getLong(3));
            adInfo.setEndtime(array.getLong(4));
            adInfo.setTitle(array.getString(5));
            // This must stay after setAdId, because for type 2 each recommended app is stamped
            // with adInfo.getAdId().
            saveRecInfo(array.getString(2), array.getInt(0), adInfo);

            Log.e("market", "array" + array);
            TableAdvertInfo.getInstance(mContext).insterInfo(adInfo);
            // The image download runs after the insert and, like the insert, only when every field
            // has parsed.
            DrawableUtil.downImageByAdverInfo(adInfo, mContext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For type 1, copies the picture and open-URL fields onto adInfo. For type 2, builds the
     * recommended-app list, stores it and downloads its icons. Any other type leaves the payload
     * unread. Parse errors are logged and then rethrown so that saveAdInfo skips the ad insert.
     */
    private void saveRecInfo(String json, int adtype, AdvertInfo adInfo) throws JSONException {
        try {
            JSONArray payload = new JSONArray(json);
            if (adtype == 1) {
                // The type 1 payload is positional: 0 picture, 1 open-URL type, 2 open URL.
                adInfo.setAd_picture(payload.getString(0));
                adInfo.setAdOpenUrlType(payload.getInt(1));
                adInfo.setAdOpenUrl(payload.getString(2));
            } else if (adtype == 2) {
                List<RecommendAppInfo> recInfoList = new ArrayList<RecommendAppInfo>();

                // Each element is one app array: page, name, icon URL, id, download URL. For
                // example, a payload of three apps gets orders 0, 1 and 2 in payload order.
                for (int i = 0; i < payload.length(); i++) {
                    JSONArray array = new JSONArray(
                            payload.getString(i));
                    RecommendAppInfo reinfo = new RecommendAppInfo();
                    reinfo.setAppPage(array.getString(0));
                    reinfo.setAppName(array.getString(1));
                    reinfo.setIconUrl(array.getString(2));
                    reinfo.setAppId(array.getLong(3));
                    reinfo.setDownUrl(array.getString(4));

                    // 添加次序
                    reinfo.setApporder(i);
                    reinfo.setAdId(adInfo.getAdId());
                    recInfoList.add(reinfo);
                }
                // The list is added in one call after the loop, so a single bad app entry means
                // none of this ad's apps are stored.
                TableRecommendAppInfo.getInstance(mContext).add(recInfoList);
                DrawableUtil.downImageByRecInfoList(recInfoList, mContext);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

}
