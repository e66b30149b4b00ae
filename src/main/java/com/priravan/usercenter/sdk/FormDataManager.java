/*
 * Requests phone or email verification codes in the background for a BaseActivity, and on success
 * tells registered observers to start a countdown. Each request shows a progress dialog and runs
 * its protocol on an AsyncTask, storing the returned data into the AuthCodeInfo. Back on the main
 * thread it dismisses the dialog, then either broadcasts a countdown, starts login when
 * getresLogin accepts the status code, or shows the error text. Observers join and leave a
 * lock-guarded list. A static helper separately crops a bitmap into a circle.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.protocol.GetCodeProtocol;
import com.priravan.usercenter.sdk.protocol.GetEmailCodeProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FormDataManager {

    private static final String TAG = "FormDataManager";

    /**
     * Passed as observerId so observers can tell which request started the countdown; this class
     * sends only GET_TEL_CODE_WAITING and GET_EMAIL_CODE_WAITING, always with GET_CODE_TIME_OUT as
     * the length.
     */
    public static final int GET_TEL_CODE_WAITING = 1;
    public static final int SETTING_PWD_GET_TEL_CODE_WAITING = 2;
    public static final int GET_EMAIL_CODE_WAITING = 10;
    public static final int GET_CODE_WAITING_FOR_RESET_PWD = 20;
    public static final int GET_CODE_TIME_OUT = 60;

    public static final int GET_TEL_OR_MAIL_CODE_WAITING = 122;

    private BaseActivity mActivity;

    private Timer mTimer;

    /**
     * Kept free of duplicates by the contains check on register, so each observer gets one
     * callback per notification.
     */
    private List<AuthCodeCountDownObserver> mObservers = new ArrayList<AuthCodeCountDownObserver>();

    public FormDataManager(BaseActivity activity) {
        this.mActivity = activity;
    }


    /**
     * 获取手机验证码
     * @param cpInfo
     * @param authCodeInfo
     */
    @SuppressLint("NewApi")
	public void getTelAuthCode(final CPInfo cpInfo, final AuthCodeInfo authCodeInfo) {
        mActivity.showProgressDialogNoFullScreen();
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                int code;
                // Runs off the main thread. The status code comes from request(), and getData() is
                // written into authCodeInfo whatever that code is.
                GetCodeProtocol codeProtocol = new GetCodeProtocol(mActivity, cpInfo, authCodeInfo.getLoginName(), authCodeInfo.getTel(), authCodeInfo.getType());
                code = codeProtocol.request();
                authCodeInfo.setValidCode(codeProtocol.getData());
                // Index 0 holds the boxed status code and index 1 the description; onPostExecute
                // unpacks them in the same order.
                return new Object[]{code, codeProtocol.getCodeDesc()};
            }

            @Override
            protected void onPostExecute(Object[] result) {
            	mActivity.dismissProgress();
                Integer code = (Integer) result[0];
                String desc = (String) result[1];
                // Comparing the Integer with an int literal unboxes it, so the value is compared,
                // not the reference; 200 means the code was sent.
                if (code == 200) {
                    notifyCountDown(GET_TEL_CODE_WAITING, GET_CODE_TIME_OUT);
                } else {
                	// Non-200 codes that getresLogin accepts go to login with the description.
                	// Others show the description as a toast, falling back to a fixed
                	// network-error text when it is empty.
                	if(mActivity.getresLogin(code)){
                		mActivity.login(desc);
                	} else {
                		if (TextUtils.isEmpty(desc)) {
                			desc = "网络异常";
                		}
                		mActivity.showToast(desc, Toast.LENGTH_SHORT);
                	}
                }
            }
        }.execute();
    }

    @SuppressLint("NewApi")
	public void getEmailAuthCode(final CPInfo cpInfo, final AuthCodeInfo authCodeInfo) {
        mActivity.showProgressDialogNoFullScreen();
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                int code;
                // Same flow as getTelAuthCode but keyed by email and type, and the error toast is
                // built with Toast.makeText instead of showToast.
                GetEmailCodeProtocol codeProtocol = new GetEmailCodeProtocol(mActivity, cpInfo, authCodeInfo.getEmail(), authCodeInfo.getType());
                code = codeProtocol.request();
                authCodeInfo.setValidCode(codeProtocol.getData());
                return new Object[]{code, codeProtocol.getCodeDesc()};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                mActivity.dismissProgress();
                Integer code = (Integer) result[0];
                String desc = (String) result[1];
                if (code == 200) {
                    notifyCountDown(GET_EMAIL_CODE_WAITING, GET_CODE_TIME_OUT);
                } else {
                	if(mActivity.getresLogin(code)){
                		mActivity.login(desc);
                	} else {
	                    if (TextUtils.isEmpty(desc)) {
	                        desc = "网络异常";
	                    }
	                    Toast.makeText(mActivity, desc, Toast.LENGTH_SHORT).show();
                	}
                }
            }
        }.execute();
    }

    /**
     * Called from onPostExecute, so observers are notified on the main thread in registration
     * order.
     */
    private void notifyCountDown(int observerId, int countDownTime) {
        for (AuthCodeCountDownObserver ob : mObservers) {
            ob.startCountDown(observerId, countDownTime);
        }
    }

    public void registerAuthCodeCountDownObserver(AuthCodeCountDownObserver ob) {
        synchronized (mObservers) {
            if (!mObservers.contains(ob))
                mObservers.add(ob);
        }
    }

    public void unregisterAuthCodeCountDownObserver(AuthCodeCountDownObserver ob) {
        synchronized (mObservers) {
            if (mObservers.contains(ob))
                mObservers.remove(ob);
        }
    }

    public interface AuthCodeCountDownObserver {

        public void startCountDown(int observerId, int countDownTime);
    }

    
    /**
     * 裁剪圆形图片
     * @param bitmap
     * @return
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap){   
        // Crops to a square whose side is the shorter dimension, then masks it to a circle. For
        // 100×60 the clip is 20, the source rect spans x 20–80, and the output is 60×60 with
        // radius 30. For 60×100 the source is the top 60×60 square.
        int width = bitmap.getWidth();   
        int height = bitmap.getHeight();   
         
        LogUtils.e(TAG, "toRoundBitmap :"+width+","+height);
        float roundPx;   
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;   
        if (width <= height) {   
            roundPx = width/2;   
            top = 0;   
            bottom = width;   
            left = 0;   
            right = width;   
            height = width;   
            dst_left = 0;   
            dst_top = 0;   
            dst_right = width;   
            dst_bottom = width;   
        } else {   
            roundPx = height/2;   
   
            float clip = (width - height)/2;   
            left = clip;   
            right = width - clip;   
            top = 0;   
            bottom = height;   
            width = height;   
            dst_left = 0;   
            dst_top = 0;   
            dst_right = height;   
            dst_bottom = height;   
        }   
           
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
        Canvas canvas = new Canvas(output);   
           
        final int color = 0xff424242;   
        final Paint paint = new Paint();   
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);   
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);   
        final RectF rectF = new RectF(dst);   
   
         paint.setAntiAlias(true);   
   
         // Clears to transparent and draws an opaque rounded rectangle whose corner radius is half
         // the side, which makes it a circle. SRC_IN then keeps bitmap pixels only inside that
         // circle, so the corners stay transparent and the gray colour never shows.
         canvas.drawARGB(0, 0, 0, 0);   
         paint.setColor(color);   
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);   
   
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   
         canvas.drawBitmap(bitmap, src, dst, paint);   
         return output;   
    }   
}
