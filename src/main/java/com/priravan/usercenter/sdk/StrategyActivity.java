/*
 * Shows a paged list of strategy articles fetched by GetStrategyProtocal. initData runs on
 * CommonTaskExecutor, reads startIndex and firstRequest, and reports through handler messages that
 * onHandlerMessage turns into list updates, an empty view or footer states. onScrollStateChanged
 * drives paging: when the list rests with its last row visible, it either removes the footer for
 * good or calls loadMoreData. Rows open NoticeDetailActivity with the item's URL.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.usercenter.market.protocol.JsonProtocol;
import com.priravan.usercenter.market.protocol.GetStrategyProtocal;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.item.StrategyInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StrategyActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView mStrategyLV;
	/**
	 * Backing list that the adapter reads directly, and each new page is passed to addOnUiThread
	 * together with it.
	 */
	private List<StrategyInfo> mStrategyList = new ArrayList<StrategyInfo>();
	private StrategyAdapter mAdapter;
	public static final int UPDATE_DATA = 1;
	/**
	 * 没有攻略数据
	 */
	public static final int NO_DATA_UPDATE = 2;

	/**
	 * 已加载一页，但没有新数据
	 */
	public static final int LOAD_DATA_NOCONTENT = 3;

	/**
	 * 加载数据失败
	 */
	public static final int LOAD_DATA_FAIL = 4;

	private static final String TAG = "StrategyActivity";

	private View noContentView;

	private View loadMoreView;
	/**
	 * 加载更多文本框
	 */
	private TextView mTvloadMore;

	/**
	 * Page size for every request after the first, which asks for twice this, 20.
	 */
	private static final int LISTSTEP = 10;

	/**
	 * 首次加载的条数
	 */
	private static final int LISTSIZE = LISTSTEP * 2;

	/**
	 * 数据起始值
	 */
	private int startIndex = 0;

	/**
	 * 第一次加载数据
	 */
	private boolean firstRequest = true;

	/**
	 * Blocks a second load while one is running. loadMoreData clears it before requesting, and a
	 * successful or failed result sets it again.
	 */
	private boolean isAllowload = false;

	/**
	 * 是否加载失败
	 */
	private boolean isloadfail = false;

	private ProgressBar loadMoreProgressBar;

	/**
	 * Count reported by the last response, which onScrollStateChanged compares with the page size
	 * to decide whether more data can exist.
	 */
	private static int dataSize;

	@Override
	public String getActionTitle() {
		return getString("anzhi_strategy_title");
	}

	/**
	 * The progress dialog stays up until NO_DATA_UPDATE or UPDATE_DATA dismisses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressDialogNoFullScreen();

		initData();
	}

	private void initData() {
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// The first call asks for 20 items from index 0, and later calls ask for 10 from
				// startIndex.
				GetStrategyProtocal protocol = new GetStrategyProtocal(
						StrategyActivity.this, startIndex,
						firstRequest ? LISTSIZE : LISTSTEP);
				final int result = protocol.request();
				dataSize = protocol.getCount();
				LogUtils.e(TAG, "dataSize:" + dataSize);
				
				if (JsonProtocol.CODE_OK == result) {
					addOnUiThread(mStrategyList, protocol.getData());
					isAllowload = true;
					// The offset advances only on success, for example 0 to 20 after the first
					// page and then 30 and 40, so a failed page is retried from the same index.
					startIndex = startIndex + (firstRequest ? LISTSIZE : LISTSTEP);
					StrategyActivity.this.sendMessage(UPDATE_DATA);

				} else if (JsonProtocol.CODE_NO_CONTENT == result) {
					// An empty first page shows the no-content view, while an empty later page
					// drops the footer.
					if (firstRequest) {
						StrategyActivity.this.sendMessage(NO_DATA_UPDATE);
					} else {
						StrategyActivity.this.sendMessage(LOAD_DATA_NOCONTENT);
						
					}
				} else {
					
					// Any other code is treated as no content on the first request and as a
					// retryable failure after that.
					if (firstRequest) {
						StrategyActivity.this.sendMessage(NO_DATA_UPDATE);
					} else {
						StrategyActivity.this.sendMessage(LOAD_DATA_FAIL);
					}
				}
				// This is cleared after every outcome, so even when the first request fails, later
				// calls use the 10-item size.
				firstRequest = false;
			}
		});
	}

	public View createView() {
		View v = View.inflate(this, getLayoutId("azuc_strategy_list"), null);
		mStrategyLV = (ListView) findViewByName(v, "strategy_list");
		loadMoreView = View.inflate(this, getLayoutId("azuc_loadmore"), null);
		mTvloadMore = (TextView) findViewByName(loadMoreView, "loadMoreButton");
		loadMoreProgressBar = (ProgressBar) findViewByName(loadMoreView,
				"progressBar");
		noContentView = findViewByName(v, "ll_nocontent");
		loadMoreView.setVisibility(View.GONE);
		// The footer is added as unselectable and stays GONE until loadMoreData shows it, and it
		// counts in the list's getCount.
		mStrategyLV.addFooterView(loadMoreView, null, false);
		mStrategyLV.setFooterDividersEnabled(false);
		mStrategyLV.setOnScrollListener(this);
		return v;
	}

	public void onHandlerMessage(Message msg) {
		switch (msg.what) {

		case NO_DATA_UPDATE:
			dismissProgress();
			noContentView.setVisibility(View.VISIBLE);
			mStrategyLV.setVisibility(View.GONE);
			break;

		case UPDATE_DATA:
			dismissProgress();
			// The adapter is created on the first successful page, and later pages only notify it
			// of the change.
			if (mAdapter == null) {
				mAdapter = new StrategyAdapter();
				mStrategyLV.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mStrategyLV.setOnItemClickListener(mAdapter);
			break;

		case LOAD_DATA_NOCONTENT:
			// There are no further pages, so the footer is removed and loading stays blocked.
			mStrategyLV.removeFooterView(loadMoreView);
			isAllowload = false;
			break;

		// isAllowload stays true so the next scroll to the bottom retries. isloadfail makes
		// loadMoreData reset the footer text.
		case LOAD_DATA_FAIL:
			loadMoreProgressBar.setVisibility(View.INVISIBLE);
			mTvloadMore.setText(getStringId("anzhi_load_fail"));
			isloadfail = true;
			isAllowload = true;
			break;

		}
	}

	public class StrategyAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mStrategyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStrategyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		StrategyInfo info;

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			StrategyHolder holder;

			// Rows are recycled, and a new view is inflated and tagged with a holder only when no
			// convertView is given.
			if (v == null) {
				v = View.inflate(StrategyActivity.this,
						getLayoutId("azuc_strategy_item"), null);
				holder = new StrategyHolder();
				holder.mTVTitle = (TextView) findViewByName(v, "title");
				holder.mTVContent = (WordBreakTextView) findViewByName(v, "content");
				holder.mTVViewNum = (TextView) findViewByName(v, "view_num");
				holder.mTVPubDate = (TextView) findViewByName(v, "pub_time");
				v.setTag(holder);
			} else {
				holder = (StrategyHolder) v.getTag();
			}

			info = mStrategyList.get(position);
			holder.mTVTitle.setText(info.getTitle());
			holder.mTVContent.setText(info.getContent());

			holder.mTVViewNum.setText("浏览：" + info.getBrowseNumber());
			holder.mTVPubDate.setText(info.getTime());
			return v;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			info = mStrategyList.get(position);
			Intent intent = new Intent(StrategyActivity.this,
					NoticeDetailActivity.class);
			intent.putExtra("content_url", info.getUrl());
			intent.putExtra("anzhi_title", "攻略详情");
			startActivity(intent);

		}

	}

	static class StrategyHolder {

		private TextView mTVTitle;
		/**
		 * 攻略内容
		 */
		private WordBreakTextView mTVContent;

		private TextView mTVViewNum;

		/**
		 * 发布时间
		 */
		private TextView mTVPubDate;

	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public void onNaviBack() {
		super.onNaviBack();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 最后一个可见项为列表最后一项且停止滚动时，表示已滑到底部
		int lastVisiblePostion = mStrategyLV.getLastVisiblePosition();
		// While the footer is attached it is included in this count, so position count - 1 is the
		// footer row.
		int dataCount = mStrategyLV.getCount();
		if (lastVisiblePostion == (dataCount - 1)
				&& scrollState == SCROLL_STATE_IDLE) {
			// Once the first request has completed, firstRequest is false and the bound is 10. A
			// response reporting 7 ends paging: the footer and this listener are removed.
			if (dataSize < (firstRequest ? LISTSIZE : LISTSTEP)) {
				mStrategyLV.removeFooterView(loadMoreView);
				LogUtils.e(TAG, "加载完毕");
				mStrategyLV.setOnScrollListener(null);
			} else {
				// While a load runs, or after the end was reached, this flag is false, so repeated
				// scroll stops do not start overlapping requests.
				if (isAllowload) {
					loadMoreData();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void loadMoreData() {
		loadMoreView.setVisibility(View.VISIBLE);
		// After a failure the footer still shows the fail text and a hidden spinner, so both are
		// reset to the loading state.
		if (isloadfail) {
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			mTvloadMore.setText(getStringId("anzhi_loading"));
		}
		isAllowload = false;
		initData();
	}
}
