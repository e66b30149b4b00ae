/*
 * Shows gift bags on two view-pager pages. Page 0 holds gifts for the current package and for
 * other games, fetched in parallel on background threads when the activity is created. Page 1
 * holds the user's own gifts: bags stored locally in the gift bag table are merged with server
 * rows, and the server rows are paged by LISTSIZE as the list is scrolled to its end. Worker
 * threads report back through sendMessage codes, and onHandlerMessage swaps the loading,
 * no-content and list views to match. A package broadcast receiver and a status-change
 * registration, both released in onDestroy, keep the gift adapters up to date.
 */
package com.priravan.usercenter.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.market.protocol.GetGiftBagsProtocol;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.db.GIftBagTable;
import com.priravan.usercenter.sdk.inter.OnStatusChanged;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.protocol.GetMyGiftBagProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;
import com.priravan.usercenter.sdk.widget.GiftAdapter;
import com.priravan.usercenter.sdk.widget.MarketViewPager;
import com.priravan.usercenter.sdk.widget.MyGiftAdapter;
import com.priravan.usercenter.sdk.widget.ViewPageAdapter;
import com.priravan.usercenter.sdk.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 礼包主界面 用户查看礼包
 */
public class GiftBagActivity extends BaseActivity implements AbsListView.OnScrollListener,OnStatusChanged,ViewPager.OnPageChangeListener{
	private static String TAG = GiftBagActivity.class.getSimpleName();
	public static String GIFT_BAG_TYPE = "GIFT_BAG_TYPE";
	public static String GIFT_ALL_INFO = "GIFT_ALL_INFO";
	public static String GIFT_MY_INFO = "GIFT_MY_INFO";
	/**
	 * Page size for the user's gift list. startIndex advances by this after each successful page,
	 * and onScrollStateChanged compares dataSize against it to decide whether more pages remain.
	 */
	public static int LISTSIZE = 20; //每次加载的列表size
	private int tab;
	private TextView tv_all_tab;
	private TextView tv_this_gift;
	private TextView tv_my_tab;
	private View all_bg;
	private View my_bg;
	
	private ListView lv_thisGift;
	private ListView lv_otherGift;
	/**
	 * Gift count reported by the most recent my-gift request, written on the worker thread
	 * whatever the response code. It is static, so every instance of this activity shares it.
	 */
	private static int dataSize;
	private ListView lv_myGift;
	private View lv_myBag;

	private List<GiftbagInfo> list_thisInfo;
	private List<GiftbagInfo> list_otherInfo;
	private List<GiftbagInfo> list_oldbag;
	private MyGiftAdapter myAdapter;

	private LinearLayout ll_main;
	private ViewPageAdapter aViewPageAdapter;

	private List<View> listViewPage;

	private View mainView;
	private View allBagView;
	private View allBagViewMain;
	private View myBagView;
	private MarketViewPager mViewPager;

	/**
	 * Message codes for onHandlerMessage. Each value is distinct (1 to 7) so a single if-chain can
	 * dispatch them.
	 */
	private final int CODE_OTHER_LIST = 1;
	private final int CODE_THIS_LIST = 2;
	private final int CODE_MY_LIST = 3;
	
	private final int GIFT_LOAD_FAIL = 6;
	private final int GIFT_LOAD_NO_CONTENT = 7;
	
	private final int CODE_THIS_LIST_NOCONTENT = 4;
	private final int CODE_OTHER_LIST_NOCONTENT = 5;

	private LinearLayout ly_othermore;
	private LinearLayout ly_thismore;

	private RelativeLayout thisListLayout;
	private RelativeLayout otherListLayout;
	private LinearLayout noContentView1;
	private LinearLayout noContentView2;
	private LinearLayout noContentView3;
	private LinearLayout loadingView1;
	private LinearLayout loadingView2;
	
	private ImageView mImgNocontent1;
	private ImageView mImgNocontent2;
	private ImageView mImgNocontent3;
	private ImageView mIvProgress1;
	private ImageView mIvProgress2;

	private AnimationDrawable animationDrawable;

	private View loadMoreView;
	private TextView mTvNoGift;
	private TextView mTvloadMore;
	/**
	 * Touch-down coordinates that the pager's dispatchTouchEvent uses to compare horizontal
	 * against vertical travel.
	 */
	private float down_x = 0;
	private float down_y =0;
	
	private PackageAddedReceiver receiver;
	/**
	 * Gate against overlapping load-more requests: it is set false when a load starts, and true
	 * again after a page arrives or a load fails.
	 */
	private boolean isAllowload = false;
	/**
	 * Marks that the footer is showing failure text, so the next loadMoreGift puts the progress
	 * bar and loading text back.
	 */
	private boolean isloadfail = false;
	private ProgressBar pb;
	private int startIndex = 0; // 起始位置
	
	private GiftAdapter thisAdapter;
	private GiftAdapter otherAdapter;
	
	private LinearLayout mThisMoreLy;
	private LinearLayout mOtherMoreLy;
	
	private List<GiftbagInfo> list_myInfo = new ArrayList<GiftbagInfo>();
	private int mQueryType = 1; //1 表示 第一次查询 ,其他后续查询 0即可
	/**
	 * Stamped on every selection of page 1. A response whose protocol carries a different tag is
	 * ignored, so a request from an earlier selection cannot append rows to the cleared list.
	 */
	private long timeTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tab = getIntent().getIntExtra(GIFT_BAG_TYPE, 0);
		// These locally stored bags are later prepended in initMyBagView, and they serve as a
		// fallback when the first server page fails.
		list_oldbag = GIftBagTable.getInstance(this).getGiftBagByUid(AnzhiUserCenter.getInstance().getUserInfo().getUid());
		super.onCreate(savedInstanceState);
		receiver = new PackageAddedReceiver();
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so the filter needs this scheme or it
		// never matches.
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		registerReceiver(receiver, filter);
		// Lets changeStatus receive status updates. It is undone in onDestroy.
		BaseActivityControl.getInstance().registerChangeStatus(this);
		getdata();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	boolean isreLogin = true;
	
	
	/**
	 * Requests offset 0 with count 10 for this game's gifts and for other games' gifts, each on
	 * CommonTaskExecutor, so the two may finish in either order. For this game, an empty success
	 * passes the soft name on for the header, while a plain failure passes null and the header
	 * falls back to default text.
	 */
	private void getdata() {
		final GetGiftBagsProtocol thisgameProtocol = new GetGiftBagsProtocol(this,
				"UC_GIFT_LIST",
				SysUtils.getPackageName(this), 0, 10);
		final GetGiftBagsProtocol othergameProtocl = new GetGiftBagsProtocol(this,
				"UC_OTHER_GIFT_LIST",
				SysUtils.getPackageName(this), 0, 10);
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = thisgameProtocol.request();
				if (code == 200) {
					list_thisInfo = (List<GiftbagInfo>) thisgameProtocol.getData();
					if(list_thisInfo.size()==0){
						sendMessage(CODE_THIS_LIST_NOCONTENT,thisgameProtocol.getSoftName());
					}else{
						sendMessage(CODE_THIS_LIST);
					}
					// Once either request succeeds, a later login failure in the other request no
					// longer prompts a login.
					isreLogin = false;
				}else if(getresMarketLogin(code)){
					reLogin(thisgameProtocol.getCodeDesc());
				}
				else {
					sendMessage(CODE_THIS_LIST_NOCONTENT,null);
				}
			}
		});
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = othergameProtocl.request();
				if (code == 200) {
					list_otherInfo = (List<GiftbagInfo>) othergameProtocl
							.getData();
					// Sent on any 200 response, including an empty list. initOtherBagView then
					// hides the more link, because the list has at most 5 items.
					sendMessage(CODE_OTHER_LIST);
					isreLogin = false;
				}else if(getresMarketLogin(code)){
					reLogin(othergameProtocl.getCodeDesc());
				}
				else {
					sendMessage(CODE_OTHER_LIST_NOCONTENT);
				}
			}
		});
	}
	
	@Override
	public View createView() {
		mainView = View.inflate(this, getLayoutId("azuc_gift_main"), null);
		tv_all_tab = (TextView) findViewByName(mainView, "tv_all_tab");
		tv_all_tab.setOnClickListener(this);
		tv_my_tab = (TextView) findViewByName(mainView, "tv_my_tab");
		tv_my_tab.setOnClickListener(this);
		all_bg = findViewByName(mainView, "all_bg");
		my_bg = findViewByName(mainView, "my_bg");
		ll_main = (LinearLayout) findViewByName(mainView, "ll_main");
		// Decides which drags the pager's parent may intercept. On down, the parent is barred. On
		// move and up, the parent is allowed to intercept only when horizontal travel exceeds
		// vertical: dx 30 with dy 10 frees the parent, while dx 5 with dy 40 keeps it barred.
		// Cancel always frees it.
		mViewPager = new MarketViewPager(this) {
			
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down_x = ev.getX();
					down_y = ev.getY();
					getParent().requestDisallowInterceptTouchEvent(true); 
					break;
				case MotionEvent.ACTION_UP:
					if((Math.abs(ev.getX()-down_x))>(Math.abs(ev.getY()-down_y))){
						getParent().requestDisallowInterceptTouchEvent(false);
					}else{
						getParent().requestDisallowInterceptTouchEvent(true); 
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if((Math.abs(ev.getX()-down_x))>(Math.abs(ev.getY()-down_y))){
						getParent().requestDisallowInterceptTouchEvent(false); 
					}else{
						getParent().requestDisallowInterceptTouchEvent(true); 
					}
					
					break;
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false); 
					break;
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		// A non-zero tab from the intent selects the starting page and highlights its title. Page
		// 0 is the default, so it is skipped.
		if (tab != 0) {
			changeViewPage(tab);
		}
		
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setRepeatable(false);
		createAllBagView();
		createMyBagView();
		ll_main.addView(mViewPager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listViewPage = new ArrayList<View>();
		listViewPage.add(allBagView);
		listViewPage.add(myBagView);
		aViewPageAdapter = new ViewPageAdapter(listViewPage);
		mViewPager.setAdapter(aViewPageAdapter);
		return mainView;
	}

	public void createAllBagView() {
		if (allBagView == null) {
			allBagView = View.inflate(this, getLayoutId("azuc_gift_bag"), null);
			tv_this_gift = (TextView) findViewByName(allBagView,
					"tv_this_gift");
			ly_othermore = (LinearLayout) findViewByName(allBagView,
					"othermore_ly");
			mIvProgress1 = (ImageView) findViewByName(allBagView,"progress_iv");
			StyleUtil.setImageStyle(mIvProgress1, this);
			mThisMoreLy = (LinearLayout) findViewByName(allBagView, "ll_this_more");
			mOtherMoreLy = (LinearLayout) findViewByName(allBagView, "ll_other_more");
			noContentView1 = (LinearLayout) findViewByName(allBagView,
					"ll_nocontent1");
			noContentView2 = (LinearLayout) findViewByName(allBagView,
					"ll_nocontent2");
			mImgNocontent1 = (ImageView) findViewByName(allBagView,"nocontent1_img");
			mImgNocontent2 = (ImageView) findViewByName(allBagView,"nocontent2_img");
			StyleUtil.setNoDataImageStyle(mImgNocontent1, this);
			StyleUtil.setNoDataImageStyle(mImgNocontent2, this);
			allBagViewMain = findViewByName(allBagView, "giftbag_ly");
			loadingView1 = (LinearLayout) findViewByName(allBagView,
					"loading_view");
			ImageView progress = (ImageView) findViewByName(allBagView,
					"progress_iv");
			animationDrawable = (AnimationDrawable) progress.getDrawable();
			animationDrawable.start();
			ly_thismore = (LinearLayout) findViewByName(allBagView,
					"thismore_ly");
			thisListLayout = (RelativeLayout) findViewByName(allBagView,
					"layout_thisgift");
			otherListLayout = (RelativeLayout) findViewByName(allBagView,
					"layout_othergift");
			// Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
			// MeasureSpec. With AT_MOST, the list grows to the height of all its rows instead of
			// scrolling on its own.
			lv_thisGift = new ListView(this){

				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					// 按全部内容的高度测量列表
					int  mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
				    super.onMeasure(widthMeasureSpec, mExpandSpec);
				}

				};
			lv_otherGift = new ListView(this){

				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					// 按全部内容的高度测量列表
					int  mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				    View.MeasureSpec.AT_MOST);
				    super.onMeasure(widthMeasureSpec, mExpandSpec);
				
				}

				};
			
			thisListLayout.addView(lv_thisGift);
			otherListLayout.addView(lv_otherGift);
			// The page content stays hidden behind the loading view until the first list message
			// arrives.
			allBagViewMain.setVisibility(View.GONE);
			loadingView1.setVisibility(View.VISIBLE);
		}
	}
	
	public void initOtherBagView() {
		// More than 5 items enables the more link; for example, 6 items make it clickable. With 5
		// or fewer, the more row is hidden and not clickable.
		if (list_otherInfo.size() <= 5) {
			mOtherMoreLy.setVisibility(View.GONE);
			ly_othermore.setClickable(false);
		}else{
			ly_othermore.setOnClickListener(this);
		}
		// The adapter is built once. Later results replace its list and notify it instead of
		// creating a new adapter.
		if (otherAdapter == null) {
			otherAdapter = new GiftAdapter(list_otherInfo, this,false);
			lv_otherGift.setAdapter(otherAdapter);
		}else {
			otherAdapter.setList(list_otherInfo);
			otherAdapter.notifyDataSetChanged();
		}
		lv_otherGift.setOnItemClickListener(otherAdapter);
	}
	
	public void refreshUI(){
	}
	
	private void initthisBagView() {
		// get(0) is only reached through CODE_THIS_LIST, which getdata sends only when the list is
		// non-empty.
		tv_this_gift.setText(list_thisInfo.get(0).getAppName());
		if (list_thisInfo.size() <= 5) {
			mThisMoreLy.setVisibility(View.GONE);
			ly_thismore.setClickable(false);
		}else{
			ly_thismore.setOnClickListener(this);
		}
		if (thisAdapter == null) {
			thisAdapter = new GiftAdapter(list_thisInfo, this,false);
			lv_thisGift.setAdapter(thisAdapter);
		}else {
			thisAdapter.setList(list_thisInfo);
			thisAdapter.notifyDataSetChanged();
		}
		lv_thisGift.setOnItemClickListener(thisAdapter);
	}

	private void createMyBagView() {
		if (myBagView == null) {
			myBagView = View.inflate(this, getLayoutId("azuc_mygiftbaglist"), null);
			lv_myGift = (ListView) findViewByName(myBagView, "mybag_list");
			loadMoreView = View.inflate(this, getLayoutId("azuc_loadmore"), null);
			mIvProgress2 = (ImageView) findViewByName(myBagView,"progress_iv");
			StyleUtil.setImageStyle(mIvProgress2, this);
			mTvloadMore = (TextView) findViewByName(loadMoreView, "loadMoreButton");
			pb = (ProgressBar) findViewByName(loadMoreView, "progressBar");
			loadMoreView.setVisibility(View.GONE);
			// The footer is added as non-selectable and stays hidden until loadMoreGift shows it.
			lv_myGift.addFooterView(loadMoreView, null, false);
			lv_myGift.setFooterDividersEnabled(false);
			lv_myGift.setOnScrollListener(this);
			loadingView2 = (LinearLayout) findViewByName(myBagView, "loading_view");
			noContentView3 = (LinearLayout) findViewByName(myBagView,"ll_nocontent");
			mImgNocontent3 = (ImageView) findViewByName(myBagView,"nocontent_img");
			StyleUtil.setNoDataImageStyle(mImgNocontent3,this);
			ImageView progress = (ImageView) findViewByName(myBagView,"progress_iv");
			// This overwrites the field set in createAllBagView, so afterwards it refers to the
			// my-bag page's animation.
			animationDrawable = (AnimationDrawable) progress.getDrawable();
			animationDrawable.start();
			lv_myGift.setVisibility(View.GONE);
			loadingView2.setVisibility(View.VISIBLE);
		}
	}

	public void changeViewPage(int tab) {
		if (mViewPager != null) {
			mViewPager.selectPage(tab, true);
			changetitle(tab);
		}
	}

	public void changetitle(int tab) {
		// Exits quietly if called before createView has found the tab views.
		if ((tv_all_tab == null) || (all_bg == null) || (tv_my_tab == null)
				|| (my_bg) == null) {

		} else {
			// 实现tab切换效果
			if (tab == 0) {
				tv_all_tab.setTextColor(0xffee8a03);
				all_bg.setBackgroundColor(0xffef8b00);
				tv_my_tab.setTextColor(0xff666666);
				my_bg.setBackgroundColor(Color.TRANSPARENT);
				// For a standalone game type, the active tab's accent colors are replaced with a
				// different color.
				if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
					tv_all_tab.setTextColor(0xff00c0a8);
					all_bg.setBackgroundColor(0xff00c0a8);
				}
			} else if (tab == 1) {
				tv_my_tab.setTextColor(0xffee8a03);
				my_bg.setBackgroundColor(0xffef8b00);
				tv_all_tab.setTextColor(0xff666666);
				all_bg.setBackgroundColor(Color.TRANSPARENT);
				if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
					tv_my_tab.setTextColor(0xff00c0a8);
					my_bg.setBackgroundColor(0xff00c0a8);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Compares view ids to route the click. Both more buttons hand the full list to
		// MoreGiftbagActivity as a parcelable extra, and the two tabs just select their pager
		// page.
		if (v.getId() == ly_thismore.getId()) {
			Intent intent = new Intent(this, MoreGiftbagActivity.class);
			intent.putExtra(MoreGiftbagActivity.FROM_TAG, MoreGiftbagActivity.FROM_MORE);
			intent.putExtra(MoreGiftbagActivity.PACKAGE_NAME, SysUtils.getPackageName(this));
			intent.putExtra(MoreGiftbagActivity.TITLE, list_thisInfo.get(0).getAppName() + "礼包");
			intent.putParcelableArrayListExtra(MoreGiftbagActivity.ITEMS,
					(ArrayList<? extends Parcelable>) list_thisInfo);
			startActivity(intent);
		} else if (v.getId() == ly_othermore.getId()) {
			Intent intent = new Intent(this, MoreGiftbagActivity.class);
			intent.putExtra(MoreGiftbagActivity.FROM_TAG, MoreGiftbagActivity.FROM_OTHER_MORE);
			intent.putExtra(MoreGiftbagActivity.PACKAGE_NAME, SysUtils.getPackageName(this));
			intent.putExtra(MoreGiftbagActivity.TITLE, getString("azuc_gift_hot"));
			intent.putParcelableArrayListExtra(MoreGiftbagActivity.ITEMS,
					(ArrayList<? extends Parcelable>) list_otherInfo);
			startActivity(intent);
		}else if(v.getId() == tv_all_tab.getId()){
			mViewPager.selectPage(0, true);
		}
		else if(v.getId() == tv_my_tab.getId()){
			mViewPager.selectPage(1, true);
		}
	}

	@Override
	public String getActionTitle() {
		return getString("anzhi_giftbag");
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {
		// Runs on the thread that handles sendMessage. It switches each page from its loading view
		// to its list or no-content view, according to the code the worker thread sent.
		if (msg.what == CODE_THIS_LIST) {
			initthisBagView();
			loadingView1.setVisibility(View.GONE);
			allBagViewMain.setVisibility(View.VISIBLE);
			refreshUI();
		} else if (msg.what == CODE_OTHER_LIST) {
			initOtherBagView();
			loadingView1.setVisibility(View.GONE);
			allBagViewMain.setVisibility(View.VISIBLE);
			refreshUI();
		} else if (msg.what == CODE_MY_LIST) {
			initMyBagView();
			noContentView3.setVisibility(View.GONE);
			loadingView2.setVisibility(View.GONE);
			lv_myGift.setVisibility(View.VISIBLE);
			refreshUI();
		}else if (msg.what == CODE_THIS_LIST_NOCONTENT) {
			loadingView1.setVisibility(View.GONE);
			lv_thisGift.setVisibility(View.GONE);
			mThisMoreLy.setVisibility(View.GONE);
			noContentView1.setVisibility(View.VISIBLE);
			allBagViewMain.setVisibility(View.VISIBLE);
			ly_thismore.setClickable(false);
			// The header shows the soft name passed with the empty-list message, or default text
			// when none was given.
			if(msg.obj!=null&&!TextUtils.isEmpty(String.valueOf(msg.obj))){
				tv_this_gift.setText(String.valueOf(msg.obj));
			}else{
				tv_this_gift.setText("当前游戏");
			}
		} else if (msg.what == CODE_OTHER_LIST_NOCONTENT) {
			loadingView1.setVisibility(View.GONE);
			lv_otherGift.setVisibility(View.GONE);
			mOtherMoreLy.setVisibility(View.GONE);
			noContentView2.setVisibility(View.VISIBLE);
			allBagViewMain.setVisibility(View.VISIBLE);
			ly_othermore.setClickable(false);
		}else if (msg.what == GIFT_LOAD_FAIL) {
			// Footer shows the failure text. isAllowload becomes true so the next scroll to the
			// end retries the same startIndex.
			pb.setVisibility(View.INVISIBLE);
			mTvloadMore.setText(getStringId("anzhi_load_fail"));
			isloadfail = true;
			isAllowload = true;
		}else if (msg.what == GIFT_LOAD_NO_CONTENT) {
			// Removing the footer stops paging, because onScrollStateChanged then sees the real
			// last row rather than the footer.
			lv_myGift.removeFooterView(loadMoreView);
		}
	}
	
	private void  initMyBagView(){
		// The locally stored bags are placed ahead of the server rows, once per query.
		if (!list_myInfo.containsAll(list_oldbag))
			list_myInfo.addAll(0, list_oldbag);
		if(myAdapter==null){
			myAdapter = new MyGiftAdapter(this,list_myInfo);
			lv_myGift.setAdapter(myAdapter);
		}
		else {
			myAdapter.setList(list_myInfo);
			myAdapter.notifyDataSetChanged();
		}
		lv_myGift.setOnItemClickListener(myAdapter);
	}

	@Override
	public void onPageDocked(int position, boolean isDragging) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The tag is stamped before anything else, so responses still in flight from a previous
		// selection fail the tag check in getMyGiftData.
		timeTag = System.currentTimeMillis();
		changetitle(position);
		tab = position;
		if (position == 1) {
			list_myInfo.clear();
			lv_myGift.setVisibility(View.GONE);
			loadingView2.setVisibility(View.VISIBLE);
			// The footer is removed when present and then added again, so the list ends with
			// exactly one load-more footer, even after the end of data or a no-content result
			// removed it.
			if (lv_myGift.getFooterViewsCount() > 0 && loadMoreView != null) {
				lv_myGift.setAdapter(myAdapter);
				lv_myGift.removeFooterView(loadMoreView);
			}
			lv_myGift.addFooterView(loadMoreView, null, false);
			mQueryType = 1; //表示第一次查询
			startIndex = 0 ;
			isreLogin = true;
			getMyGiftData();
		}
	}
	/**
	 * The protocol captures mQueryType, startIndex and timeTag when it is built. mQueryType is
	 * reset right after the task is scheduled, so only the first request after a page selection
	 * counts as a first query.
	 */
	private void getMyGiftData() { 
		final GetMyGiftBagProtocol myGiftProtocol = new GetMyGiftBagProtocol(
				GiftBagActivity.this,AnzhiUserCenter.getInstance().getCPInfo(),mQueryType,startIndex,timeTag);
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = myGiftProtocol.request();
				dataSize = myGiftProtocol.getGiftCount();
				LogUtils.e(TAG, "dataSize:" + dataSize);
				if(timeTag==myGiftProtocol.getTimeTag()){
					if (code == 200) {
						addOnUiThread(list_myInfo, (Collection<? extends GiftbagInfo>) myGiftProtocol.getData());
						isAllowload = true;
						// Advances the offset one page per success, for example 0 to 20 to 40.
						startIndex+=LISTSIZE;
						sendMessage(CODE_MY_LIST);
						isreLogin = false;
					}else if(getresLogin(code)){
						reLogin(myGiftProtocol.getCodeDesc());
					}
					else if(startIndex==0){
						if(list_oldbag.size()>0){
							sendMessage(CODE_MY_LIST);
						}else{
							setViewVisible(loadingView2, false);
							setViewVisible(noContentView3, true);
							setViewVisible(lv_myGift, false);
						}
						
					}
					else {
						// On a later page, code 2003 ends paging by removing the footer. Any other
						// code shows the failure footer.
						if(code==2003){
							sendMessage(GIFT_LOAD_NO_CONTENT);
						}else{
							sendMessage(GIFT_LOAD_FAIL);
						}
						
					}
				}
			}
		});
		mQueryType =0; // 调用完后，恢复为0;
	}

	/**
	 * Wraps the visibility change in a Runnable passed to post, which the worker thread in
	 * getMyGiftData uses instead of touching views directly.
	 */
	public void setViewVisible(final View v, final boolean flag) {
		post(new Runnable() {
			
			@Override
			public void run() {
				v.setVisibility(flag?View.VISIBLE:View.GONE);
			}
		});
	
	}

	@Override
	protected void onDestroy() {
		// Clears the image cache of each adapter that was created. The receiver was registered
		// unconditionally in onCreate, so it is always unregistered here.
		if (myAdapter != null)
			myAdapter.clearImageCache();
		
		if(thisAdapter!=null){
			thisAdapter.clearImageCache();
		}
		
		if(otherAdapter!=null){
			otherAdapter.clearImageCache();
		}
		unregisterReceiver(receiver);
		BaseActivityControl.getInstance().unregisterChangeStatus(this);
		super.onDestroy();
	}

	@Override
	public void changeStatus(long id, String key) {
		if(otherAdapter!=null){
			otherAdapter.refreshStatus(id, key);
		}
		if(thisAdapter!=null){
			thisAdapter.refreshStatus(id, key);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer itself is the last visible
		// row and scrolling has stopped. A last page with fewer than LISTSIZE rows (for example
		// 12) ends paging. A full page of 20 loads more, if no load is already running.
		int lastVisiblePostion = lv_myGift.getLastVisiblePosition();
		int dataCount = lv_myGift.getCount();
		if (lastVisiblePostion == dataCount - 1 && scrollState == SCROLL_STATE_IDLE) {
			if (dataSize < LISTSIZE) {
				lv_myGift.removeFooterView(loadMoreView);
				LogUtils.e(TAG,"加载完毕");
			} else {
				if(isAllowload){
					loadMoreGift();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	/**
	 * Shows the footer and blocks further loads until getMyGiftData reports back.
	 */
	public void loadMoreGift() {
		loadMoreView.setVisibility(View.VISIBLE);
		if(isloadfail){
			pb.setVisibility(View.VISIBLE);
			mTvloadMore.setText(getStringId("anzhi_loading"));
		}
		
		isAllowload = false;
		getMyGiftData();
	}
	
	/**
	 * Synchronized because both worker threads started in getdata can call it. The flag allows one
	 * login prompt until onPageSelected resets it.
	 */
	private synchronized void  reLogin(String toast){
		if(isreLogin){
			login(toast);
			isreLogin = false;
		}
		
	}
	
	/**
	 * Only package-added broadcasts are acted on. The removed action is registered but ignored.
	 */
	class PackageAddedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// The data string is the package URI in package:name form, and it is passed to
				// obtainGift as is.
				String packageName = intent.getDataString();
				Log.e("dbf", "安装了:" +packageName+"包名的程序");
				// 其他游戏礼包列表可能尚未加载
				if(otherAdapter!=null){
					otherAdapter.obtainGift(packageName);
				}
			}
		}
		
	}
	
}
