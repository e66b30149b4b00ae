/*
 * Shows a centered nickname form without the custom title bar and sends the trimmed name to the
 * server. Submit hides the form behind a progress layout and runs UpdateUserInfoProtocol on
 * CommonTaskExecutor. On code 200 it updates the cached user info, shows the server message, opens
 * GameRankActivity and finishes. Otherwise it posts UPDATE_FAIL, so the handler restores the form,
 * and it shows the server message or a fixed fallback.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.protocol.UpdateUserInfoProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

/**
 * 个人用户设置昵称Activity
 */
public class SettingNicknameActivity extends BaseActivity {
	private LinearLayout mNicknameView;
	private LinearLayout mProgressLayout;
	private ImageView mIvDelete;
	private EditText mEtNickName;
	private Button mBtnSubmit;
	private ProgressBar mProgressBar;
	/**
	 * Sent from the worker thread so that the form is restored in onHandlerMessage.
	 */
	public static final int UPDATE_FAIL = 1;

	/*
	 * 布局初始化，设置默认View
	 * 
	 * @see com.priravan.usercenter.sdk.BaseActivity#createView()
	 */
	public View createView() {
		setActionVisibility(false); // 不显示自定制标题栏
		View rootView = View.inflate(this,
				getLayoutId("azuc_nickname_setting"), null);
		mNicknameView = (LinearLayout) findViewByName(rootView,
				"nickname_gone");
		mProgressLayout = (LinearLayout) findViewByName(rootView,
				"submit_progressBar_nickname");
		mProgressBar = (ProgressBar) findViewByName(rootView, "progressBar1");
		StyleUtil.setStyleProgressBar(mProgressBar, this);
		mIvDelete = (ImageView) findViewByName(rootView, "nickname_delete");
		mBtnSubmit = (Button) findViewByName(rootView, "btn_submit");
		StyleUtil.setStyle(mBtnSubmit, this);
		mEtNickName = (EditText) findViewByName(rootView, "et_nickname");
		mEtNickName.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Centers the content view both ways, at full width and only as tall as its content.
	 */
	public void setMainView(RelativeLayout container, View contentView) {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(contentView, rl);
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	public void onHandlerMessage(Message msg) {

		switch (msg.what) {
		case UPDATE_FAIL:
			mNicknameView.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks are matched by view id. The delete icon empties the field, while taps on the
		// field itself reach only super.onClick.
		if (v.getId() == mIvDelete.getId()) {
			mEtNickName.setText("");
		} else if (v.getId() == mBtnSubmit.getId()) {
			String nickName = mEtNickName.getText().toString().trim();
			// The text is trimmed first, so a name made only of whitespace is rejected here before
			// any request is sent.
			if (TextUtils.isEmpty(nickName)) {
				showToast(getString("anzhi_inputnickname"), Toast.LENGTH_SHORT);
			} else if (nickName.length() < 1) {
				showToast("昵称为1-16个字符", Toast.LENGTH_SHORT);
			} else {
				// The form is hidden before the request starts, and only UPDATE_FAIL brings it
				// back.
				mNicknameView.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.VISIBLE);
				updateNickName(nickName);
			}
		}
	}

	/**
	 * 发起修改昵称请求，修改昵称
	 * 
	 * @param nickName
	 */
	private void updateNickName(final String nickName) {
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol(
						SettingNicknameActivity.this, AnzhiUserCenter
								.getInstance().getCPInfo(), 0, nickName);
				// This is a blocking network call, which is why it runs inside the executor and
				// not directly in the click handler.
				final int result = protocol.request();
				if (result == 200) {

					// 更新UserInfo对象
					if (mUserInfo != null) {
						mUserInfo.setNickname(nickName);

					}
					showToast(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
					Intent intent = new Intent(SettingNicknameActivity.this,
							GameRankActivity.class);
					startActivity(intent);
					SettingNicknameActivity.this.finish();
				} else {
					// The handler message restores the form, and the toast uses the server
					// description when there is one.
					sendMessage(UPDATE_FAIL);
					if (TextUtils.isEmpty(protocol.getCodeDesc())) {
						showToast("昵称修改失败", Toast.LENGTH_SHORT);
					} else {
						showToast(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}
}
