/*
 * Shows a notice popup built from the shared NoticeContentInfo singleton: createView fills title,
 * summary and time from it, and onCreate reports a show event. Tapping the "more" button marks the
 * notice as read for the current app key. If the detail URL is not "1", it also opens
 * NoticeDetailActivity with a URL carrying the app key, session token and login name, reports an
 * open event and closes the popup.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.control.StatisticsAdManager;
import com.priravan.usercenter.sdk.db.UserNoticeTable;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.util.StyleUtil;

public class NoticeActivtiy extends BaseActivity {
	private ImageView mImageNcClose;
	private TextView  mTxtNctitle;
	private TextView  mTxtNcContent;
	private Button    mBtnNcMore;
	private TextView  mTxtNctime;
	
	private NoticeContentInfo mContentInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, since createView dereferences mContentInfo and would
		// fail on a null field.
		mContentInfo = NoticeContentInfo.getInstance();
		super.onCreate(savedInstanceState);
		String noticeID = mContentInfo.getNoticeID();
		// Statistics use only the part after the first underscore: "7_1024" becomes "1024",
		// "a_b_c" becomes "b_c", and an id without an underscore is sent unchanged.
		if(noticeID.indexOf("_") != -1){
			noticeID = noticeID.substring(noticeID.indexOf("_")+1);
		}
		StatisticsAdManager.getInstance().uploading(this, noticeID,
				StatisticsAdManager.NOTICE_SHOW);
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public String getActionTitle() {
		return null;
	}
	@Override
	public int getBackGroundColor() {
		return 0;
	}
    @Override
    public void onClick(View v) {
        super.onClick(v);
		if (v.getId() == mImageNcClose.getId()) {
			finish();
		} else if (v.getId() == mBtnNcMore.getId()) {
			// Disabled before the work below so a second tap cannot save or launch twice. When the
			// detail URL is "1" the notice is still saved as read, but no page opens and the popup
			// stays.
			mBtnNcMore.setClickable(false);
			// The read record keeps the full notice id and its version, unlike the statistics
			// calls, which strip the prefix.
			UserNoticeTable.getInstance(this).saveReadNoticeId(mCpInfo.getAppKey(), mContentInfo.getNoticeID(), mContentInfo.getNoticeVersion());
			if (!"1".equals(mContentInfo.getDetailUtrl())) {
				Intent intent = new Intent(this, NoticeDetailActivity.class);
				// The detail URL must already contain a query string, because parameters are
				// appended with "&". The session token is Uri-encoded twice, so a "%" from the
				// first pass becomes "%25".
				intent.putExtra("content_url", mContentInfo.getDetailUtrl()
						+ "&appkey=" + mCpInfo.getAppKey() + "&sid="
						+ Uri.encode(Uri.encode(AnzhiUserCenter.getInstance().getSessionToken()))
						+ "&account=" + mUserInfo.getLoginName());
				startActivity(intent);
				String noticeID = mContentInfo.getNoticeID();
				if(noticeID.indexOf("_") != -1){
					noticeID = noticeID.substring(noticeID.indexOf("_")+1);
				}
				StatisticsAdManager.getInstance().uploading(this, noticeID,
						StatisticsAdManager.NOTICE_OPEN);
				finish();
			}
		}
	}
	@Override
	public View createView() {
		setActionVisibility(false);
		View view = View.inflate(this,
				getLayoutId("azuc_notice"), null);
		
		mImageNcClose = (ImageView) findViewByName(view, "anzhi_close");
		mImageNcClose.setOnClickListener(this);
		
		mTxtNctitle = (TextView) findViewByName(view, "notice_title");
		mTxtNctitle.setText(mContentInfo.getTitle());
		
		mTxtNcContent = (TextView) findViewByName(view, "notice_content");
		mTxtNcContent.setText(mContentInfo.getSummary());
		
		mTxtNctime = (TextView) findViewByName(view, "notice_time");
		mTxtNctime.setText(mContentInfo.getTime());
		
		mBtnNcMore = (Button) findViewByName(view, "notice_more");
		StyleUtil.setStyle(mBtnNcMore,this);
		mBtnNcMore.setOnClickListener(this);
		return view;
	}
}
