/*
 * Shows one text banner for a notice at the top of an activity, laid over its window through the
 * activity's WindowManager. addtext must run first: it keeps the activity, inflates the banner
 * hidden and adds it to the window. getTextContent then fetches the notice on a background
 * executor and posts TEXT_SHOW, whose handler fills in the text and link and makes the bar
 * visible. Tapping the text opens the detail page and tapping the image hides the bar; either tap
 * records the notice id and version as read. One shared instance holds all of this state.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.PixelFormat;

import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.market.utils.SystemUtils;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.StatisticsAdManager;
import com.priravan.usercenter.sdk.db.UserNoticeTable;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.protocol.NoticeContentProtocol;

public class TextLink implements View.OnClickListener{
	
	private LinearLayout mRelativeLayout;
	private WindowManager.LayoutParams mTextlinkParams;
	private WindowManager mWindowManager;
	private ImageView mImageView;
	private TextView mTextView;
	private String url;
	private NoticeContentInfo textLinkInfo;
	private String textID,textVersion,textContent;
	private Activity activity;
	
	protected static final String TAG = "Textlink";
	private static TextLink mLink;
	
	private final int TEXT_SHOW = 1;
	private final int TEXT_DIS = 2;
	
	/**
	 * Messages run on the Looper of the thread that built this instance, so the worker in
	 * getTextContent never touches views itself. Both cases do nothing until addtext has set the
	 * layout and the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TEXT_SHOW:
				if(mRelativeLayout!=null&&activity!=null){
					setUrl(textLinkInfo.getDetailUtrl());
					mRelativeLayout.setVisibility(View.VISIBLE);
					mTextView.setText(textLinkInfo.getSummary());
					String value="";
					// The statistics id is everything after the first underscore of textID, so
					// "notice_42" gives "42"; with no underscore an empty string is sent.
					if(textID.indexOf("_")!=-1){
						value = textID.substring(textID.indexOf("_")+1);
					}
					StatisticsAdManager.getInstance().uploading(activity, value, StatisticsAdManager.TLINK_SHOW);
				}
				break;
			case TEXT_DIS:
				if(mRelativeLayout!=null&&activity!=null){
					mRelativeLayout.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};
	
	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getTextID() {
		return textID;
	}

	public void setTextID(String textID) {
		this.textID = textID;
	}

	public String getTextVersion() {
		return textVersion;
	}

	public void setTextVersion(String textVersion) {
		this.textVersion = textVersion;
	}

	/**
	 * The instance is created on the first call, and that is when the handler field is built,
	 * which binds it to the calling thread's Looper.
	 */
	public static TextLink getInstance(){//单利的形式
		if (mLink==null) {//如果mLink尚未存在,创建一个
			mLink = new TextLink();
		}
		return mLink;
	}
	
	@SuppressLint("InlinedApi")
	public void addtext(Activity activity){
		
		// showTextlink and getTextContent both need the views and the activity reference set here.
		this.activity=activity;
		mTextlinkParams = new WindowManager.LayoutParams();
		mWindowManager = activity.getWindowManager();
		// LAST_APPLICATION_WINDOW is the highest application window type, so the bar is layered
		// above the activity's ordinary windows.
		mTextlinkParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		// MIUI needs the bar shifted below its status bar
		if (TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.miui.ui.version.code"))) {
			mTextlinkParams.y = 0;
		}else{
			// At density 2.0 this 21 dp offset becomes 42 px.
			mTextlinkParams.y = convertDIP2PX(21);
		}
		
		mTextlinkParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE leaves key input with the activity under the bar.
		mTextlinkParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mTextlinkParams.gravity = Gravity.TOP | Gravity.LEFT;
		mTextlinkParams.x = 0;
        
        mTextlinkParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mTextlinkParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = activity.getLayoutInflater();
		mRelativeLayout = (LinearLayout) inflater.inflate(getLayoutId("azuc_textlink"), null);
		// The bar starts hidden and stays hidden until a notice has been fetched.
		mRelativeLayout.setVisibility(View.GONE);
		
		
		mWindowManager.addView(mRelativeLayout, mTextlinkParams);
		// Views are looked up by resource name at runtime, so the layout must declare these ids
		// for the listener calls below to have views to work on.
		mTextView = (TextView) findViewByName(mRelativeLayout,"anzhi_textlink_text");
		mImageView = (ImageView) findViewByName(mRelativeLayout,"anzhi_close_textlink");
		mTextView.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		// The hide message is queued after any TEXT_SHOW that is already pending, so it runs last.
		disTextLink();
		
			
		
	}
	
	
	public void disTextLink(){
		sendMessage(TEXT_DIS);
	}
	
	public void showTextlink(){
		handler.sendEmptyMessage(TEXT_SHOW);
	}
	
	public void getTextContent(String id){
		// The request is skipped if addtext has not run. Only a CODE_OK response stores
		// textLinkInfo and shows the bar; any other result leaves the bar as it was.
		if(activity!=null){
			final NoticeContentProtocol protocol = new NoticeContentProtocol(
					activity, AnzhiUserCenter.getInstance().getCPInfo(), id,1);
			CommonTaskExecutor.execute(new Runnable() {				
				@Override
				public void run() {
						if (protocol.request() == JsonProtocol.CODE_OK) {
							textLinkInfo = (NoticeContentInfo) protocol.getData();
							sendMessage(TEXT_SHOW);
						}
					}
				});
		}
		
	}
	
	private ViewGroup getMyRootView() {  
        return ((ViewGroup) this.activity.getWindow().getDecorView()  
                .findViewById(android.R.id.content));  
    }  	
	
	 private void sendMessage(int what) {
			handler.sendEmptyMessage(what);

		}
	 
	 @Override
	public void onClick(View v) {
		 if(v.getId()==mTextView.getId()){
			 Intent intent = new Intent(activity,
						NoticeDetailActivity.class);
				// The session token is percent-encoded twice, so a space in it reaches the sid
				// parameter as "%2520".
				intent.putExtra("content_url",
						url + "&appkey=" + AnzhiUserCenter.getInstance().getCPInfo().getAppKey()
								+ "&sid=" + Uri.encode(Uri.encode(AnzhiUserCenter.getInstance().getSessionToken())));
				activity.startActivity(intent);
				mRelativeLayout.setVisibility(View.GONE);
				String value="";
				if(textID.indexOf("_")!=-1){
					value = textID.substring(textID.indexOf("_")+1);
				}
				StatisticsAdManager.getInstance().uploading(activity, value, StatisticsAdManager.TLINK_OPEN);
		 }else if(v.getId()==mImageView.getId()){
			 mRelativeLayout.setVisibility(View.GONE);
		 }
		 
		 // This runs for both the text and the close image, so closing the bar without opening it
		 // still marks this id and version as read.
		 UserNoticeTable.getInstance(activity).saveReadNoticeId(AnzhiUserCenter.getInstance().getCPInfo().getAppKey(),textID,textVersion);
		}


	protected View findViewByName(View v, String name) {
		return v.findViewById(getResourceId("id", name));
	}
	
	protected int getResourceId(String defType, String name) {
		// getIdentifier returns 0 when the activity's package has no resource with that name and
		// type.
		return activity.getResources().getIdentifier(name, defType,
				activity.getPackageName());
	}
	protected int getLayoutId(String name) {
		return getResourceId("layout", name);
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}
	
	public int convertDIP2PX( int dip) {  
        float density = activity.getResources().getDisplayMetrics().density;  
          
        // Half a unit is added, or subtracted for negative input, before truncation, which rounds
        // to the nearest pixel away from zero: 21 dp at density 1.5 is 31.5 + 0.5 = 32 px, and -3
        // dp is -4.5 - 0.5 = -5 px.
        return (int) ((dip) * density + (dip < 0 ? -0.5f : 0.5f));  
           
     } 

}
