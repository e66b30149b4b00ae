/*
 * Maps a floating-icon action id to a screen. PERSON goes to the user center's user info view, and
 * the next four ids each start one Activity from the given Context. RANK first sends a user
 * without a nickname to SettingNicknameActivity instead of the ranking.
 */
package com.priravan.usercenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class FloatIconAction {
      
     public static final int PERSON =  0;
    
     public static final int GIFT_BAG =  1; 
     
     public static final int STRATEGY =  2;
    
     
    /**
     *  论坛
     */
    public static final int FORUM =  3;
    
    
     public static final int MSG =  4;
    
     public static final int RANK =  5;

     public String TAG = "FloatIconAction";

    
    /**
     * Ids outside 0 to 5 do nothing. The intents carry no NEW_TASK flag, so the context passed in
     * needs to be an Activity.
     */
    public static void action(int actionId, Context context){
           
           switch (actionId) {
        case PERSON:
            AnzhiUserCenter.getInstance().viewUserInfo( context  );
            break;
           case GIFT_BAG:{
            Intent intent = new Intent(context, GiftBagActivity.class );
            context.startActivity( intent );
        }
            break;
           case STRATEGY:{
            Intent intent = new Intent(context, StrategyActivity.class);
            context.startActivity( intent );
        }
            break;
        case FORUM:{
            Intent intent = new Intent(context, AnzhiGameBbsActivity.class);
            context.startActivity( intent );
        }
            break;
        case MSG:{
            Intent intent = new Intent(context, MessageActivitty.class);
            context.startActivity( intent );
        }
            break;
        case RANK:
            // An empty or null nickname goes to nickname setup; the ranking opens only once a
            // nickname exists.
            if(TextUtils.isEmpty(AnzhiUserCenter.getInstance().getUserInfo().getNickname())){
                Intent intent = new Intent(context, SettingNicknameActivity.class);
                context.startActivity( intent );
            }else{
              Intent intent = new Intent(context, GameRankActivity.class);
              context.startActivity( intent );
            }
            break;
        default:
            break;
        }
           
    }
}
