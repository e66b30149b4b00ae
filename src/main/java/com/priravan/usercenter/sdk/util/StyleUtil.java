/*
 * Switches SDK widgets to an alternate drawable set when the host game is a standalone game. Every
 * method reads the current CPInfo from the AnzhiUserCenter singleton and compares its game type
 * with CPInfo.STANDALONE_GAME. On a match it resolves a drawable by resource name through
 * BaseActivity.getDrawableId and applies it to the widget. Otherwise the widget keeps the drawable
 * it already had, since nothing is reset.
 */
package com.priravan.usercenter.sdk.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.item.CPInfo;

/**
 * 设置游戏风格
 */
public class StyleUtil {

    /**
     * CPInfo is dereferenced directly here, so it must already be set on AnzhiUserCenter before
     * this is called; the same holds for every method except setStyleView.
     */
    public static void setStyle(Button button, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            button.setBackgroundResource(context.getDrawableId("anzhi_button_bg_orange_b_nopading"));
        }
    }

    public static void setImageStyle(ImageView img, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            img.setImageResource(context.getDrawableId("azuc_loading_list_b"));
        }
    }

    public static void setStyleView(View view, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        // Unlike the other methods, a missing CPInfo is handled like a standalone game, so the
        // navigation background is swapped in both cases.
        if (cpinfo == null) {
            view.setBackgroundResource(context.getDrawableId("anzhi_ab_navi_normal_b"));
        } else {
            if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
                view.setBackgroundResource(context.getDrawableId("anzhi_ab_navi_normal_b"));
            }
        }
    }

    public static void setStyleNaviView(View view, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        // Only the view's background changes; any other game type leaves the back button as laid
        // out.
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            view.setBackgroundResource(context.getDrawableId("anzhi_button_back_b"));
        }
    }

    public static void setStyleGreen(Button button, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            button.setBackgroundResource(context.getDrawableId("anzhi_button_bg_green_b_nopading"));
        }
    }

    public static void setStyleProgressBar(ProgressBar progressBar, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            // This replaces the drawable used in indeterminate mode, while
            // setStyleProgressBarHorizen below replaces the drawable for determinate progress.
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(
                    context.getDrawableId("anzhi_p_progressbar")));
        }
    }

    public static void setStyleProgressBarHorizen(ProgressBar progressBar, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(
                    context.getDrawableId("my_progress_b")));
        }
    }

    public static void setUseImageStyle(ImageView image, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        // As with the other image setters, only the image source is changed, not the view's
        // background.
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            image.setImageResource(context.getDrawableId("azuc_getgift_bg_b"));
        }
    }

    public static void setNoDataImageStyle(ImageView image, BaseActivity context) {

        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        if (cpinfo.getGameType() == CPInfo.STANDALONE_GAME) {
            image.setImageResource(context.getDrawableId("azuc_message_no_b"));
        }
    }

}
