/*
 * Shows a paged leaderboard with the current user's own rank row above it. getData runs each
 * request on a background executor: it builds a GameRankProtocol for the page at startIndex with
 * LISTSIZE rows, appends returned items to the shared lists, and posts message codes to mHandler.
 * onHandlerMessage then updates the views. The first page also carries the user's rank and a state
 * code, which initCurUserRank shows. Scrolling to the footer while idle asks for the next page,
 * with isAllowload stopping overlapping requests; a page shorter than LISTSIZE ends paging.
 */
package com.priravan.usercenter.sdk;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.item.RankItem;
import com.priravan.usercenter.sdk.protocol.GameRankProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;
import com.priravan.usercenter.sdk.widget.RankListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GameRankActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Page number sent to the protocol, starting at 1; it advances only after a page is accepted,
	 * so a failed page is requested again with the same index.
	 */
	int startIndex = 1;
	int row = 0;
	boolean firstRequest = true;
	GameRankProtocol protocol;
	List<RankItem> lists = new ArrayList<RankItem>();
	private RankListAdapter adapter;
	/**
	 * Handled below by dropping the footer and blocking further loads.
	 */
	public static final int LOAD_DATA_NOCONTENT = 3;
	private static final String TAG = "GameRankActivity";
	/**
	 * Rows requested per page; a page returning fewer, say 13, is treated as the last one in
	 * onScrollStateChanged.
	 */
	private static final int LISTSIZE = 20;
	private static final int INITMYDATA_CODE = 5;

	private static final int INITDATA_CODE = 1;
	private static final int ERROR_CODE = 2;
	private static final int FIRST_ERROR_CODE = 4;
	private View loadMoreView;
	/**
	 * 加载更多按钮
	 */
	private TextView mTvloadMore;
	/**
	 * 进度条
	 */
	private ProgressBar loadMoreProgressBar;
	/**
	 * 判断数据大小是满足能否加载更多
	 */
	static int dataSize;
	/**
	 * 加载失败
	 */
	private boolean isloadfail = false;
	/**
	 * Status code from the first page; chooses the branch in initCurUserRank.
	 */
	int state;
	String stateMsg;
	/**
	 * 提醒内容
	 */
	private TextView mTvNotice;
	/**
	 * 空布局
	 */
	private LinearLayout mNoContentView;
	private TextView mTVRank;
	private TextView mTVNickName;
	private AnimationDrawable animationDrawable;
	private TextView mTVLoginName;
	private TextView mTVLastRank;
	private TextView mTVGameScore;

	private ListView mRankListView;
	private LinearLayout mLoadingOverlay;
	private LinearLayout mContentView;
	private ImageView mIvProgress;
	RankItem mUserRank;
	boolean isAllowload = false;// 用来保证不会短时间多请求
	String tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page 1 is requested at once; its results come back through mHandler.
		getData();
	}

	private void getData() {
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				protocol = new GameRankProtocol(GameRankActivity.this,
						startIndex, LISTSIZE);
				// Clears error messages still queued from an earlier attempt, so an old failure is
				// not shown after this one.
				mHandler.removeMessages(ERROR_CODE);
				mHandler.removeMessages(FIRST_ERROR_CODE);
				if (protocol.getNetState()) {
					state = protocol.getState();
					stateMsg = protocol.getTips();
					// Only the first page's user rank is kept; later pages leave mUserRank
					// unchanged.
					if (startIndex == 1) {
						mUserRank = protocol.getUserRank();

					}
					if (protocol.getRankItems() != null) {
						// Items are appended to lists, the same list the adapter shows, so later
						// pages grow the list rather than replacing it.
						addOnUiThread(lists, protocol.getRankItems());
						dataSize = protocol.getRankItems().size();
					}

					// The header message is queued before the list message, so the handler fills
					// the user row first. Page 1 counts as loaded even when it returned no items;
					// the adapter is then built on an empty list.
					if (startIndex == 1) {

						mHandler.sendEmptyMessage(INITMYDATA_CODE);
						mHandler.sendEmptyMessage(INITDATA_CODE);
						startIndex++;
						isAllowload = true;

					} else {
						// A later page with no adapter means page 1 was never shown, so the empty
						// layout is shown instead.
						if (adapter == null) {
							mHandler.sendEmptyMessage(FIRST_ERROR_CODE);
						} else {

							if (protocol.getRankItems() != null) {
								mHandler.sendEmptyMessage(INITDATA_CODE);
								startIndex++;
								isAllowload = true;
							} else {
								// No items on a later page counts as a failure: startIndex stays
								// put, and loading is allowed again only when the ERROR_CODE
								// handler runs.
								mHandler.sendEmptyMessage(ERROR_CODE);
								System.out.println("protocol.getRankItems()"
										+ protocol.getRankItems());
							}
						}
					}
				} else {
					// With no network, page 1 shows the empty layout, while later pages show the
					// failure text in the footer.
					if (startIndex == 1) {
						mHandler.sendEmptyMessage(FIRST_ERROR_CODE);
					} else {
						mHandler.sendEmptyMessage(ERROR_CODE);
						isAllowload = true;

					}

				}
			}
		});
	}

	@Override
	public View createView() {
		View root = View.inflate(this, getLayoutId("azuc_rank_list"), null);
		mLoadingOverlay = (LinearLayout) findViewByName(root, "loading_view");
		mIvProgress = (ImageView) findViewByName(root, "progress_iv");
		// The progress image's drawable is cast to AnimationDrawable and animates while the
		// loading overlay is visible.
		animationDrawable = (AnimationDrawable) mIvProgress.getDrawable();
		animationDrawable.start();
		StyleUtil.setImageStyle(mIvProgress, this);
		mContentView = (LinearLayout) findViewByName(root, "content_view");
		mNoContentView = (LinearLayout) findViewByName(root, "ll_nocontent");
		loadMoreView = View.inflate(this, getLayoutId("azuc_loadmore"), null);
		mTvloadMore = (TextView) findViewByName(loadMoreView, "loadMoreButton");
		loadMoreProgressBar = (ProgressBar) findViewByName(loadMoreView,
				"progressBar");
		// The footer starts hidden and is not selectable; loadMoreData makes it visible.
		loadMoreView.setVisibility(View.GONE);
		mRankListView = (ListView) findViewByName(root, "rank_list");
		mTvNotice = (TextView) findViewByName(root, "index_txt");
		mRankListView.addFooterView(loadMoreView, null, false);
		mRankListView.setFooterDividersEnabled(false);
		mRankListView.setOnScrollListener(this);
		mTVRank = (TextView) findViewByName(root, "rank_tv");
		mTVNickName = (TextView) findViewByName(root, "nickname");
		mTVLoginName = (TextView) findViewByName(root, "loginname");
		mTVLastRank = (TextView) findViewByName(root, "last_rank");
		mTVGameScore = (TextView) findViewByName(root, "game_score");
		return root;
	}

	@Override
	public String getActionTitle() {
		return "排行榜";
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case INITDATA_CODE:
			if (adapter == null) {
				// The first success builds the adapter over lists; later pages only notify it,
				// since their items were appended to that same list.
				adapter = new RankListAdapter(this, lists);
				mRankListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			mRankListView.setOnItemClickListener(adapter);
			mLoadingOverlay.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
			break;
		// 加载失败
		case ERROR_CODE:
			// isloadfail tells the next loadMoreData to bring back the spinner and the loading
			// text.
			loadMoreProgressBar.setVisibility(View.INVISIBLE);
			mTvloadMore.setText(getStringId("anzhi_load_fail"));
			isloadfail = true;
			isAllowload = true;
			break;
		// 数据为空
		case LOAD_DATA_NOCONTENT:
			mRankListView.removeFooterView(loadMoreView);
			isAllowload = false;
			break;
		case FIRST_ERROR_CODE:
			mLoadingOverlay.setVisibility(View.GONE);
			mNoContentView.setVisibility(View.VISIBLE);
			break;
		case INITMYDATA_CODE:
			mTvNotice.setText(protocol.getNotice());
			initCurUserRank();
			break;
		default:
			break;
		}
	}

	private void initCurUserRank() {
		// Code 1 shows the user's rank on the board; codes 2 to 5 hide the rank number and show
		// the current score instead, and codes 4 and 5 also toast the server tips.
		switch (state) {
		// 能取到用户的排名信息
		case 1:
			mTVRank.setText(String.valueOf(mUserRank.getRankLevel()));
			mTVNickName.setText(mUserRank.getNickName());
			mTVLoginName.setText("(" + mUserRank.getLoginName() + ")");
			mTVGameScore.setText(mUserRank.getDescript());
			mTVLastRank.setText("上周排名: "
					+ (mUserRank.getLastRank() == 0 ? "无" : mUserRank
							.getLastRank()));
			// Four-digit or larger ranks get a 35dp square rank view: 999/1000 is 0 and keeps the
			// size, 1234/1000 is 1 and enlarges it.
			if (mUserRank.getRankLevel() / 1000 > 0) {
				android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mTVRank
						.getLayoutParams();
				layoutParams.width = SysUtils.dip2px(this, 35);
				layoutParams.height = SysUtils.dip2px(this, 35);
				mTVRank.setLayoutParams(layoutParams);
			}
			break;
		// 未进入排行榜
		case 2:
			mTVRank.setVisibility(View.GONE);
			if (mUserRank != null) {
				mTVNickName.setText(mUserRank.getNickName());
			}
			mTVLoginName.setText("(当前未进入榜单)");
			mTVGameScore.setText(DataControl.getInstance(this)
					.getCurUserScoreDes());
			mTVLastRank.setText("上周排名:无");
			break;
		case 3:
			mTVRank.setVisibility(View.GONE);
			mTVNickName.setText(mUserRank.getNickName());
			mTVLoginName.setText("(当前未进入榜单)");
			mTVGameScore.setText(DataControl.getInstance(this)
					.getCurUserScoreDes());
			mTVLastRank.setText("上周排名: "
					+ (mUserRank.getLastRank() == 0 ? "无" : mUserRank
							.getLastRank()));
			break;
		// 获取不到排名信息
		case 4:
			mTVRank.setVisibility(View.GONE);
			mTVNickName.setText(mUserRank.getNickName());
			mTVLoginName.setText("(当前未进入榜单)");
			mTVGameScore.setText(DataControl.getInstance(this)
					.getCurUserScoreDes());
			mTVLastRank.setText("上周排名:无");
			showToast(stateMsg, Toast.LENGTH_SHORT);
			break;
		case 5:
			mTVRank.setVisibility(View.GONE);
			mTVNickName.setText(mUserRank.getNickName());
			mTVLoginName.setText("(当前未进入榜单)");
			mTVGameScore.setText(DataControl.getInstance(this)
					.getCurUserScoreDes());
			mTVLastRank.setText("上周排名: "
					+ (mUserRank.getLastRank() == 0 ? "无" : mUserRank
							.getLastRank()));
			showToast(stateMsg, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
		// An empty nickname falls back to the login name from mUserInfo, and the bracketed login
		// label is cleared.
		if (mUserRank != null && TextUtils.isEmpty(mUserRank.getNickName())) {
			mTVNickName.setText(mUserInfo.getLoginName());
			mTVLoginName.setText("");
		}
	}

	@Override
	protected String getActivityTag() {
		return "GameRank";
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastItemPosition = mRankListView.getLastVisiblePosition();
        // getCount includes the footer, so the last visible position equals count minus one once
        // the footer row is on screen.
        int dataCount = mRankListView.getCount();
        if (lastItemPosition == dataCount - 1 
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        	// A short last page removes the footer and detaches this listener, so no further pages
        	// are requested.
        	if (dataSize < LISTSIZE) {
        		mRankListView.removeFooterView(loadMoreView);
				Log.e(TAG, "加载完毕");
				mRankListView.setOnScrollListener(null);
			} else {
				// isAllowload is false while a request is pending, so idle events during a load
				// are ignored.
				if (isAllowload) {
					loadMoreData();
				}
            }
        }
	}

	private void loadMoreData() {
		loadMoreView.setVisibility(View.VISIBLE);
		// After a failure, the footer is switched back from the failure text to the spinner and
		// loading text.
		if (isloadfail) {
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			mTvloadMore.setText(getStringId("anzhi_loading"));
		}
		// Cleared before starting the request so that a second idle event cannot start another
		// one.
		isAllowload = false;
		getData();

	}
}
