/*
 * Hosts the user's feedback threads in a WebView and lets them reply with text or attach a gallery
 * image. Page scripts call FeedbackInterface to open a thread, which stores its group id and
 * switches from the list layout to the reply layout; the back key and navigation back switch it
 * back. Text replies go to the page's reply function. A picked image is resized on a background
 * thread into a 640-wide and a 128-wide copy and posted through PostFile with an encrypted request
 * header, and uploadSuccess then refreshes the page. isUpPic blocks picking another image while an
 * upload runs.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.net.PostFile;
import com.priravan.usercenter.sdk.util.BitmapUtils;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseWebViewActivity implements
		View.OnClickListener, PostFile.UploadCallback {
	public static final String TAG = "MyFeedbackActivity";
	private static String URL_TOKEN = "mweb/feedbacklist";
	private ImageView mAddPicImg;
	private Button mSendMsgBtn;
	private EditText mInputTxt;
	private Button mFeedbackBtn;
	private String groupId;
	private boolean isUpPic = false;

	/**
	 * 524288 is 512 KiB and 16384 is 16 KiB, handed to BitmapUtils.getStream for the large and
	 * small copies; MOST_UPLOAD_PHOTO_SIZE is 4 MiB, the largest source file accepted.
	 */
	public static final float UPLOAD_PHOTO_SIZE = 524288.0F;
	public static final float UPLOAD_PHOTO_SIZE_MIN = 16384.0F;
	public static final float MOST_UPLOAD_PHOTO_SIZE = 1024 * 1024 * 4;
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	public void initIntent(Intent intent) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		my_feedback_ly.setVisibility(View.VISIBLE);
		mFeedbackBtn = (Button) findViewByName(my_feedback_ly, "feedback");
		mFeedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyFeedbackActivity.this,
						OnlineFeedbackActivity.class);
				intent.putExtra(OnlineFeedbackActivity.FROM_TAG, OnlineFeedbackActivity.FROM_NO_VIP);
				startActivity(intent);
			}
		});
		mAddPicImg = (ImageView) findViewByName(replyLay, "add_img");
		mSendMsgBtn = (Button) findViewByName(replyLay, "send_msg");
		mSendMsgBtn.setOnClickListener(this);
		mInputTxt = (EditText) findViewByName(replyLay, "input");
		mAddPicImg.setOnClickListener(this);
	}

	@Override
	public String getURL() {
		return URL_TOKEN;
	}

	@Override
	public String getRequestURL() {
		return RequestAddressUtil.getREQUEST_URL_RETROACTION();
	}

	@Override
	public String getInterfaceName() {
		return null;
	}

	@Override
	public JSONObject getMSG() {
		return null;
	}

	@Override
	public JSONObject getEXT() {
		return null;
	}

	@Override
	public JsCallJavaInterface getJsCallJavaInterface() {
		return new FeedbackInterface();
	}

	@Override
	public String getActionTitle() {
		return "我的反馈";
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	public class FeedbackInterface implements JsCallJavaInterface {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void startFeedbackActivity(String gid) {
			// Stored for getHeaderJson, so an image upload is tied to the last thread the page
			// opened.
			groupId = gid;
			// JavaScript interface methods run off the UI thread, so the view changes are posted.
			post(new Runnable() {
				public void run() {
					mTxtViewTitle.setText("反馈详情");
					replyLay.setVisibility(View.VISIBLE);
					my_feedback_ly.setVisibility(View.GONE);
				}
			});

		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void loadpicture(String url) {
			Intent intent = new Intent(MyFeedbackActivity.this,
					BigPtictureWebActivity.class);
			intent.putExtra("content_url", url);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void startOnlineFeedback() {
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void resLogin(String toast) {
			login(toast);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While isUpPic is set a toast replaces the picker; otherwise the gallery result comes
		// back as request 2 and goes straight to the upload branch.
		if (v == mAddPicImg) {
			if (isUpPic) {
				showToast(getString("azuc_pic_upload_reminder"), Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 2);
			}
		}
		if (v == mSendMsgBtn) {
			String inputStr = mInputTxt.getText().toString().trim();
			if (TextUtils.isEmpty(inputStr)) {
				showToast("输入不能为空!", Toast.LENGTH_SHORT);
			} else {
				// JSONObject.quote turns the text into a quoted, escaped string literal, so quotes
				// and newlines in the reply stay inside the argument.
				mWebView.loadUrl("javascript:reply(" + JSONObject.quote(inputStr) + ")");
				mInputTxt.setText("");
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 1 is passed on to the system crop action, whose 180 by 180 result
		// comes back as request 2.
		if (requestCode == 1) {
			if (data != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");// 设置剪裁
				intent.putExtra("aspectX", 1);// x方向上的比例
				intent.putExtra("aspectY", 1);// y方向上的比例
				intent.putExtra("outputX", 180);// 返回数据的时候的X大小
				intent.putExtra("outputY", 180);// 返回数据的Y大小
				intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
				startActivityForResult(intent, 2);
			}

		} else if (requestCode == 2) {
			if (data != null) {				
				Uri selectedImage = data.getData();
				// The DATA column holds the file path; a missing column or an empty cursor yields
				// null and nothing is uploaded.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				if (selectedImage != null && filePathColumn != null) {
					Cursor cursor =  getContentResolver().query(selectedImage,  
					                    filePathColumn, null, null, null);  				
					if (cursor == null) {
						return;
					}
					cursor.moveToFirst();  				
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);			
					String picturePath = columnIndex == -1 || cursor.getCount() == 0 ? null
							: cursor.getString(columnIndex);  				
					cursor.close();
					if (picturePath != null) {
						CommonTaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							// Set on the worker thread; the failure paths below clear it, and on
							// success it stays set until uploadSuccess clears it.
							isUpPic = true;
							Log.e("devtag", "picturePath:" + picturePath);
										boolean sizeOk = true;
										File file = new File(picturePath);
										if(file == null || file.length() > MOST_UPLOAD_PHOTO_SIZE){
											showToast("图片最大为4M，请重新选择", Toast.LENGTH_SHORT);
											Log.e("devtag", "file.length():" + file.length());
											sizeOk = false;
											isUpPic = false;
										}
										if (sizeOk) {
											showToast("开始上传图片", Toast.LENGTH_SHORT);
										}
										float standard = 640;
										float standard_min = 128;
										if (sizeOk) {
											BitmapFactory.Options options = new BitmapFactory.Options();
											// inJustDecodeBounds reads only the dimensions, so the
											// full-size bitmap is not decoded just to measure it.
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeFile(picturePath,
													options);

											int w = options.outWidth;
											int h = options.outHeight;
											// Example: a 1920 by 1080 image becomes 640 by 360
											// here, and the step below scales that to 128 by 72
											// for the small copy.
											if (w > standard) {
												h = (int) (standard * h / w);
												w = (int) standard;
											}
											Log.e("devtag", "w:" + w
													+ "----h:" + h);
											Bitmap photo = BitmapUtils
													.decodeSampledBitmapFromFile(
															picturePath, w, h);
											// Works from the already reduced size, so the small
											// copy keeps the same aspect ratio.
											if (w > standard_min) {
												h = (int) (standard_min * h / w);
												w = (int) standard_min;
											}
											ByteArrayOutputStream bos = BitmapUtils
													.getStream(photo,
															(int) (UPLOAD_PHOTO_SIZE));
											Bitmap photo_min = BitmapUtils
													.decodeSampledBitmapFromFile(
															picturePath, w, h);
											ByteArrayOutputStream bos_min = BitmapUtils
													.getStream(photo_min,
															(int) (UPLOAD_PHOTO_SIZE_MIN));
											if (photo != null) {
												photo.recycle();
											}
											if (bos != null && bos_min != null) {

												String json = getHeaderJson();

												Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
												Map<String, String> params = new HashMap<String, String>();
												// The header JSON is sent as reqJson, encrypted by
												// Des3Util with mCpInfo's secret; the two streams go
												// out as the header and header_min files.
												params.put("reqJson", Des3Util.encrypt(
														json, mCpInfo.getSecret()));
												params.put("phototype", "1");
												files.put("header", bos);
												files.put("header_min", bos_min);
												try {
													PostFile.setCallback(MyFeedbackActivity.this);

													// A null return clears isUpPic at once; otherwise
													// the flag waits for the uploadSuccess callback
													// registered just above.
													if (PostFile.post(params, files) == null) {
														isUpPic = false;
													}
													// PostFile keeps the result code and description in
													// static fields, so they are reset after the login
													// prompt and the next upload starts from zero.
													if (getresLogin(PostFile.codeSC)) {
														login(PostFile.codeDesc);
														PostFile.codeSC = 0;
														PostFile.codeDesc = "";													
													}

													bos.close();
													bos_min.close();
													files.clear();

												} catch (Exception e) {
													isUpPic = false;
													LogUtils.e("devtag", e);
												}
											} else {
												isUpPic = false;
											}

										}
							}
						});
					}

				}
			}
		}
	}
		
	/**
	 * Builds {"head":{appkey,version,sign,time},"body":{"msg":{sessiontoken,gid,time},"ext":{}}}
	 * with one time value used in both places; a JSONException is logged and whatever was built so
	 * far is returned.
	 */
	private String getHeaderJson() {
		// json数据
		JSONObject json = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("appkey", AnzhiUserCenter.getInstance()
					.getCPInfo().getAppKey());
			header.put("version", "1.0");
			header.put("sign", "");
			String time = createTime();
			header.put("time", time);
			json.put("head", header);

			JSONObject body = new JSONObject();
			JSONObject msg = new JSONObject();
			msg.put("sessiontoken", AnzhiUserCenter
					.getInstance().getSessionToken());
			msg.put("gid", groupId);
			msg.put("time", time);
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
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void onNaviBack() {
		// The same view swap as the back key in onKeyDown.
		super.onNaviBack();
		mTxtViewTitle.setText("我的反馈");
		replyLay.setVisibility(View.GONE);
		my_feedback_ly.setVisibility(View.VISIBLE);
	}

	@Override
	public void uploadSuccess() {
		// Posted to the UI thread because the WebView is driven from there; it clears isUpPic and
		// calls the page's refresh function.
		post(new Runnable() {

			@Override
			public void run() {
				isUpPic = false;
				mWebView.loadUrl("javascript:refresh()");
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the soft input state is visible, the key is reported as unhandled; otherwise
			// the reply view is swapped back for the list before the base class handles back.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
				// 软键盘正在弹起
				return false;
			} else {
				mTxtViewTitle.setText("我的反馈");
				replyLay.setVisibility(View.GONE);
				my_feedback_ly.setVisibility(View.VISIBLE);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(getIntent());
		postWebView();
		// After the reload, the WebView history is cleared 500 ms later, so back does not return
		// to pages from before the new intent.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.clearHistory();
			}
		}, 500);
	}
}
