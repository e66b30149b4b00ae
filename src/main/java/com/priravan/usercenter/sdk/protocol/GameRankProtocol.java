/*
 * Fetches one page of a game score ranking under appScoreSort and keeps the parsed results in the
 * instance. getMsgJson sends the session token, page number, row count and tag. onResponse returns
 * the list of RankItem entries, and as a side effect stores the server's tag, meState, notice, the
 * caller's own entry and a state message. The three-argument constructor sends the request right
 * away and records whether it succeeded; the getters then expose the results.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.RankItem;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏排行
 * 
 */
public class GameRankProtocol extends JsonProtocol<Object> {

    private int currentPage;
    /**
     * Rows per page, sent as row together with currentPage.
     */
    private int row;
    private String tag;

    private static final String ROW = "row";

    private static final String SESSION_TOKEN = "sessiontoken";

    public GameRankProtocol(Context context, CPInfo cpInfo, int currentPage,
            int row, String tag) {
        super(context, cpInfo);
        this.currentPage = currentPage;
        this.tag = tag;
        this.row = row;
    }

    /**
     * Requests the given page at once (call it off the UI thread); the results are read through
     * getNetState, getTips, getUserRank and getRankItems.
     */
    public GameRankProtocol(Context context, int currentPage, int row) {
        // Uses the CPInfo held by AnzhiUserCenter and an empty tag.
        this(context, AnzhiUserCenter.getInstance().getCPInfo(), currentPage, row, "");
        // netState is true only when request() returns CODE_OK. The five-argument constructor
        // never sets it, so there it stays false.
        netState = request() == CODE_OK;
    }

    private static final String CURRENTPAGE = "currentPage";

    private static final String FIELD_ME = "me";
    private static final String FIELD_LIST = "list";
    private static final String FIELD_TAG = "tag";
    private static final String FIELD_ACCOUNT = "account";
    private static final String FIELD_NICKNAME = "nickname";
    private static final String FIELD_SCORE = "score";
    private static final String FIELD_CURRANKING = "curranking";
    private static final String FIELD_DESCRIPT = "des";
    private static final String FIELD_LASTRANK = "lwcurranking";

    private static final String URL_TOKEN = "appScoreSort";

    private static final String FIELD_STATE = "meState";
    private static final String FIELD_MSG = "meMsg";
    private static final String FIELD_NOTICE = "snotice";

    private int state;

    private String stateMsg;

    private String mNotice;

    private RankItem curUserRank;

    private boolean netState;

    @Override
    public JSONObject getMsgJson() {

        JSONObject jsonObj = new JSONObject();
        try {
            // Reads the token straight from the AnzhiUserCenter singleton rather than through
            // mCenter.
            jsonObj.put(SESSION_TOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            jsonObj.put(CURRENTPAGE, currentPage);
            jsonObj.put(ROW, row);
            jsonObj.put(FIELD_TAG, tag);
        } catch (JSONException e) {
            LogUtils.e("", e);
        }
        return jsonObj;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

    @Override
    public String getURL() {
        return URL_TOKEN;
    }

    @Override
    public Object onResponse(int resultCode, JSONObject obj) {

        List<RankItem> itemList = null;
        JSONArray array = null;
        if (CODE_OK == resultCode) {
            // The server's tag replaces the one that was sent. After a reply, getTag returns that
            // value, or an empty string if the reply has none.
            tag = obj.optString(FIELD_TAG);
            itemList = new ArrayList<RankItem>();
           
            
            //判断个人业绩榜的状态
            state = obj.optInt(FIELD_STATE);
            // meState becomes 0 when it is absent, and getMeData ignores 0.
            getMeData(state, obj);
            mNotice = obj.optString(FIELD_NOTICE);
            array = obj.optJSONArray(FIELD_LIST);
            // A missing list yields null rather than an empty list, while an empty array yields an
            // empty list.
            if (array == null) {
                itemList = null;
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    RankItem itemRank = parseOneItem(object);
                    itemList.add(itemRank);
                }
            }
        }
        return itemList;
    }

    
    
    /**
     * States 1 to 5 parse the me object, and states 4 and 5 also read meMsg into stateMsg. Any
     * other state leaves curUserRank and stateMsg as they were, including values from an earlier
     * response on the same instance.
     */
    private void getMeData(int state,JSONObject obj) {
    	JSONObject object = obj.optJSONObject(FIELD_ME);
		switch (state) {
		case 1:
			parseMeRank(object);
			break;
		case 2:
			parseMeRank(object);
			break;
		case 3:
			parseMeRank(object);
			break;
		case 4:
			stateMsg = obj.optString(FIELD_MSG);
			parseMeRank(object);
			break;
		case 5:
			stateMsg = obj.optString(FIELD_MSG);
			parseMeRank(object);
			break;
		}
	}

    private void parseMeRank(JSONObject object) {
	  // A missing me object also keeps the previous curUserRank.
	  if(object!= null){
		  curUserRank = new RankItem();
          curUserRank.setLoginName(object.optString(FIELD_ACCOUNT));
          curUserRank.setNickName(object.optString(FIELD_NICKNAME));
          curUserRank.setGameScore(object.optLong(FIELD_SCORE));
          curUserRank.setRankLevel(object.optInt(FIELD_CURRANKING));
          curUserRank.setLastRank(object.optInt(FIELD_DESCRIPT));
          curUserRank.setDescript(object.optString(FIELD_DESCRIPT));
          // lastRank ends up as lwcurranking, because this later call replaces the value set from
          // des.
          curUserRank.setLastRank(object.optInt(FIELD_LASTRANK));
	  }
	}

	/**
	 * Each list element must be a JSON object. optJSONObject returns null for anything else, and
	 * the first optString call would then throw.
	 */
	private RankItem parseOneItem(JSONObject object) {
        RankItem itemRank = new RankItem();
        itemRank.setLoginName(object.optString(FIELD_ACCOUNT));
        String nickname = object.optString(FIELD_NICKNAME);
        // 昵称过长时截断
        if(nickname.length() > 6) {
        	nickname = nickname.substring(0, 6) + "...";
        }
        itemRank.setNickName(nickname);
        itemRank.setGameScore(object.optLong(FIELD_SCORE));
        itemRank.setRankLevel(object.optInt(FIELD_CURRANKING));
        itemRank.setLastRank(object.optInt(FIELD_DESCRIPT));
        itemRank.setDescript(object.optString(FIELD_DESCRIPT));
        itemRank.setLastRank(object.optInt(FIELD_LASTRANK));
        return itemRank;
    }
    
    
    public RankItem getCurUserRank() {
		return curUserRank;
	}
    
    public String getTag() {
        return tag;
    }
    
    public int getState() {
    	return state;
    }
    
    public String getStateMsg() {
    	return stateMsg;
    }
    
    public String getNotice() {
    	return mNotice;
    }

    public boolean getNetState() {
        return netState;
    }

    /**
     * Returns the same stateMsg as getStateMsg, which is set only for states 4 and 5.
     */
    public String getTips() {
        return stateMsg;
    }

    /**
     * Returns the same value as getCurUserRank.
     */
    public RankItem getUserRank() {
        return curUserRank;
    }

    @SuppressWarnings("unchecked")
    public List<RankItem> getRankItems() {
        // onResponse only ever returns an ArrayList of RankItem or null, which is what this
        // unchecked cast expects.
        return (List<RankItem>) getData();
    }
}
