/*
 * Android screen that shows one gift bag and lets the user claim it or copy its activation key.
 * The FROM_TAG extra picks one of two paths. The all-gifts path loads details, stock and up to
 * three other gifts, and its button can claim the gift. The my-gifts path loads only details and
 * copies the key. Background runnables store replies in fields and post message codes, and
 * onHandlerMessage fills the views on the UI thread. A claim runs GetGiftBagTask, which can
 * re-post itself until the server stops asking for retries, and a package-install broadcast starts
 * the same claim once the gift's app appears.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.priravan.usercenter.market.protocol.GetGiftBagProtocol;
import com.priravan.usercenter.market.protocol.GetGiftDetailsInfoProtocol;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.UcdownloadMessage;
import com.priravan.usercenter.sdk.item.GiftDetailsInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.protocol.GetMyGiftDetailProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * 礼包详情页面
 */
public class GiftDetailsActivity extends BaseActivity
{
	private static final String TAG = "GiftDetailsActivity";

	/**
	 * Written by the background request in getData and read by initViewData and the click and
	 * claim code; it stays null until a 200 reply arrives.
	 */
	private GiftDetailsInfo mGiftDetailInfo;
	/**
	 * Intent extra key for the path value; the same key is reused when opening the more-gifts
	 * screen with a different value.
	 */
	public static final String FROM_TAG = "FROM_TAG";
	public static final int FROM_MYBAG_TAG = 2;
	public static final int FROM_ALLBAG_TAG = 1;
	public static String GIFT_INFO = "GIFT_INFO";
	/**
	 * List item passed in the intent; it supplies the ids, package name, icon, activation key and,
	 * on the all-gifts path, the end time.
	 */
	private GiftbagInfo mGiftInfo;
	private int fromTag;

	private TextView tv_details, tv_giftName;
	private TextView tv_validity, tv_endtime;
	private TextView tv_useMethod, tv_useRange, tv_giftNum;
	private TextView tv_more_1, tv_more_2, tv_more_3;
	private Button btn_useGift;
	private List<GiftbagInfo> otherGifts;// 更多礼包
	private int otherGiftNum;// 更多礼包个数
	/**
	 * Retries still allowed for the current claim; it is shared by every GetGiftBagTask instance
	 * because each retry is a new task object.
	 */
	private int requestCount;
	private LinearLayout ll_more;
	private LinearLayout ll_more_tv;
	private LinearLayout ll_more_head;

	private LinearLayout ll_gift_1;
	private LinearLayout ll_gift_2;
	private LinearLayout ll_gift_3;
	/**
	 * Message codes posted by the background work and handled in onHandlerMessage.
	 */
	private static final int CODE_UPDATE_UI = 1;
	private static final int CODE_REFRESH_ICON = 2;
	private static final int CODE_UPDATE_UI_ERROR = 3;
	private static final int CODE_UPDATE_UI_INVALID = 4;
	private ImageView mIVicon;
	private ProgressBar probarNum;

	private LinearLayout noContentView;// 无内容时的背景View
	private ImageView mImgNocontent;
	private LinearLayout loadingView;// 页面初次打开加载View
	private View contentView;
	private LinearLayout ll_num;
	private PackageAddedReceiver receiver;

	private View downDialogView;
	private Dialog downDialog;
	private AnimationDrawable animationDrawable;
	/**
	 * Icon bitmap downloaded off the UI thread and handed to the handler through
	 * CODE_REFRESH_ICON.
	 */
	private Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		// getExtras() must be non-null; a missing FROM_TAG falls back to the all-gifts path.
		fromTag = intent.getExtras().getInt(FROM_TAG, FROM_ALLBAG_TAG);
		mGiftInfo = intent.getParcelableExtra(GIFT_INFO);
		receiver = new PackageAddedReceiver();
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Only ACTION_PACKAGE_ADDED is acted on in the receiver; the receiver is unregistered in
		// onDestroy.
		registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
		// Starts the background load; its reply reaches the views only through the handler.
		getData();
	}

	@Override
	public View createView()
	{
		View v = View.inflate(this, getLayoutId("azuc_gift_details"), null);
		tv_giftName = (TextView) findViewByName(v, "gift_title");
		tv_details = (TextView) findViewByName(v, "tv_details");
		tv_validity = (TextView) findViewByName(v, "tv_validity");
		tv_endtime = (TextView) findViewByName(v, "gift_endtime");
		tv_useMethod = (TextView) findViewByName(v, "tv_usemethod");
		tv_useRange = (TextView) findViewByName(v, "tv_userange");
		btn_useGift = (Button) findViewByName(v, "btn_gift_use");
		StyleUtil.setStyle(btn_useGift, GiftDetailsActivity.this);
		ll_more = (LinearLayout) findViewByName(v, "ll_other");
		ll_more_tv = (LinearLayout) findViewByName(v, "ll_more");
		ll_more_head = (LinearLayout) findViewByName(v, "more_head");
		ll_more_head.setOnClickListener(this);
		mIVicon = (ImageView) findViewByName(v, "gift_icon");
		ll_num = (LinearLayout) findViewByName(v, "gift_bar_ly");
		noContentView = (LinearLayout) findViewByName(v, "ll_nocontent");
		mImgNocontent = (ImageView) findViewByName(v, "nocontent_img");
		StyleUtil.setNoDataImageStyle(mImgNocontent, GiftDetailsActivity.this);
		btn_useGift.setOnClickListener(this);
		tv_giftNum = (TextView) findViewByName(v, "gift_num");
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
		StyleUtil.setStyleProgressBarHorizen(probarNum, GiftDetailsActivity.this);
		probarNum.setMax(100);
		tv_giftName.setText(mGiftInfo.getGiftName());
		// The my-gifts path has no stock bar or other-gifts section, so both are hidden up front.
		if (fromTag == FROM_MYBAG_TAG)
		{
			ll_num.setVisibility(View.GONE);
			ll_more.setVisibility(View.GONE);
		}
		
		contentView = findViewByName(v, "ll_main");
		loadingView = (LinearLayout) findViewByName(v, "loading_view");
		ImageView progress = (ImageView)findViewByName(v ,"progress_iv");
		animationDrawable= (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();
		// Content stays hidden behind the animated loading view until CODE_UPDATE_UI or
		// CODE_UPDATE_UI_ERROR arrives.
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		getGiftIcon();
		return v;
	}

	private void getGiftIcon()
	{
		// The if guards only the next line: a bitmap already held is shown at once, and the
		// download below is started in every case.
		if (bmp != null)
			mIVicon.setImageBitmap(bmp);
			CommonTaskExecutor.execute(new Runnable()
			{
				
				@Override
				public void run()
				{
					bmp = HttpEngine.getInstance(GiftDetailsActivity.this).downloadIcon(mGiftInfo.getGiftIcon());
					// A failed download leaves the icon unchanged because no refresh message is
					// sent.
					if(bmp != null)
					sendMessage(CODE_REFRESH_ICON);
				}
			});
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void getData()
	{
		// Each path uses its own request type and login check; any other fromTag value sends no
		// request, so the loading view stays up.
		switch (fromTag)
		{
			case FROM_ALLBAG_TAG:
				final GetGiftDetailsInfoProtocol protocol = new GetGiftDetailsInfoProtocol(this,
						mGiftInfo.getPackagename(), mGiftInfo.getGiftId());
				CommonTaskExecutor.execute(new Runnable()
				{

					@Override
					public void run()
					{
						int code = protocol.request();

						// A reply code of 200 stores the details and the other-gift list and count
						// before posting the update, so initViewData sees them all.
						if (code == 200)
						{
							mGiftDetailInfo = (GiftDetailsInfo) protocol.getData();
							otherGifts = protocol.getOtherGifts();
							otherGiftNum = protocol.getOtherGiftNum();
							sendMessage(CODE_UPDATE_UI);
						}
						else if (getresMarketLogin(code))
						{
							login(protocol.getCodeDesc());
						}
						else if (code == 2004)
						{
							sendMessage(CODE_UPDATE_UI_INVALID, protocol.getCodeDesc());
						}
						else
						{
							String codeDesc = protocol.getCodeDesc();
							sendMessage(CODE_UPDATE_UI_ERROR, codeDesc);
						}
					}
				});
				break;
			case FROM_MYBAG_TAG:
				final GetMyGiftDetailProtocol myGiftDetailProtocol = new GetMyGiftDetailProtocol(this, AnzhiUserCenter
						.getInstance().getCPInfo(), mGiftInfo.getServiceId(), mGiftInfo.getGiftId());

				// The my-gifts request also sends the CP info from the user-center singleton and
				// the item's service id.
				CommonTaskExecutor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						int code = myGiftDetailProtocol.request();
						if (code == 200)
						{
							mGiftDetailInfo = (GiftDetailsInfo) myGiftDetailProtocol.getData();
							sendMessage(CODE_UPDATE_UI);
						}
						else if (getresLogin(code))
						{
							login(myGiftDetailProtocol.getCodeDesc());
						}
						else if (code == 2004)
						{
							String codeDesc = myGiftDetailProtocol.getCodeDesc();
							sendMessage(CODE_UPDATE_UI_INVALID, codeDesc);
						}
						else
						{
							String codeDesc = myGiftDetailProtocol.getCodeDesc();
							sendMessage(CODE_UPDATE_UI_ERROR, codeDesc);
						}
						
					}
				});
				break;

		}

	}

	@Override
	public String getActionTitle()
	{
		return getString("azuc_gift_detail");
	}

	@Override
	public void onHandlerMessage(Message msg)
	{
		switch (msg.what)
		{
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
			// finish() comes first, but the toast still appears because it does not depend on this
			// screen staying open.
			case CODE_UPDATE_UI_INVALID:
				finish();
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
		}
	}

	private void initViewData()
	{

		tv_details.setText(mGiftDetailInfo.getDetail());
		tv_validity.setText(mGiftDetailInfo.getValidTime());
		tv_endtime.setText("截止时间：" + mGiftDetailInfo.getDeadline());
		tv_useMethod.setText(mGiftDetailInfo.getUseMethod());
		tv_useRange.setText(mGiftDetailInfo.getUseRange());
		// The key comes from the list item in the intent on both paths; the reply carries none.
		mGiftDetailInfo.setActivationKey(mGiftInfo.getActivationKey());
		if (fromTag == FROM_ALLBAG_TAG)
		{
			// On the all-gifts path the end time also comes from the list item and overrides the
			// deadline set above.
			tv_endtime.setText("截止时间：" + mGiftInfo.getEndtime_st());
			// Stock percent is remain/total*100 rounded to a whole number, for example 37 of 120
			// gives 30.83, formatted as "31" and parsed back to 31 for the bar.
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(0);
			String result = format.format(((float) mGiftDetailInfo.getRemainNum()
					/ (float) mGiftDetailInfo.getTotalNum())
					* 100);

			probarNum.setProgress(Integer.parseInt(result));
			tv_giftNum.setText("剩余：" + mGiftDetailInfo.getRemainNum() + "/" + mGiftDetailInfo.getTotalNum());
			// With no other gifts the whole section is hidden and both fill loops below are
			// skipped.
			if (otherGiftNum == 0)
			{
				ll_more.setVisibility(View.GONE);
			}
			TextView[] tv_other_arrs = new TextView[]
			{ tv_more_1, tv_more_2, tv_more_3 };
			LinearLayout[] ll_other_arrs = new LinearLayout[]
			{ ll_gift_1, ll_gift_2, ll_gift_3 };

			// One to three other gifts fit on screen, so the more link is hidden, its header stops
			// responding, and that many rows are shown.
			if (otherGiftNum <= 3 && otherGiftNum > 0)
			{
				ll_more_tv.setVisibility(View.GONE);
				ll_more_head.setClickable(false);
				for (int i = 0; i < otherGiftNum; i++)
				{
					tv_other_arrs[i].setText(otherGifts.get(i).getGiftName());
					ll_other_arrs[i].setVisibility(View.VISIBLE);
				}
			}

			// Three or more gifts show the first three rows; exactly three passes both blocks, and
			// with more than three the more link stays active.
			if (otherGiftNum >= 3)
			{
				for (int i = 0; i < 3; i++)
				{
					tv_other_arrs[i].setText(otherGifts.get(i).getGiftName());
					ll_other_arrs[i].setVisibility(View.VISIBLE);
				}

			}
			// The button shows the server state text, except that an obtained gift shows the use
			// label and a finished gift no longer takes clicks.
			btn_useGift.setText(mGiftDetailInfo.getState());
			if (mGiftDetailInfo.getState().equals(getString("azuc_gift_obtained")))
			{
				btn_useGift.setText(getString("azuc_gift_use"));
			}
			if (mGiftDetailInfo.getState().equals(getString("azuc_gift_finish")))
			{
				btn_useGift.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == btn_useGift.getId())
		{
			// State is compared against string resources, so the server state text must match
			// those resources exactly.
			if (fromTag == FROM_ALLBAG_TAG)
			{
				if (mGiftDetailInfo.getState().equals(getString("azuc_gift_obtain")))
				{
					if (SysUtils.isNetworkDisabled(GiftDetailsActivity.this))
					{
						showToast(getString("azuc_network_error"), Toast.LENGTH_SHORT);
						return;
					}
					// A claim needs the gift's app installed; otherwise the download dialog is
					// offered, and the install broadcast later starts the claim.
					if (AppManager.getInstance(this).isInstalled(mGiftInfo.getPackagename()))
					{
						btn_useGift.setText("领取中...");
						btn_useGift.setClickable(false);
						// The task parameters are the first-request flag "1" and the gift id; the
						// button stays disabled until the task ends.
						new GetGiftBagTask(mGiftDetailInfo, btn_useGift).execute(String.valueOf(1), mGiftInfo.getGiftId()
								+ "");
					}
					else
					{
						showDownloadDialog(mGiftInfo);
					}

				}
				// Checked on the state as it stands when clicked; a claim started just above
				// finishes later, so this check does not match on the same click.
				if (mGiftDetailInfo.getState().equals(getString("azuc_gift_obtained")))
				{
					showToast(getString("azuc_activation_copy"), Toast.LENGTH_SHORT);
					ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(mGiftDetailInfo.getActivationKey());
				}
			}
			// On the my-gifts path every click on the button copies the key from the list item.
			if (fromTag == FROM_MYBAG_TAG)
			{
				showToast(getString("azuc_activation_copy"), Toast.LENGTH_SHORT);
				ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mGiftDetailInfo.getActivationKey());
			}
		}
		// Other-gift rows open the detail screen for the gift at the same index in otherGifts,
		// with this page's package name.
		if (v.getId() == ll_gift_1.getId())// 更多礼包
		{
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GiftDetailActivity.GIFT_ID, otherGifts.get(0).getGiftId());
			intent.putExtra(GiftDetailActivity.PACKAGE_NAME, mGiftInfo.getPackagename());
			startActivity(intent);
		}
		if (v.getId() == ll_gift_2.getId())// 更多礼包
		{
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GiftDetailActivity.GIFT_ID, otherGifts.get(1).getGiftId());
			intent.putExtra(GiftDetailActivity.PACKAGE_NAME, mGiftInfo.getPackagename());
			startActivity(intent);
		}
		if (v.getId() == ll_gift_3.getId())// 更多礼包
		{
			Intent intent = new Intent(this, GiftDetailActivity.class);
			intent.putExtra(GiftDetailActivity.GIFT_ID, otherGifts.get(2).getGiftId());
			intent.putExtra(GiftDetailActivity.PACKAGE_NAME, mGiftInfo.getPackagename());
			startActivity(intent);
		}

		// The header opens the full list of gifts for the app, titled with the app name from the
		// details reply.
		if (v.getId() == ll_more_head.getId())// 更多礼包
		{
			Intent intent = new Intent(this, MoreGiftbagActivity.class);
			intent.putExtra(FROM_TAG, MoreGiftbagActivity.FROM_MORE);
			intent.putExtra(MoreGiftbagActivity.TITLE, mGiftDetailInfo.getAppName() + "礼包");
			intent.putExtra(MoreGiftbagActivity.PACKAGE_NAME, mGiftInfo.getPackagename());
			startActivity(intent);
		}
	}

	public void showDownloadDialog(GiftbagInfo info)
	{
		// The dialog view and the dialog are built once and reused, so later calls keep the info
		// passed the first time.
		if (downDialogView == null)
		{
			initDownDialogView(info);
		}

		if (downDialog == null)
		{
			downDialog = new Dialog(this, getStyle("Theme_dialog"));
		}

		downDialog.getWindow().setBackgroundDrawableResource(getDrawableId("nothing"));

		// setContentView runs only while the view has no parent, so showing the dialog again does
		// not attach the view twice.
		if (downDialogView.getParent() == null)
		{
			downDialog.setContentView(downDialogView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		downDialog.show();
	}

	private void initDownDialogView(final GiftbagInfo info)
	{
		downDialogView = View.inflate(this, getLayoutId("azuc_download_dialog"), null);

		findViewByName(downDialogView, "btn_cancel").setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				downDialog.dismiss();
			}
		});

		findViewByName(downDialogView, "btn_confirm").setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Confirm downloads the app of this page's mGiftInfo, not the info captured when
				// the view was built.
				downApp(mGiftInfo);
				downDialog.dismiss();
			}
		});
	}

	protected void downApp(GiftbagInfo info)
	{
		// When the package checked here is installed, a details URI built from the app id is
		// opened in a new task; otherwise the download helper fetches the app directly.
		if (AppManager.getInstance(this).isInstalled("cn.goapk.market"))
		{
			Intent intent = new Intent();
			intent.setData(Uri.parse("anzhimarket://details?id=" + info.getAppId() + "&flag=1"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			showToast("开始下载:" + info.getAppName(), Toast.LENGTH_SHORT);
			UcdownloadMessage.getInstance(this).downloadAppByIE(info);
		}
	}
	
	@SuppressLint("NewApi")
	public void showObtainFailDialog(String giftName)
	{
		// The cancel button only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(getString("azuc_tip"))
				.setMessage(giftName + getString("azuc_gift_obtain_fail"))
				.setNegativeButton(getString("azuc_cancel"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}

	/**
	 * Starts the claim automatically when the gift's own app finishes installing; removal
	 * broadcasts are received but ignored.
	 */
	class PackageAddedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// The data string has the form package:<name>, and cutting the 8-character scheme
				// prefix leaves the bare package name.
				String packageName = intent.getDataString().substring(8);
				if (packageName.equals(mGiftInfo.getPackagename()))
				{
					btn_useGift.setText("领取中...");
					btn_useGift.setClickable(false);
					new GetGiftBagTask(mGiftDetailInfo, btn_useGift).execute(String.valueOf(1), mGiftInfo.getGiftId()
							+ "");
				}
			}
		}
	}

	/**
	 * Claims the gift off the UI thread. A null result means a login reply. Otherwise result[0] is
	 * the status, and the key or retry delay, retry count and first-request flag follow at fixed
	 * indexes.
	 */
	@SuppressLint("NewApi")
	private class GetGiftBagTask extends AsyncTask<String, Void, String[]>
	{
		private GiftDetailsInfo bag;
		private Button getGiftBtn;
		private String codeDesc;

		public GetGiftBagTask(GiftDetailsInfo info, Button btn)
		{
			this.bag = info;
			getGiftBtn = btn;
		}

		@Override
		protected String[] doInBackground(String... params)
		{
			// params[0] is the first-request flag ("1" from a click or install, "0" from a retry)
			// and params[1] is the gift id.
			int isFirstRequest = Integer.valueOf(params[0]);
			String giftId = params[1];
			GetGiftBagProtocol protocol = new GetGiftBagProtocol(GiftDetailsActivity.this, giftId + "",
					isFirstRequest);
			int code = protocol.request();
			// A login reply stores its description and returns null so onPostExecute shows the
			// login prompt.
			if (getresMarketLogin(code))
			{
				codeDesc = protocol.getCodeDesc();
				return null;
			}
			return protocol.getData();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);
			if (result == null)
			{
				// After the login prompt the button is re-enabled and its text goes back to the
				// current state.
				login(codeDesc);
				getGiftBtn.setClickable(true);
				btn_useGift.setText(mGiftDetailInfo.getState());
			}
			else if (result != null && result.length > 0)
			{
				// result[1] is read for every status, so a non-empty reply needs at least two
				// entries.
				int obtainStatus = Integer.valueOf(result[0]);
				String s = result[1];
				switch (obtainStatus)
				{
					case 0:
						getGiftBtn.setClickable(true);
						LogUtils.e(TAG, "获取礼包失败----");
						showObtainFailDialog(bag.getTitle());
						btn_useGift.setText(mGiftDetailInfo.getState());
						break;
					case 1:
						getGiftBtn.setClickable(true);
						getGiftBtn.setText(getString("azuc_gift_use"));
						// Success updates the state and key in memory, reports the new key through
						// the shared control callback, and relabels the button as use, so the next
						// click copies the key.
						mGiftDetailInfo.setState(getString("azuc_gift_obtained"));
						mGiftDetailInfo.setActivationKey(result[2]);
						BaseActivityControl.getInstance().ChangeGiftStatusCallback(mGiftDetailInfo.getGiftId(), mGiftDetailInfo.getActivationKey());
						showToast(getString("azuc_gift_obtained_toast"), Toast.LENGTH_SHORT);
						LogUtils.e(TAG, "获取礼包成功----");
						break;
					case 2:// 再次请求获取礼包
						LogUtils.e(TAG, "再次请求获取礼包----");
						// Count example: a reply with flag 1 and count 3 sets requestCount to 3,
						// and the next replies drop it to 2, 1 and 0. That allows three
						// re-requests before the failure toast.
						int isFirstRequest = Integer.valueOf(result[4]);
						if (isFirstRequest == 1)
						{
							requestCount = Integer.valueOf(result[3]);
						}
						else
						{
							requestCount--;
						}
						if (requestCount == 0)
						{
							showToast("礼包领取失败，请稍后重试", Toast.LENGTH_SHORT);
							getGiftBtn.setClickable(true);
							btn_useGift.setText(mGiftDetailInfo.getState());
						}
						else
						{
							long requestDelayAgain;
							try
							{
								// result[2] is the wait in milliseconds before the next request; a
								// value that cannot be parsed falls back to 500.
								requestDelayAgain = Long.valueOf(result[2]);
							}
							catch (Exception e)
							{
								LogUtils.e(TAG, e);
								requestDelayAgain = 500;
							}
							// The retry is a fresh task with flag "0", and the button stays
							// disabled across the whole chain.
							postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									new GetGiftBagTask(bag, getGiftBtn).execute(String.valueOf(0), bag.getGiftId()
											+ "");
								}
							}, requestDelayAgain);
						}
						break;
				}
			}
			else
			{
				getGiftBtn.setClickable(true);
				LogUtils.e(TAG, "获取礼包失败----");
				showObtainFailDialog(bag.getTitle());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration in onCreate before the base teardown runs.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
