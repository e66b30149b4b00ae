/*
 * Lets the user edit a QQ value, prefilled from the incoming "QQ" extra, and hands it back to the
 * caller under EXTRA_QQ with result code 300. Pressing OK normally returns at once. When getVip()
 * is exactly 1 and the field is empty, a dialog is shown first: its confirm button returns the
 * same result, and cancel only closes it. The dialog and its view are built on first use and
 * reused on later presses.
 */
package com.priravan.usercenter.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.sdk.util.StyleUtil;

/**
 * 修改QQ界面
 */
public class UpdateQQActivity extends BaseActivity {
	
	/**
	 * Key under which the edited text is returned; the incoming value is read from a different
	 * key, "QQ".
	 */
	public static final String EXTRA_QQ = "EXTRA_QQ";
	
	private Dialog downDialog;
	private View downDialogView;
	
	private EditText mEditQQ;
	
	private Button mBtnOk;
	
	@Override
	public String getActionTitle() {
		return getString("anzhi_title_qq");
	}

	@Override
	public View createView() {
		View v = View.inflate(this, getLayoutId("azuc_update_qq"), null);
		mEditQQ = (EditText) findViewByName(v, "edit_qq");
		mBtnOk = (Button) findViewByName(v, "btn_ok");
		StyleUtil.setStyle(mBtnOk, UpdateQQActivity.this);
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a VIP value of exactly 1 with an empty field goes through the dialog; for
				// example, a VIP value of 2 with empty text returns the empty string directly.
				if(mUserInfo.getVip()==1&&TextUtils.isEmpty(mEditQQ.getText())){
					showDownloadDialog();
				}else{
				Intent intent = new Intent(UpdateQQActivity.this, UserDetailActivity.class);
				intent.putExtra(EXTRA_QQ, mEditQQ.getText().toString());
				setResult(300, intent);
				finish();
				}
			}
		});
		
		// Prefill is skipped when the extra is absent, leaving the field as the layout defines it.
		Intent in=getIntent();
		if(in.getStringExtra("QQ")!=null){
			mEditQQ.setText(in.getStringExtra("QQ"));
		}
		return v;
	}

	public void showDownloadDialog() {
		if (downDialogView == null)
			initDownDialogView();
		if (downDialog == null)
			downDialog = new Dialog(UpdateQQActivity.this, getStyle("Theme_dialog"));
		downDialog.getWindow().setBackgroundDrawableResource(getDrawableId("nothing"));
		//view已有父控件时不再重复setContentView
	    if(downDialogView.getParent()==null){
			downDialog.setContentView(downDialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		downDialog.show();
	}
	
	private void initDownDialogView() {
		downDialogView = View.inflate(UpdateQQActivity.this, getLayoutId("azuc_download_dialog"), null);
		TextView tvTitle = (TextView) findViewByName(downDialogView, "dialog_title");
		tvTitle.setText(getString("dialog_title"));
		TextView descTv = (TextView) findViewByName(downDialogView, "tv_desc");
		descTv.setText(getString("azuc_del_qq_message"));
		Button cancelBtn = (Button) findViewByName(downDialogView, "btn_cancel");
		Button sureBtn = (Button) findViewByName(downDialogView, "btn_confirm");
		
		sureBtn.setText(getString("confirm"));
		cancelBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_gray"));
		findViewByName(downDialogView, "btn_cancel").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		findViewByName(downDialogView, "btn_confirm").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(UpdateQQActivity.this, UserDetailActivity.class);
				intent.putExtra(EXTRA_QQ, mEditQQ.getText().toString());
				setResult(300, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onHandlerMessage(Message msg) {
		
	}

}
