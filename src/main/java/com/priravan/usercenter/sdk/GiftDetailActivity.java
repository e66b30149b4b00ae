/*
 * Shows the details of one gift bag for a game. onCreate reads the gift id and package name from
 * the intent, and getData fetches the details on a background executor. The worker posts a message
 * code that onHandlerMessage turns into the content view, the empty view, or closing the screen.
 * initViewData fills the texts, a remaining-percentage bar, up to three other-gift rows and the
 * action button, then starts an icon download that posts its own refresh message. The button
 * claims the gift through GetGiftBagTask, which reschedules itself while the server answers code
 * 2, or it copies the activation key, or it offers a download dialog when the game is not
 * installed.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.market.protocol.JsonProtocol;
import com.priravan.usercenter.market.protocol.GetGiftBagProtocol;
import com.priravan.usercenter.market.protocol.GetGiftDetailsInfoProtocol;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.UcdownloadMessage;
import com.priravan.usercenter.sdk.item.GiftDetailsInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.text.NumberFormat;
import java.util.List;

public class GiftDetailActivity extends BaseActivity {
	private static final String TAG="GiftDetailsActivity";
	/** "针对游戏的礼包"的标识 */
	public final static int FROM_ALLBAG_TAG = 1;
	/** 我的礼包的标识 */
	public final static int FROM_MYBAG_TAG = 2;
	/** 来源标识的TAG */
	public final static String FROM_TAG = "FROM_TAG";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * Message codes passed to sendMessage by worker threads and dispatched in onHandlerMessage, so
     * the four values must stay distinct.
     */
    private final static int CODE_UPDATE_UI=1;

    private final static int CODE_REFRESH_ICON=2;
    private final static int CODE_UPDATE_UI_ERROR=3;
    private final static int CODE_UPDATE_UI_INVALID=4;
    /**
     * Intent extra keys. GIFT_ID is read back with getLong, so launchers must put a long value
     * under it.
     */
    public static String GIFT_INFO= "GIFT_INFO";
    public static String GIFT_ID="GIFT_ID";
    private GiftDetailsInfo mGiftDetailInfo;
    private ImageView mIVicon;
	/**
	 * The list and its count both come from the same details response. initViewData reads
	 * otherGifts up to index min(otherGiftNum, 3) - 1, so the list must hold at least that many
	 * entries.
	 */
	private List<GiftbagInfo> otherGifts;
	private int otherGiftNum;

	private Button btn_useGift;
	private TextView tv_giftName,tv_details,tv_validity, tv_endtime,tv_useMethod,tv_useRange;
	private TextView tv_more_1,tv_more_2,tv_more_3;
	private LinearLayout ll_more,ll_gift_1,ll_gift_2,ll_gift_3,loadingView,ll_more_head,ll_more_tv,ll_num;

	private long giftId;
	private String packageName;
	private TextView tv_giftNum;
	private ProgressBar probarNum;
	private View contentView;
	/** 下载游戏的弹出框 */
	private Dialog downDialog;
	private View downDialogView;
	/**
	 * Written on an executor thread by getGiftIcon and shown on the handler thread after
	 * CODE_REFRESH_ICON.
	 */
	private Bitmap bmp;
	private LinearLayout noContentView;
	private ImageView mImgNocontent;
	
	/**
	 * Retry budget for claiming. It is set from result[3] on the first code-2 reply and
	 * decremented on each later one; reaching zero stops the retries.
	 */
	private int requestCount;
	private AnimationDrawable animationDrawable;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras() is dereferenced directly, so this screen must be started with both extras
		// present.
		Intent intent=getIntent();
		giftId=intent.getExtras().getLong(GIFT_ID);
		packageName = intent.getExtras().getString(PACKAGE_NAME);
		super.onCreate(savedInstanceState);
		// Starts the details request. The screen stays in the loading state set up by createView
		// until a message comes back.
		getData();
	}
	
	@Override
	public View createView() {
		// Views are found by resource name. The content starts hidden behind an animated loading
		// view, and CODE_UPDATE_UI later reverses that.
		View v = View.inflate(this, getLayoutId("azuc_gift_details"), null);
		tv_giftName = (TextView) findViewByName(v, "gift_title");
		tv_details = (TextView) findViewByName(v, "tv_details");
		tv_validity = (TextView) findViewByName(v, "tv_validity");
		tv_endtime = (TextView) findViewByName(v, "gift_endtime");
		tv_useMethod = (TextView) findViewByName(v, "tv_usemethod");
		tv_useRange = (TextView) findViewByName(v, "tv_userange");
		btn_useGift = (Button) findViewByName(v, "btn_gift_use");
		StyleUtil.setStyle(btn_useGift, this);
		
		ll_more = (LinearLayout) findViewByName(v, "ll_other");
		ll_more_head = (LinearLayout) findViewByName(v, "more_head");
		ll_more_head.setOnClickListener(this);
		
		ll_more_tv = (LinearLayout) findViewByName(v, "ll_more");
		mIVicon = (ImageView) findViewByName(v, "gift_icon");
		ll_num = (LinearLayout) findViewByName(v, "gift_bar_ly");
		
		noContentView = (LinearLayout) findViewByName(v, "ll_nocontent");
		mImgNocontent = (ImageView) findViewByName(v, "nocontent_img");
		StyleUtil.setNoDataImageStyle(mImgNocontent, this);
		
		btn_useGift.setOnClickListener(this);

		tv_giftNum = (TextView) findViewByName(v, "gift_num");

		// 其它推荐礼包
		ll_gift_1 = (LinearLayout) findViewByName(v, "ll_more_1");
		ll_gift_2 = (LinearLayout) findViewByName(v, "ll_more_2");
		ll_gift_3 = (LinearLayout) findViewByName(v, "ll_more_3");
		ll_gift_1.setOnClickListener(this);
		ll_gift_2.setOnClickListener(this);
		ll_gift_3.setOnClickListener(this);

		tv_more_1 = (TextView) findViewByName(v, "tv_more_1");
		tv_more_2 = (TextView) findViewByName(v, "tv_more_2");
		tv_more_3 = (TextView) findViewByName(v, "tv_more_3");

		probarNum = (ProgressBar) findViewByName(v, "gift_bar");
		StyleUtil.setStyleProgressBarHorizen(probarNum, this);
		
		// A maximum of 100 lets initViewData pass a whole-number percentage straight to
		// setProgress.
		probarNum.setMax(100);
		
		contentView = findViewByName(v, "ll_main");
		loadingView = (LinearLayout) findViewByName(v, "loading_view");
		
		ImageView progress = (ImageView)findViewByName(v, "progress_iv");
		// The cast requires the drawable of progress_iv to be an AnimationDrawable.
		animationDrawable = (AnimationDrawable)progress.getDrawable();
		animationDrawable.start(); 
		
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		return v;
	}
	private void getGiftIcon() {
		// A previously downloaded bitmap is shown at once, but the icon is always fetched again. A
		// null download leaves the current image untouched, and a non-null one is applied through
		// the handler rather than from this worker thread.
		if (bmp != null){
			mIVicon.setImageBitmap(bmp);
		}
		CommonTaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				bmp=HttpEngine.getInstance(GiftDetailActivity.this).downloadIcon(mGiftDetailInfo.getIconUrl());
				if (bmp != null){
					sendMessage(CODE_REFRESH_ICON);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getData() {
		// The protocol is built on the UI thread from the current package name and gift id; only
		// request() runs on the executor.
		final GetGiftDetailsInfoProtocol protocol = new GetGiftDetailsInfoProtocol(this,packageName,giftId);
		CommonTaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				int code = protocol.request();
				// Four outcomes: success stores the details and other gifts before posting
				// CODE_UPDATE_UI; a login code hands the description to login(); code 2004 closes
				// the screen with a toast; anything else shows the empty view.
				if (code == JsonProtocol.CODE_OK){
					mGiftDetailInfo = (GiftDetailsInfo) protocol.getData();
					otherGifts = protocol.getOtherGifts();
					otherGiftNum = protocol.getOtherGiftNum();
					sendMessage(CODE_UPDATE_UI);
				}else if (getresMarketLogin(code)){
					login(protocol.getCodeDesc());
				}else if(code==2004){
					String msg=protocol.getCodeDesc();
					sendMessage(CODE_UPDATE_UI_INVALID,msg);
				}else {
					String msg=protocol.getCodeDesc();
					sendMessage(CODE_UPDATE_UI_ERROR,msg);
				}

			}
		});
	}
	
	@Override
	public String getActionTitle() {
		return getString("azuc_gift_detail");
	}
	@Override
	public void onHandlerMessage(Message msg) {
		// Runs on the handler thread, which is where the views and the fields set by the workers
		// are touched.
		switch (msg.what) {
		case CODE_UPDATE_UI:
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			initViewData();
			break;
		case CODE_REFRESH_ICON:
			mIVicon.setImageBitmap(bmp);
			break;
		case CODE_UPDATE_UI_ERROR:
			loadingView.setVisibility(View.GONE);
			noContentView.setVisibility(View.VISIBLE);
			break;
		case CODE_UPDATE_UI_INVALID:
			// Expects msg.obj to be the String description sent together with
			// CODE_UPDATE_UI_INVALID.
			String msgInfo=(String)msg.obj;
			showToast(msgInfo, Toast.LENGTH_SHORT);
			finish();
			break;
		default:
			break;
		}
		
	}

	private void initViewData() {
		getGiftIcon();
		tv_giftName.setText(mGiftDetailInfo.getTitle());
		tv_details.setText(mGiftDetailInfo.getDetail());
		tv_validity.setText(mGiftDetailInfo.getValidTime());
		tv_endtime.setText("截止时间："+mGiftDetailInfo.getDeadline());
		tv_useMethod.setText(mGiftDetailInfo.getUseMethod());
		tv_useRange.setText(mGiftDetailInfo.getUseRange());
		
		// The remaining share is computed as a float percentage and formatted with no fraction
		// digits. For example, 30 left of 120 gives 25.0 and "25", and 2 of 3 gives 66.67, which
		// formats to "67". The result is then parsed back into an int for the progress bar.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		String result = numberFormat.format((float)mGiftDetailInfo.getRemainNum()/(float)mGiftDetailInfo.getTotalNum()*100);
		
		probarNum.setProgress(Integer.parseInt(result));
		tv_giftNum.setText("剩余："+mGiftDetailInfo.getRemainNum()+"/"+mGiftDetailInfo.getTotalNum());
		// With no other gifts, the whole recommended section is hidden.
		if (otherGiftNum==0) {
			ll_more.setVisibility(View.GONE);
		}
		
		TextView[] tv_other_arrs = {
				tv_more_1,tv_more_2,tv_more_3
		};
		LinearLayout[] ll_other_arrs = {
				ll_gift_1,ll_gift_2,ll_gift_3
		};
		int i;
		// 当其它礼包不超过3，显示其它礼包名称
		if(otherGiftNum<=3 && otherGiftNum>0) {
			ll_more_tv.setVisibility(View.GONE);
			ll_more_head.setClickable(false);
			for(i=0;i<otherGiftNum ;i++) {
				tv_other_arrs[i].setText(otherGifts.get(i).getGiftName());
				ll_other_arrs[i].setVisibility(View.VISIBLE);
			}
		}
		
		// With three or more gifts, all three rows are filled, so at exactly three both blocks
		// run. With five, rows 1 to 3 show and the header stays clickable, opening the full list.
		if(otherGiftNum>=3){
			for(i=0;i<3; i++) {
				tv_other_arrs[i].setText(otherGifts.get(i).getGiftName());
				ll_other_arrs[i].setVisibility(View.VISIBLE);
			}
		}
		
		// The button label is the server state string, except that the obtained state shows the
		// "use" label and the finished state disables clicks. onClick compares the state with the
		// same string resources, so the two must match.
		btn_useGift.setText(mGiftDetailInfo.getState());
		if(mGiftDetailInfo.getState().equals(getString("azuc_gift_obtained"))){
			btn_useGift.setText(getString("azuc_gift_use"));
		}
		if(mGiftDetailInfo.getState().equals(getString("azuc_gift_finish"))){
		    btn_useGift.setClickable(false);
		}
	}

	


	@SuppressLint("NewApi")
	private class GetGiftBagTask extends AsyncTask<String, Void, String[]> {

		public GetGiftBagTask(GiftDetailsInfo bag,Button btn) {
			this.bag = bag;
			getGiftBtn=btn;
		}
		private String codeDesc;
		private GiftDetailsInfo bag;
		private Button getGiftBtn;

		@Override
		protected String[] doInBackground(String... params) {
			int isFirstRequest=Integer.valueOf(params[0]);
			String giftId=params[1];
			GetGiftBagProtocol protocol = new GetGiftBagProtocol(GiftDetailActivity.this,giftId+"",isFirstRequest);
			int code = protocol.request();
			String[] result=null;
			if (getresMarketLogin(code)) {
				codeDesc = protocol.getCodeDesc();
			} else {
			    result=protocol.getData();
			}
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// When login is needed, the button is made clickable again and its label is restored
			// from the current state.
			if (result == null) {
				login(codeDesc);
				getGiftBtn.setClickable(true);
				btn_useGift.setText(mGiftDetailInfo.getState());
			} else if (result != null && result.length > 0) {
			    // Result layout: [0] the outcome code and [1] a message. [2] holds the activation
			    // key on code 1 or the retry delay in milliseconds on code 2. [3] the retry count
			    // and [4] the first-request flag are only read on code 2.
			    int code=Integer.valueOf(result[0]);
				String obtainMessage = result[1];
				switch(code){
				case 1://成功获取礼包
				    getGiftBtn.setClickable(true);
					getGiftBtn.setText(getString("azuc_gift_use"));
					mGiftDetailInfo.setActivationKey(result[2]);
					mGiftDetailInfo.setState(getString("azuc_gift_obtained"));
					showToast(getString("azuc_gift_obtained_toast"), Toast.LENGTH_SHORT);
					// Passes the gift id and its new key to BaseActivityControl, and the state is
					// set to obtained, so a later click copies the key instead of claiming again.
					BaseActivityControl.getInstance().ChangeGiftStatusCallback(mGiftDetailInfo.getGiftId(),mGiftDetailInfo.getActivationKey());
					LogUtils.e(TAG, "获取礼包成功----");
					break;
				case 0://获取失败
					 getGiftBtn.setClickable(true);
                    LogUtils.e(TAG, "获取礼包失败----");
                    showObtainFailDialog(bag.getTitle());
                    btn_useGift.setText(mGiftDetailInfo.getState());
					break;
				case 2://再次请求
			           LogUtils.e(TAG, "再次请求获取礼包----");
			          // 1:第一次请求，0，再次请求
			          int firstRequest=Integer.valueOf(result[4]);
			           if (firstRequest==1) {//第一次请求
	                    requestCount=Integer.valueOf(result[3]);
                    }else{
                        requestCount--;
                    }
			          if (requestCount==0) {
                        showToast("礼包领取失败，请稍后重试", Toast.LENGTH_SHORT);
                        getGiftBtn.setClickable(true);
                        btn_useGift.setText(mGiftDetailInfo.getState());
                        break;
                    }
			           // The delay defaults to 500 ms and is replaced by result[2] when that
			           // parses as a long; a parse failure is logged and the default is kept.
			           long requestDelayAgain=500;
			           try {
                    requestDelayAgain=Long.valueOf(result[2]);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
			           // A new task instance is scheduled with flag "0", because an AsyncTask can
			           // execute only once. The same bag and button are passed on so the eventual
			           // outcome restores the right button.
			           postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            new GetGiftBagTask(bag,getGiftBtn).execute(String.valueOf(0),bag.getGiftId()+"");
                        }
                    }, requestDelayAgain);
			           break;
				default:
					break;
				}
			}else{
		           //获取礼包失败
                getGiftBtn.setClickable(true);
                LogUtils.e(TAG, "获取礼包失败----");
                showObtainFailDialog(bag.getTitle());
			}
			

		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The button acts on the state at click time: "obtain" starts a claim or a download offer,
		// and "obtained" copies the activation key.
		if (v.getId() == btn_useGift.getId()) {
			if (mGiftDetailInfo.getState().equals(getString("azuc_gift_obtain"))) {
				if (SysUtils.isNetworkDisabled(this)){
					showToast(getString("azuc_network_error"), Toast.LENGTH_SHORT);
					return;
				}
				// Claiming requires the game package named in the intent to be installed;
				// otherwise the download dialog is offered instead.
				boolean installed = AppManager.getInstance(this).isInstalled(packageName);
				if (installed){
					// The button stays unclickable until the task reports code 1 or 0, an empty
					// result, a login request or the last retry.
					btn_useGift.setText("领取中...");
					btn_useGift.setClickable(false);
					new GetGiftBagTask(mGiftDetailInfo,btn_useGift).execute(String.valueOf(1),giftId+"");
				}else{
					showDownloadDialog();
				}
				
			}
			if (mGiftDetailInfo.getState().equals(getString("azuc_gift_obtained"))) {
				showToast(getString("azuc_activation_copy"), Toast.LENGTH_SHORT);
				// Uses the legacy android.text ClipboardManager, whose setText replaces the
				// clipboard content with the key.
				ClipboardManager cm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
				cm.setText(mGiftDetailInfo.getActivationKey());
			}
		}
		
		// Each recommended row opens another instance of this screen for that gift, keeping the
		// same package name; the rows are only visible when their list entry exists.
		if (v.getId() == ll_gift_1.getId()) {
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GIFT_ID, otherGifts.get(0).getGiftId());
			intent.putExtra(PACKAGE_NAME,packageName);
			startActivity(intent);
		}
		if (v.getId() == ll_gift_2.getId()) {
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GIFT_ID, otherGifts.get(1).getGiftId());
			intent.putExtra(PACKAGE_NAME,packageName);
			startActivity(intent);
		}
		if (v.getId() == ll_gift_3.getId()) {
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GIFT_ID, otherGifts.get(2).getGiftId());
			intent.putExtra(PACKAGE_NAME,packageName);
			startActivity(intent);
		}
		// The header opens the full gift list for this package, titled with the app name.
		if (v.getId() == ll_more_head.getId()) {
			Intent intent = new Intent(this, MoreGiftbagActivity.class);
			intent.putExtra(FROM_TAG, MoreGiftbagActivity.FROM_OTHER_MORE);
			intent.putExtra(MoreGiftbagActivity.TITLE, mGiftDetailInfo.getAppName()+"礼包");
			intent.putExtra(PACKAGE_NAME, packageName);
			startActivity(intent);
		}
		
	}


	/**
	 * 游戏未下载的弹出框
	 */
  public void showDownloadDialog() {
      // The dialog view and the dialog are created once on first use and then reused on every
      // call.
      if (downDialogView == null) {
          initDownDialogView();
      }
      if (downDialog == null) {
          downDialog = new Dialog(this, getStyle("Theme_dialog"));
      }
      downDialog.getWindow().setBackgroundDrawableResource(
              getDrawableId("nothing"));
      //避免downDialogView被重复添加
      if(downDialogView.getParent()==null){
          downDialog.setContentView(downDialogView, new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.FILL_PARENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT));
      }
      downDialog.show();

  }

  private void initDownDialogView() {
      downDialogView = View.inflate(this, getLayoutId("azuc_download_dialog"),
              null);
      findViewByName(downDialogView, "btn_cancel")
              .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      downDialog.dismiss();
                  }
              });
      findViewByName(downDialogView, "btn_confirm")
              .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                            // The download starts before the dialog is dismissed, using the
                            // details loaded by getData.
                            downApp(mGiftDetailInfo);
                          downDialog.dismiss();
                  }
              });
  }
  /** 下载游戏 */
  protected void downApp(GiftDetailsInfo info) {
      // If a specific market app package is installed, its details page for the app id is opened
      // through a deep link, with FLAG_ACTIVITY_NEW_TASK. Otherwise a toast announces the download
      // and UcdownloadMessage handles it.
      boolean isInstall = AppManager.getInstance(this).isInstalled(
              "cn.goapk.market");
      if (isInstall) {
          Intent i = new Intent();
          i.setData(Uri.parse("anzhimarket://details?id="
                  + info.getAppId() + "&flag=1"));
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(i);
      } else {
          showToast("开始下载:" + info.getAppName(), Toast.LENGTH_SHORT);
          UcdownloadMessage.getInstance(this).downloadAppByIE(info);
      }
  }
  public void showObtainFailDialog(String title) {
	// The message joins the gift title with a failure suffix. The cancel listener is empty, so the
	// button only closes the dialog, which AlertDialog does by default.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getString("azuc_tip"))
			.setMessage( title+ getString("azuc_gift_obtain_fail"))
			.setNegativeButton(getString("azuc_cancel"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
}
}
