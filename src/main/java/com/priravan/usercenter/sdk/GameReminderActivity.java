/*
 * Shows a reminder dialog on a transparent background with the action bar hidden; tapping either
 * the close icon or the confirm button finishes the activity.
 */
package com.priravan.usercenter.sdk;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.graphics.Color;

import com.priravan.usercenter.sdk.util.StyleUtil;

public class GameReminderActivity extends BaseActivity {
	private ImageView mIvClose;
	private Button mBtnConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createView() {
		// The action bar is hidden before the dialog layout is inflated and returned.
		setActionVisibility(false);
		View root=View.inflate(this, getLayoutId("azuc_reminder_dialog"), null);
		mIvClose=(ImageView) findViewByName(root, "anzhi_close");
		mBtnConfirm=(Button) findViewByName(root, "confirm");
		StyleUtil.setStyle(mBtnConfirm, this);
		mIvClose.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		return root;
	}

	@Override
	public String getActionTitle() {
		
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	@Override
	public int getBackGroundColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then either of the two views ends this screen.
		super.onClick(v);
		if(v.getId()==mIvClose.getId()){
		finish();
		}else if(v.getId()==mBtnConfirm.getId()){
			finish();
		}
	}

}
