/*
 * Shows the standalone user-centre screen: nickname, round avatar, account-safety level and
 * version, with rows leading to detail, account-safety and password screens. Each resume shows the
 * cached avatar at once, then refreshes user info on a worker thread and posts result codes back
 * to onHandlerMessage, which updates the views on the handler side. Tapping the avatar starts a
 * chain of activity results: a camera shot (request 3) or a gallery pick (request 1) goes to a
 * square crop (request 2). The cropped bitmap is then shown, cached, shrunk toward a size limit
 * and uploaded on a worker thread. Logout asks for confirmation in a custom dialog first.
 */
package com.priravan.usercenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.net.PostFile;
import com.priravan.usercenter.sdk.protocol.RefreshUserInfoProtocol;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterStandaloneActivity extends BaseActivity implements
		OnClickListener {

	public static final String TAG = "UserCenterStandaloneActivity";

	private LinearLayout mBtnBack, ll_user_info, ll_account_saft, ll_change_pwd;
	private TextView mTxtNick, tv_SafeLevel;
	private ImageView mImgHeader;
	private Button mBtnLogout;
	private TextView mVersion;
	private View mRootView;

	public LinearLayout mBackGame;

	public static final int CODE_REFRESH_SUCCESS = 1;
	public static final int CODE_REFRESH_HEAD = 2;

	/**
	 * Byte limit for the uploaded avatar: 50 * 1024 = 51200 bytes, compared against the encoded
	 * stream length in onActivityResult.
	 */
	public static final float HEAD_ICON_SIZE = 50.0f * 1024.0f;

	/**
	 * Lets the avatar be downloaded at most once per activity instance, and only after a refresh
	 * returns HTTP 200. It is read and cleared on the worker thread in getData, so failed
	 * refreshes leave it set and the next resume retries.
	 */
	private boolean refreshHeader = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionVisibility(false);
	}

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_user_center");
	}

	@Override
	public View createView() {
		// Layout and view ids are looked up by resource name rather than R constants, so each name
		// here must exist in the host package's resources.
		mRootView = View.inflate(this,
				getLayoutId("azuc_ucenter_main_standalone"), null);

		mBackGame = (LinearLayout) findViewByName(mRootView, "ib_back_game");
		mBtnBack = (LinearLayout) findViewByName(mRootView, "btn_back");
		mBackGame.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		mImgHeader = (ImageView) findViewByName(mRootView, "user_header");
		mImgHeader.setOnClickListener(this);

		mTxtNick = (TextView) findViewByName(mRootView, "user_nick");
		// mUserInfo is not null-checked here, unlike onResume and onHandlerMessage, so it must
		// already be set when the view is built.
		mTxtNick.setText(mUserInfo.getUserName());

		ll_user_info = (LinearLayout) findViewByName(mRootView,
				"ll_person_info");

		ll_user_info.setOnClickListener(this);

		ll_account_saft = (LinearLayout) findViewByName(mRootView,
				"ll_account_saft");
		tv_SafeLevel = (TextView) findViewByName(mRootView, "saft_levels");
		ll_account_saft.setOnClickListener(this);

		ll_change_pwd = (LinearLayout) findViewByName(mRootView,
				"ll_change_pwd");
		ll_change_pwd.setOnClickListener(this);

		mBtnLogout = (Button) findViewByName(mRootView, "logout");
		mBtnLogout.setOnClickListener(this);

		mVersion = (TextView) findViewByName(mRootView, "version");
		mVersion.setText("当前版本：V" + SysUtils.getVersion() + "(单机版)");
		return mRootView;
	}

	@Override
	protected boolean isService() {
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUserInfo != null) {
			// Updates the safety label from the current user info before the background refresh,
			// so returning from the account-safety screen shows changes at once.
			setSafeLevel(mUserInfo);
		}
		getData();
	}

	private void getData() {
		// Shows the in-memory avatar straight away so the header is not blank while the network
		// refresh runs.
		Bitmap bmp = AnzhiUserCenter.getInstance().getUserInfo()
				.getImageHeader();
		if (bmp != null) {
			mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
		}

		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				RefreshUserInfoProtocol protocol = new RefreshUserInfoProtocol(
						UserCenterStandaloneActivity.this, AnzhiUserCenter
								.getInstance().getCPInfo());
				int code = protocol.request();
				// Any code other than HTTP 200 is dropped silently, leaving the screen with the
				// values it already shows.
				if (HttpsURLConnection.HTTP_OK == code) {
					// 请求成功
					sendMessage(CODE_REFRESH_SUCCESS);

					if (refreshHeader) {
						Bitmap bmp = HttpEngine.getInstance(
								UserCenterStandaloneActivity.this)
								.downloadImage(mUserInfo.getImage());
						if (null != bmp) {
							// The bitmap travels in the message object; onHandlerMessage casts
							// msg.obj back to Bitmap and rounds it.
							sendMessage(CODE_REFRESH_HEAD, bmp);
						}
						refreshHeader = false;
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are matched by id, so each clickable view used here needs a distinct id in the
		// layout.
		if (v.getId() == ll_user_info.getId()) {

			Intent intent = new Intent(this, UserDetailActivity.class);
			startActivity(intent);

		} else if (v.getId() == ll_account_saft.getId()) {

			Intent intent = new Intent(this, AccountSafeActivity.class);
			startActivity(intent);

		} else if (v.getId() == ll_change_pwd.getId()) {

			Intent intent = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent);

		} else if (v.getId() == mBackGame.getId()) {
			// The game button finishes every activity in the stack via finishAll, while the back
			// button only steps back through onNaviBack.
			finishAll();
		} else if (v.getId() == mBtnBack.getId()) {
			onNaviBack();
		} else if (v.getId() == mImgHeader.getId()) {
			createCameraDialog();
		} else if (v.getId() == mBtnLogout.getId()) {

			View view = LayoutInflater.from(this).inflate(
					getLayoutId("azuc_download_dialog"), null);

			final Dialog dialog = new Dialog(this,
					getStyle("Theme_dialog"));

			dialog.getWindow().setContentView(view);

			// The dialog takes 90% of the shorter screen side, e.g. a 1080x1920 display gives 1080
			// * 0.9 = 972 pixels, so it keeps the same width in either orientation.
			int width = (int) (getPortScreenWidth() * 0.9);
			dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

			((TextView) findViewByName(view, "dialog_title"))
					.setText(getString("anzhi_user_change_account_title"));

			((TextView) findViewByName(view, "tv_desc"))
					.setText(getString("anzhi_user_change_account_msg"));

			findViewByName(view, "btn_cancel").setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			Button btnOK = (Button) findViewByName(view, "btn_confirm");
			btnOK.setText(getString("anzhi_ok"));
			btnOK.setBackgroundResource(getDrawableId("anzhi_button_bg_orange_b_nopading"));
			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The static teardown runs before the logout call, which receives this
					// activity as its context.
					UserCenterStandaloneActivity.logoutfinishAll();
					AnzhiUserCenter.getInstance().logout(UserCenterStandaloneActivity.this);
				}
			});

			dialog.show();
		}
	}

	/**
	 * 以下为拍照相关代码
	 */
	private void createCameraDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);

		build.setTitle(getStringId("anzhi_header_dialog_title_head"));

		build.setNeutralButton(getString("anzhi_open_camera"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to the shared cache file; request 3
						// later crops that same file, so both calls must resolve to the same path.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(getHeaderBmpFile()));
						startActivityForResult(intent, 3);
					}
				});

		build.setNegativeButton(getString("anzhi_open_pic"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// Request 1 returns the picked image's URI in data, which onActivityResult
						// passes on to the crop step.
						startActivityForResult(intent, 1);
					}
				});

		build.show();
	}

	private File getHeaderBmpFile() {
		File file = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File("");
		} else {
			File folder = new File(Environment.getExternalStorageDirectory(),
					"ucenter_cache");
			// mkdir is used, not mkdirs, so only the last folder is created; its result is ignored
			// and an existing folder is fine.
			folder.mkdir();
			file = new File(folder, "ucenter_head.jpg");
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is a gallery pick, 2 is a crop result, 3 is a camera capture. Requests
		// 1 and 3 both lead into request 2.
		if (requestCode == 1) {
			// A cancelled pick usually returns null data, which ends the chain here without
			// cropping.
			if (data != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 180 );
				intent.putExtra("outputY", 180 );
				// return-data asks the crop activity to return the 180x180 bitmap in the result
				// extras under "data", which request 2 reads.
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}
		} else if (requestCode == 2) {// 压缩头像
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The round version is for display and the in-memory cache only; the upload
					// uses the original square photo.
					final Bitmap photo = extras.getParcelable("data");
					final Bitmap bitmap = FormDataManager.toRoundBitmap(photo);
					mImgHeader.setImageBitmap(bitmap);
					AnzhiUserCenter.getInstance().getUserInfo()
							.setImageHeader(bitmap);

					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// A lossless PNG is tried first. If it is within 51200 bytes, those PNG bytes
					// are what gets uploaded.
					photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
					int byteLen = bos.size();
					LogUtils.e(TAG, "bitmap size normal:" + byteLen);

					if (byteLen > HEAD_ICON_SIZE) {
						int quality = 100;
						// Re-encodes as JPEG with quality falling 90, 80, 70 and so on. For
						// example, an 80000-byte PNG is re-encoded at 90, then at 80, until the
						// output fits; quality is clamped at 0.
						while (byteLen > HEAD_ICON_SIZE) {
							quality -= 10;
							if (quality < 0)
								quality = 0;
							// reset clears the stream before each attempt, so bos only ever holds
							// the latest encoding.
							bos.reset();
							photo.compress(Bitmap.CompressFormat.JPEG, quality,
									bos);
							LogUtils.e(TAG, "bitmap size compress:"
									+ bos.toByteArray().length + ","
									+ HEAD_ICON_SIZE);
							byteLen = bos.toByteArray().length;
						}
					}

					// The upload runs off the main thread and captures bos, so it sends whatever
					// encoding the loop above left.
					CommonTaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							String json = getHeaderJson();
							Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
							Map<String, String> params = new HashMap<String, String>();
							// The request JSON is encrypted with the CP secret and sent as the
							// reqJson form field.
							params.put(
									"reqJson",
									Des3Util.encrypt(json,
											AnzhiUserCenter.getInstance()
													.getCPInfo().getSecret()));
							params.put("phototype", "0");
							files.put("header", bos);
							// The same byte stream is attached under both part names, header and
							// headersrc.
							files.put("headersrc", bos);
							try {
								// Upload failures are only logged; the avatar shown locally and
								// the cached copy stay as already set.
								PostFile.post(params, files);
							} catch (Exception e) {
								LogUtils.e("", e);
							}
						}
					});
				}
			}
		} else if (requestCode == 3) {// 从相机进行截图
			// Only request 3 checks resultCode, because the camera returns its output through the
			// file rather than through data.
			if (resultCode == Activity.RESULT_OK) {
				Log.e("xugh", "resultCode:" + resultCode);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(getHeaderBmpFile()),
						"image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 180);
				intent.putExtra("outputY", 180);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Builds the upload request as a head holding appkey, version, an empty sign and time, and a
	 * body whose msg holds the session token and the same time string. Any JSONException is
	 * logged, and the object built so far is still returned.
	 */
	private String getHeaderJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("appkey", AnzhiUserCenter.getInstance().getCPInfo()
					.getAppKey());
			header.put("version", "1.0");
			header.put("sign", "");

			// One timestamp is created and reused, so head.time and msg.time always match.
			String timeStr = createTime();
			header.put("time", timeStr);
			json.put("head", header);

			JSONObject body = new JSONObject();

			JSONObject msg = new JSONObject();
			msg.put("sessiontoken", AnzhiUserCenter.getInstance()
					.getSessionToken());
			msg.put("time", timeStr);

			body.put("msg", msg);
			JSONObject ext = new JSONObject();
			body.put("ext", ext);
			json.put("body", body);

		} catch (JSONException e) {
			LogUtils.e("", e);
		}

		return json.toString();
	}

	private String createTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		return time;
	}

	@SuppressWarnings("deprecation")
	public int getPortScreenWidth() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Returns the shorter side of the display, which is the portrait width whatever the
		// current orientation.
		int w = width > height ? height : width;
		return w;
	}

	/**
	 * 以上为拍照相关代码
	 */

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case CODE_REFRESH_SUCCESS:
			// The refresh result is applied only when user info exists, matching the null check in
			// onResume.
			if (mUserInfo != null)
				refreshUi();
			break;

		case CODE_REFRESH_HEAD:
			mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap((Bitmap) msg.obj));
			break;
		default:
			break;
		}
	}

	private void refreshUi() {
		mTxtNick.setText(mUserInfo.getUserName());
		// Any non-zero login type hides the password and account-safety rows. Nothing here makes
		// them visible again.
		if (mUserInfo.getLoginTpye() != 0) {
			ll_change_pwd.setVisibility(View.GONE);
			ll_account_saft.setVisibility(View.GONE);
		}

		setSafeLevel(mUserInfo);
	}

	private void setSafeLevel(UserInfo userInfo) {
		// Neither phone nor email shows the red high-risk label, both show the safe label, and
		// exactly one shows the red risky label.
		if (TextUtils.isEmpty(userInfo.getTel())
				&& TextUtils.isEmpty(userInfo.getEmail())) {
			tv_SafeLevel.setTextColor(Color.RED);
			tv_SafeLevel.setText("高风险");
		} else if (!TextUtils.isEmpty(userInfo.getTel())
				&& !TextUtils.isEmpty(userInfo.getEmail())) {
			// ORing in 0xff000000 gives the colour a fully opaque alpha byte, because setTextColor
			// takes an ARGB int.
			tv_SafeLevel.setTextColor(0xff000000 | 0x0011a30a);
			tv_SafeLevel.setText("安全");
		} else {
			tv_SafeLevel.setTextColor(Color.RED);
			tv_SafeLevel.setText("有风险");
		}
	}
}
