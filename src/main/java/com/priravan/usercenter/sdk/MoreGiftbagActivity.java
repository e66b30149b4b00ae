/*
 * Shows a paged list of gift bags for one package in a ListView, fetched on a background executor
 * and drawn through GiftAdapter. onCreate picks the request key from the intent extras and starts
 * the first getData call. Each response becomes a handler message, and onHandlerMessage uses it to
 * swap the loading overlay, the list and the "load more" footer. Scrolling idle onto the footer
 * asks for the next page until the reported count drops below the page size. Package-install
 * broadcasts and status changes are passed to the adapter, and onDestroy undoes both
 * registrations.
 */
package com.priravan.usercenter.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.market.protocol.JsonProtocol;
import com.priravan.usercenter.market.protocol.GetGiftBagsProtocol;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.inter.OnStatusChanged;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.SysUtils;
import com.priravan.usercenter.sdk.widget.GiftAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoreGiftbagActivity extends BaseActivity implements
		AbsListView.OnScrollListener, OnStatusChanged {
	/**
	 * The first request asks for LISTSIZE rows and every later one for LISTSTEP;
	 * onScrollStateChanged compares the last reported count against the same choice.
	 */
	private static final int LISTSIZE = 20;
	private static final int LISTSTEP = 10;
	public static final String TAG = "MoreGiftbagActivity";

	private List<GiftbagInfo> mGiftBags = new ArrayList<GiftbagInfo>();

	private ListView mListView;

	private RelativeLayout mContainView;
	/**
	 * Message codes sent from the background request to onHandlerMessage; NO_DATA_UPDATE covers
	 * every first-page outcome except a non-empty page, while the other two only follow later
	 * pages.
	 */
	private static final int UPDATE_VIEW = 1;
	public static final int NO_DATA_UPDATE = 2;
	public static final int LOAD_DATA_NOCONTENT = 3;
	public static final int LOAD_DATA_FAIL = 4;
	private RelativeLayout mLoadingOverlay;
	private int fromTag;
	private String key;
	public static boolean flag = false;
	public static final String FROM_TAG = "FROM_TAG";
	public static final int FROM_MORE = 2;
	public static final int FROM_OTHER_MORE = 1;
	/**
	 * Count reported by the most recent response; being static, it is shared by every instance of
	 * this activity.
	 */
	private static int dataSize = 0;
	private GiftAdapter madapter;
	private View loadMoreView;
	/**
	 * Gates scroll-triggered loading: set after a successful page or a failed later page, and
	 * cleared while a load is in flight or once the server reports no more content.
	 */
	private boolean isAllowload = false;
	private boolean isloadfail = false;
	public static final String ITEMS = "ITEMS";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	private String packageName;
	/**
	 * Row offset sent with the next request; it only advances after a CODE_OK response.
	 */
	private int startIndex = 0;
	public static final String TITLE = "TITLE";
	private String mTitle;
	private ProgressBar pb;
	private TextView mTvloadMore;
	private PackageAddedReceiver receiver;
	private boolean firstRequest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// getExtras() must be non-null here; a missing FROM_TAG reads as 0, which matches neither
		// branch below, so no request is made.
		fromTag = intent.getExtras().getInt(FROM_TAG);
		mTitle = intent.getExtras().getString(TITLE);
		// The two branches differ only in the key handed to GetGiftBagsProtocol.
		if (fromTag == FROM_MORE) {
			packageName = intent.getExtras().getString(PACKAGE_NAME);
			key = "UC_GIFT_LIST";
			getData();
		}

		if (fromTag == FROM_OTHER_MORE) {
			packageName = intent.getExtras().getString(PACKAGE_NAME);
			key = "UC_OTHER_GIFT_LIST";
			getData();
		}
		receiver = new PackageAddedReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);

		// 注册广播
		registerReceiver(receiver, intentFilter);

		BaseActivityControl.getInstance().registerChangeStatus(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createView() {
		// Must exist before initLoadingView runs, because that method adds the overlay into this
		// layout.
		mContainView = new RelativeLayout(this);
		mContainView.setBackgroundColor(getResources().getColor(
				getColorId("anzhi_e5e5e5")));
		// 加载数据时的动画图片
		initLoadingView();

		mListView = new ListView(this);
		mListView.setBackgroundColor(getResources().getColor(
				getColorId("anzhi_e5e5e5")));
		int padding = SysUtils.dip2px(this, 7.0F);
		mListView.setPadding(padding, padding, padding, padding);
		mListView.setVerticalScrollBarEnabled(false);
		// Both request paths hide the list behind the loading overlay until the first page
		// answers.
		if (fromTag == FROM_MORE) {
			mListView.setVisibility(View.GONE);
			mLoadingOverlay.setVisibility(View.VISIBLE);
		}

		if (fromTag == FROM_OTHER_MORE) {
			mListView.setVisibility(View.GONE);
			mLoadingOverlay.setVisibility(View.VISIBLE);
		}
		loadMoreView = View.inflate(this, getLayoutId("azuc_loadmore"), null);
		mTvloadMore = (TextView) findViewByName(loadMoreView, "loadMoreButton");
		pb = (ProgressBar) findViewByName(loadMoreView, "progressBar");
		loadMoreView.setVisibility(View.GONE);
		// The footer is added as non-selectable and is counted by getCount, so reaching it is what
		// onScrollStateChanged treats as the bottom of the list.
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setFooterDividersEnabled(false);

		mListView.setOnScrollListener(this);

		mContainView.addView(mListView);
		return mContainView;
	}

	private void initLoadingView() {
		mLoadingOverlay = new RelativeLayout(this);
		mLoadingOverlay.setClickable(true);
		mLoadingOverlay.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainView.addView(mLoadingOverlay, lp);
		ImageView progress = new ImageView(this);
		progress.setImageResource(getDrawableId("azuc_loading_list_b"));
		AnimationDrawable animation = (AnimationDrawable) progress
				.getDrawable();
		animation.start();
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingOverlay.addView(progress, progressParams);
	}

	@Override
	public void setMainView(RelativeLayout container, View contentView) {
		container.addView(contentView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public String getActionTitle() {
		return mTitle;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		final GetGiftBagsProtocol protocol = new GetGiftBagsProtocol(this, key,
				packageName, startIndex, firstRequest ? LISTSIZE : LISTSTEP);
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int code = protocol.request();
				dataSize = protocol.getCount();
				if (code == JsonProtocol.CODE_OK) {

					addOnUiThread(mGiftBags, (Collection<GiftbagInfo>) protocol.getData());
					isAllowload = true;
					// Example: the offset goes from 0 to 20 after the first page, then 20 to 30,
					// 30 to 40 and so on.
					startIndex += firstRequest ? LISTSIZE : LISTSTEP;
					if (dataSize == 0) {
						if (firstRequest) {
							sendMessage(NO_DATA_UPDATE);
							return;
						}
						sendMessage(LOAD_DATA_NOCONTENT);
						return;
					}
					sendMessage(UPDATE_VIEW);
				} else {
					// A login-required code hands the description to login and returns without
					// sending any message, so the views stay as they were.
					if (getresMarketLogin(code)) {
						login(protocol.getCodeDesc());
						return;
					}
					if (code == JsonProtocol.CODE_NO_CONTENT) {
						if (firstRequest) {
							sendMessage(NO_DATA_UPDATE);
						} else {
							sendMessage(LOAD_DATA_NOCONTENT);
						}
					} else {
						if (firstRequest) {
							sendMessage(NO_DATA_UPDATE);
						} else {
							sendMessage(LOAD_DATA_FAIL);
						}
					}
				}
				// The early returns above skip this line, so after them the next request is still
				// sized and handled as a first request.
				firstRequest = false;
			}
		});
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case UPDATE_VIEW:
			refreshUI();
			break;
		case NO_DATA_UPDATE:
			// Hides both the overlay and the list, leaving only the background when the first page
			// brings no rows or fails.
			mLoadingOverlay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		case LOAD_DATA_NOCONTENT:
			// Removing the footer and clearing isAllowload together end paging for this screen.
			mListView.removeFooterView(loadMoreView);
			isAllowload = false;
			break;
		case LOAD_DATA_FAIL:
			// isAllowload stays true so scrolling back onto the footer retries; because isloadfail
			// is set, loadMoreGift restores the spinner and loading text.
			pb.setVisibility(View.INVISIBLE);
			mTvloadMore.setText(getStringId("anzhi_load_fail"));
			isloadfail = true;
			isAllowload = true;
			break;
		}
	}

	private void refreshUI() {

		mLoadingOverlay.setVisibility(View.GONE);

		mListView.setVisibility(View.VISIBLE);

		// The adapter is built once on the first page; later pages only swap its list and notify
		// it.
		if (madapter == null) {
			madapter = new GiftAdapter(mGiftBags, this, true);
			mListView.setAdapter(madapter);
		} else {
			madapter.setList(mGiftBags);
			madapter.notifyDataSetChanged();
		}
		mListView.setOnItemClickListener(madapter);
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver and status registrations made in onCreate; the adapter's image cache
		// is only cleared if a page ever loaded.
		if (madapter != null) {
			madapter.clearImageCache();

		}
		unregisterReceiver(receiver);// 取消注册广播
		BaseActivityControl.getInstance().unregisterChangeStatus(this);
		super.onDestroy();
	}

	@Override
	public void changeStatus(long id, String pkgName) {
		if (madapter != null) {
			madapter.refreshStatus(id, pkgName);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so the last visible position equals count minus one
		// exactly when the footer is on screen.
		int lastVisiblePostion = mListView.getLastVisiblePosition();
		int dataCount = mListView.getCount();
		if ((lastVisiblePostion == dataCount - 1)
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: a later response reporting 6 gives 6 < 10, so the footer is removed and the
			// listener detached; a report of 10 or more loads the next page when isAllowload is
			// set.
			if (dataSize < (firstRequest ? LISTSIZE : LISTSTEP)) {
				mListView.removeFooterView(loadMoreView);
				LogUtils.e(TAG, "加载完毕");
				mListView.setOnScrollListener(null);
			} else if (isAllowload) {
				loadMoreGift();
			}

		}
	}

	public void loadMoreGift() {
		loadMoreView.setVisibility(View.VISIBLE);
		if (isloadfail) {
			pb.setVisibility(View.VISIBLE);
			mTvloadMore.setText(getStringId("anzhi_loading"));
		}

		// Cleared before getData so further idle scroll events cannot start a second request until
		// the handler sets it again.
		isAllowload = false;
		getData();
	}

	class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string is the whole package: URI, and obtainGift receives it in that
				// form.
				String packageName = intent.getDataString();
				Log.e("dbf", "安装了:" + packageName + "包名的程序");
				// the adapter only exists once the first page has loaded
				if (madapter != null) {
					madapter.obtainGift(packageName);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
