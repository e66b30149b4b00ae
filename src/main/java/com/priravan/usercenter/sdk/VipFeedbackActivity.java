/*
 * Runs a web-based VIP customer-service page inside the base web-view activity and connects it to
 * native controls. The page calls the JavaScript bridge to switch between the reply panel and the
 * feedback list, supply the group id, ask for re-login or reload itself. Typed text goes back to
 * the page through a javascript:reply call. A picked gallery image is scaled on a worker thread
 * into a full image and a thumbnail, and posted through PostFile with an encrypted header built by
 * getHeaderJson. uploadSuccess clears the upload flag and refreshes the page. groupId, isUpPic and
 * feedbackListShown are shared between bridge calls, the upload worker and back-key handling.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

public class VipFeedbackActivity extends BaseWebViewActivity implements PostFile.UploadCallback{
	/**
	 * Path token returned by getURL.
	 */
	private static final String URL_TOKEN = "mweb/vipservice";
	
	private Button mSendMsgBtn;
	private EditText mInputTxt;
	private ImageView mAddPicImg;
	/**
	 * 上传图片
	 */
	public static final float MOST_UPLOAD_PHOTO_SIZE = 4 * 1024 * 1024;
	/**
	 * Byte limits passed to BitmapUtils.getStream: 512 KB for the full image and 16 KB for the
	 * thumbnail; the 4 MB constant above rejects oversized source files.
	 */
	public static final float UPLOAD_PHOTO_SIZE = 512 * 1024;
	public static final float UPLOAD_PHOTO_SIZE_MIN = 16 * 1024;
	public static final String TAG = "VipFeedbackActivity";
	private Button mFeedbackBtn;
	/**
	 * Set when an upload worker starts and cleared on each failure path and in uploadSuccess;
	 * while it is true, onClick refuses another pick.
	 */
	private boolean isUpPic = false;
	/**
	 * Request codes: PICK_FROM_FILE results go to a crop step that reports back as
	 * PICK_FROM_FILE_NEW; the gallery pick in onClick uses PICK_FROM_FILE_NEW directly.
	 */
	private static final int PICK_FROM_FILE = 1;
	private static final int PICK_FROM_FILE_NEW = 2;
    
	/**
	 * Supplied by the page through startFeedbackActivity and sent as gid in the upload header, so
	 * it must be set before an upload for the image to join that conversation.
	 */
	private String groupId;
	/**
	 * Once the page has shown the feedback list, back navigation returns to the list panel instead
	 * of leaving it hidden.
	 */
	private boolean feedbackListShown = false;
	
	@Override
	public void initIntent(Intent intent) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reply controls are looked up inside replyLay, and the feedback button inside
		// my_feedback_ly.
		mAddPicImg = (ImageView) findViewByName(replyLay, "add_img");
		mSendMsgBtn = (Button)findViewByName(replyLay, "send_msg");
		mSendMsgBtn.setOnClickListener(this);
		mAddPicImg.setOnClickListener(this);
		mInputTxt = (EditText) findViewByName(replyLay, "input");

		mFeedbackBtn = (Button) findViewByName(my_feedback_ly, "feedback");
		mFeedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipFeedbackActivity.this,
						OnlineFeedbackActivity.class);
				// Tells the feedback screen it was opened from the VIP area.
				intent.putExtra(OnlineFeedbackActivity.FROM_TAG, OnlineFeedbackActivity.FROM_VIP);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The page is reloaded and its history is cleared 500 ms later, so the reloaded page has
		// no back entries.
		postWebView();
		postDelayed(new Runnable() {
            public void run() {
            	mWebView.clearHistory();
            }
        }, 500);
	}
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
		// JavascriptInterface methods are called on a WebView background thread, so each view
		// change below is posted to the main thread.
		return new JsCallJavaInterface() {
			@JavascriptInterface
			public void Toast(String toast) {
				showToast(toast, Toast.LENGTH_SHORT);
			}
			@JavascriptInterface
			public void startFeedbackActivity(String gid) {
				// Stored before posting, so a later upload header already carries this group id.
				groupId = gid;
				post(new Runnable() {
					@Override
					public void run() {
						mTxtViewTitle.setText("会员专属客服");
						replyLay.setVisibility(View.VISIBLE);
						my_feedback_ly.setVisibility(View.GONE);
					}
				});
			}
			@JavascriptInterface
			public void startOnlineFeedback() {
				post(new Runnable() {
					@Override
					public void run() {
						mTxtViewTitle.setText("我的反馈 ");
						my_feedback_ly.setVisibility(View.VISIBLE);
						feedbackListShown = true;
					}
				});
				
			}
			@JavascriptInterface
			public void resLogin(String toast) {
				login(toast);
			}
			@JavascriptInterface
			public void doSubmit() {
				// Same reload-then-clear-history sequence as onNewIntent.
				postWebView();
				postDelayed(new Runnable() {
		            public void run() {
		            	mWebView.clearHistory();
		            }
		        }, 500);
			}
		};
	}
	@Override
	protected void changeTitle(String title) {
		super.changeTitle(title);
	}

	@Override
	public String getActionTitle() {
		return "在线反馈";
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are compared by reference; both checks run, since a view matches at most one of
		// them.
		if (v == mAddPicImg) {
			if (isUpPic) {
				showToast(getString("azuc_pic_upload_reminder"), Toast.LENGTH_SHORT);
				return;
			}
			// Picks from external images straight to PICK_FROM_FILE_NEW, skipping the crop step.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_FROM_FILE_NEW);
		}
		
		if( v == mSendMsgBtn ){
			String inputStr = mInputTxt.getText().toString().trim();
			if(TextUtils.isEmpty(inputStr)){
				showToast("输入不能为空!", Toast.LENGTH_SHORT);
			}else{
				// 转义输入，作为JS字符串字面量传入
				mWebView.loadUrl("javascript:reply("+JSONObject.quote(inputStr)+")");
				mInputTxt.setText("");
			}
		}
	}

	/**
	 * 获取头像bmp文件
	 */
	private File getHeaderBmpFile() {
		File file;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File cameraPath = new File(Environment
					.getExternalStorageDirectory(), "ucenter_cache");
			cameraPath.mkdir();
			file = new File(cameraPath, System.currentTimeMillis() + ".jpg");
		} else {
			file = new File("");
		}
		return file;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_FROM_FILE) {
			if (data != null) {
				// Asks a crop activity for a 1:1, 180×180 result; its reply is handled by the
				// PICK_FROM_FILE_NEW branch, which reads data.getData().
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				// 裁剪宽高比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// 裁剪图片宽高
				intent.putExtra("outputX", 180);
				intent.putExtra("outputY", 180);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_FILE_NEW);
			}
		} else if (requestCode == PICK_FROM_FILE_NEW) {
			if (data != null) {
				Uri selectedImage = data.getData();
				// The content Uri is turned into a file path through the MediaStore DATA column;
				// no path means no upload.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				if (selectedImage == null || filePathColumn == null) {
					return;
				}
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A missing column or an empty cursor gives null, which ends the handling
				// silently.
				final String picturePath = columnIndex == -1 || cursor.getCount() == 0 ? null
						: cursor.getString(columnIndex);
				cursor.close();
				if (picturePath == null) {
					return;
				} else {
					showToast(getString("azuc_pic_upload_reminder"), Toast.LENGTH_SHORT);
					CommonTaskExecutor.execute(new Runnable() {
						public void run() {
							String json;
							// Set on the worker thread as soon as it starts, so further picks are
							// refused.
							isUpPic = true;
							float standard = 640;
							float standard_min = 128;
							Log.e("vipdbg", "picturePath:"+picturePath);
							File file = new File(picturePath);
							// Files over 4 MB (4194304 bytes) are refused before any decoding.
							if (file == null || file.length() > MOST_UPLOAD_PHOTO_SIZE) {
								showToast("图片最大为4M，请重新选择", Toast.LENGTH_SHORT);
								Log.e("vipdbg", "file.length():"+file.length());
								isUpPic = false;
								return;
							}
							showToast("开始上传图片", Toast.LENGTH_SHORT);
							
							BitmapFactory.Options options = new BitmapFactory.Options();
						    // Only the dimensions are read; no pixel memory is allocated by this
						    // decode.
						    options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picturePath, options);
							int w = options.outWidth;
							int h = options.outHeight;
							Log.e("vipdbg", "w:"+w+"----h:"+h);
							// Width is capped at 640 with the aspect ratio kept: a 1280×960 image
							// targets 640×480, and narrower images keep their size.
							if (w > standard) {
								h = (int) (h * standard / w);
								w = (int) standard;
							}
							Log.e("vipdbg", "w:"+w+"----h:"+h);
							Bitmap photo = BitmapUtils
									.decodeSampledBitmapFromFile(picturePath,w, h);
							
							// The thumbnail size is derived from the already capped size: 640×480
							// becomes 128×96.
							if(w > standard_min){
								h = (int) (h * standard_min / w);
								w = (int) standard_min;
							}
							Log.e("vipdbg", "w:"+w+"----h:"+h);
							ByteArrayOutputStream bos = BitmapUtils.getStream(
									photo, (int) UPLOAD_PHOTO_SIZE);
							Bitmap photo_min = BitmapUtils
									.decodeSampledBitmapFromFile(picturePath,
											w, h);
							ByteArrayOutputStream bos_min = BitmapUtils
									.getStream(photo_min, (int) UPLOAD_PHOTO_SIZE_MIN);
							// The full bitmap is recycled only after its stream has been produced.
							if (photo != null) {
								photo.recycle();
							}
							// If either stream is missing, nothing is sent and the flag is
							// cleared.
							if (bos == null || bos_min == null) {
								isUpPic = false;
								return;
							}
							json = getHeaderJson();
							LogUtils.e(TAG, "json = " + json);
							Map<String,ByteArrayOutputStream> files = new HashMap<String,ByteArrayOutputStream>();
							Map<String,String> params = new HashMap<String,String>();
							// The header JSON is encrypted with the app secret; phototype is sent
							// as "1".
							params.put("reqJson", Des3Util.encrypt(json,
									mCpInfo.getSecret()));
							params.put("phototype", "1");
							files.put("header", bos);
							files.put("header_min", bos_min);
							try {
								// The static callback is set before posting, so uploadSuccess
								// reaches this activity.
								PostFile.setCallback(VipFeedbackActivity.this);
								JSONObject jobj = PostFile.post(params, files);
								// A null response clears the flag at once; otherwise it stays set
								// until uploadSuccess runs.
								if( jobj == null ){
									isUpPic = false;
								}
								// codeSC and codeDesc are static, so they are reset after
								// prompting login to keep a later check from seeing the old code.
								if (getresLogin(PostFile.codeSC)) {
									login(PostFile.codeDesc);
									PostFile.codeSC = 0; // 初始化回调状态
									PostFile.codeDesc = "";
								}
								bos.close();
								bos_min.close();
								files.clear();
							} catch (Exception e) {
								isUpPic = false;
								LogUtils.e("vipdbg", e);
							}
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * Builds head (appkey, version, sign, time) and body.msg (session token, gid, time) with the
	 * same timestamp in both; a JSONException is logged and whatever was built so far is returned.
	 */
	private String getHeaderJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject head = new JSONObject();
			head.put("appkey", AnzhiUserCenter.getInstance().getCPInfo()
					.getAppKey());
			head.put("version", "1.0");
			head.put(
					"sign",
					"");
			String time = createTime();
			head.put("time", time);
			json.put("head", head);
			JSONObject body = new JSONObject();
			JSONObject msg = new JSONObject();
			msg.put("sessiontoken", AnzhiUserCenter.getInstance()
					.getSessionToken());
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
		// Formats the current time with this pattern; getHeaderJson uses the result in both head
		// and msg.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}
	@Override
	public void uploadSuccess() {
		// Runs on the main thread, where WebView calls must happen; the page's refresh() then
		// shows the new image.
		post(new Runnable(){
            public void run() {
            	isUpPic = false;
            	mWebView.loadUrl("javascript:refresh()");
            }
        });
	}
	@Override
	public void onNaviBack() {
		super.onNaviBack();
		// After the base back handling, the list panel is shown again if the page had opened it.
		if( feedbackListShown ){
			mTxtViewTitle.setText("我的反馈");
			replyLay.setVisibility(View.GONE);
			my_feedback_ly.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While the window's soft input mode is SOFT_INPUT_STATE_VISIBLE, the back key is
			// reported as unhandled; otherwise the list panel is restored first and the base class
			// handles the key.
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
				return false;
			}else{
				if(feedbackListShown ){
					mTxtViewTitle.setText("我的反馈");
					replyLay.setVisibility(View.GONE);
					my_feedback_ly.setVisibility(View.VISIBLE);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
