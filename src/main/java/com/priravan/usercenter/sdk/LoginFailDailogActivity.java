/*
 * Shows a dialog-style screen after a failed login, with a close icon, an acknowledge button and a
 * customer-service link. createView inflates the layout by resource name and registers this
 * activity as the click listener for all three views. onClick closes the screen for the button or
 * icon. For the service link it sets FeedbackWebViewActivity.fromTag to 2 and opens the feedback
 * web view.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.sdk.util.StyleUtil;

public class LoginFailDailogActivity extends BaseActivity {

	private TextView tv_to_service;
	private Button btn_Iknow;
	private ImageView iv_close;
	@Override
	public View createView() {
		setActionVisibility(false);
		View contentView = View.inflate(this, getLayoutId("azuc_loginfail_dialog"), null);
		tv_to_service = (TextView) findViewByName(contentView, "tv_service");
		btn_Iknow = (Button) findViewByName(contentView, "btn_i_know");
		StyleUtil.setStyle(btn_Iknow, this);
		iv_close = (ImageView) findViewByName(contentView, "iv_close");
		iv_close.setOnClickListener(this);
		tv_to_service.setOnClickListener(this);
		btn_Iknow.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	public void setMainView(RelativeLayout main_layout,View main_view){
		// Full width and content height, centred in the parent, so the view sits in the middle
		// like a dialog instead of filling the screen.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		main_layout.addView(main_view, rl);
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	@Override
	public int getBackGroundColor() {
		return 16777215;
	}

	@Override
	public String getActionTitle() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks are matched by comparing view IDs with the views found in createView.
		if(v.getId() == btn_Iknow.getId()||v.getId() == iv_close.getId()){
			finish();
		}else if(v.getId() == tv_to_service.getId()){
			Intent intent = new Intent(this, FeedbackWebViewActivity.class);
			// The static tag is set before the start so it is in place when the feedback screen
			// runs; this screen is not finished and stays underneath.
			FeedbackWebViewActivity.fromTag = 2;
			startActivity(intent);
		}
	}

}
