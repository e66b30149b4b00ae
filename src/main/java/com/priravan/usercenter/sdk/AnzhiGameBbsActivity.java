/*
 * Hosts a forum web page in a WebView by overriding the hooks of BaseWebViewActivity, which supply
 * the URL, the JavaScript bridge name and a JSON message carrying the session token. Pages can
 * call back into the app through a bridge that shows toasts or starts a login. A page's file input
 * reaches openFileChooser, which stores the page's callback in mUploadMessage and posts
 * UPLOAD_IMAGE to the handler. selectImage then sets imagePath and dialog, which openCamera and
 * choosePic use. onActivityResult answers the stored callback with an image URI or null.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AnzhiGameBbsActivity extends BaseWebViewActivity {

  private static final String TAG = "AnzhiGameBbsActivity";
  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult to tell a
   * camera result from a gallery pick.
   */
  private static final int REQ_CAMERA = 2;
  private static final int REQ_CHOOSE = 3;
  public static final int FILECHOOSER_RESULTCODE = 1;

  /**
   * A handler message code, not a request code, so sharing the value 2 with REQ_CAMERA causes no
   * clash; onHandlerMessage dispatches it to selectImage.
   */
  private static final int UPLOAD_IMAGE = 2;

  private static String URL_TOKEN = "mweb";

  private static final String INTERFACE_NAME = "toBbsUrl";
  private static final String SESSIONTOKEN = "sessiontoken";

  /**
   * Read once, when the class is loaded, and returned by getRequestURL.
   */
  private static String REQUEST_URL_BBS =
      RequestAddressUtil.getREQUEST_URL_BBS();

  /**
   * Set by openFileChooser; selectImage's no-SD-card path and onActivityResult answer it and then
   * set it to null, while the dismiss listener answers it but leaves it set.
   */
  ValueCallback<Uri> mUploadMessage;
  /**
   * Target file for a camera shot, built in selectImage and then read by openCamera,
   * afterOpenCamera and onActivityResult, so it must be set before either intent is launched.
   */
  String imagePath;
  /**
   * Kept so openCamera and choosePic can remove its dismiss listener after an item is chosen.
   */
  AlertDialog dialog;

  @Override
  public String getActionTitle() {
    return getString("anzhi_game_bbs");
  }

  @Override
  public void initIntent(Intent intent) {

  }

  @Override
  public String getRequestURL() {
    return REQUEST_URL_BBS;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public String getInterfaceName() {
    return INTERFACE_NAME;
  }

  /**
   * If putting the token throws JSONException, the error is logged and an empty object is
   * returned, not null.
   */
  @Override
  public JSONObject getMSG() {
    JSONObject json = new JSONObject();
    try {
      json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
    } catch (JSONException e) {
      LogUtils.e(TAG, e);
    }
    return json;
  }

  @Override
  public JSONObject getEXT() {
    return null;
  }

  @Override
  protected boolean isOrientation() {
    return false;
  }

  @Override
  public String getURL() {
    return URL_TOKEN;
  }

  @SuppressLint("NewApi")
  @Override
  protected void settingWeb(WebSettings settings) {
    // The chrome client is installed only from API level 7 up; below that the page gets no
    // file-chooser hooks and no progress-bar updates.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
      mWebView.setWebChromeClient(new MyWebChromeClient());
    }
    settings.setJavaScriptEnabled(true);
    // Cached content is used even when stale, and the network only when nothing is cached.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setDomStorageEnabled(true);

  }

  @Override
  public JsCallJavaInterface getJsCallJavaInterface() {
    return new AnzhiGameBbsJsCallJava();
  }

  class AnzhiGameBbsJsCallJava implements JsCallJavaInterface {

    @JavascriptInterface
    public void Toast(String msg) {
      Toast.makeText(AnzhiGameBbsActivity.this, msg,
          Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void resLogin(String toast) {
      login(toast);
    }
  }

  @Override
  public void onNaviBack() {
    finishAll();
  }

  public class MyWebChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
        String acceptType) {
      mUploadMessage = uploadMsg;
      mHandler.sendEmptyMessage(UPLOAD_IMAGE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
      openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
        String acceptType, String capture) {
      openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // Below 100 the bar tracks progress; at 100 it is hidden after a 500 ms delay, so the full
      // bar stays briefly visible.
      if (newProgress < 100) {
        mProgress.setProgress(newProgress);
      } else {
        postDelayed(new Runnable() {
          public void run() {
            mProgress.setVisibility(View.GONE);
          }
        }, 500);
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }

    protected void settingWeb(WebSettings settings) {
      settings.setJavaScriptEnabled(true);
      settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setDefaultTextEncodingName("UTF-8");
      settings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
        JsResult result) {
      // Each JavaScript dialog goes first to the matching onJsCall helper; if that returns false,
      // WebChromeClient's default handling decides.
      return onJsCallConfirm(view, url, message, result) ? true
          : super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
        JsResult result) {
      return onJsCallAlert(view, url, message, result) ? true
          : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
        String defaultValue, JsPromptResult result) {
      return onJsCallPrompt(view, url, message, defaultValue, result) ? true
          : super.onJsPrompt(view, url, message, defaultValue, result);
    }
  }

  /**
   * Asks whether to take a photo or pick one. The dismiss listener answers the pending page
   * callback with null, so a dialog closed without a choice never leaves the page's file input
   * waiting. Without a usable SD card it answers that callback with null at once and returns early,
   * setting no dialog.
   */
  protected void selectImage() {
    if (!SysUtils.isSDCardAvailable()) {
      Toast.makeText(
          this,
          AnzhiGameBbsActivity.this.getString(
              "anzhi_SDcard_no_exit"), Toast.LENGTH_SHORT).show();
      mUploadMessage.onReceiveValue(null);
      mUploadMessage = null;
       return;
    }

    // The path is the external storage root plus "/usercenter/temp/" plus the current milliseconds
    // plus ".jpg", so a time of 1234567890123 gives ".../usercenter/temp/1234567890123.jpg".
    imagePath =
        new StringBuilder().append(
            Environment.getExternalStorageDirectory().getPath())
            .append("/usercenter/temp/").append(System.currentTimeMillis())
            .append(".jpg").toString();

    final String[] selectPicTypeStr =
        new String[] { this.getString("anzhi_open_camera"),
            this.getString("anzhi_open_pic") };

    AlertDialog.Builder builder =
        new AlertDialog.Builder(AnzhiGameBbsActivity.this).setTitle(
            AnzhiGameBbsActivity.this.getString("anzhi_upload_image")).setItems(
            selectPicTypeStr,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The indices follow selectPicTypeStr: 0 is the camera entry and 1 is the gallery
                // entry.
                switch (which) {
                  case 0:
                    openCamera();
                    break;
                  case 1:
                    choosePic();
                    break;

                  default:
                    break;
                }
              }
            });
    dialog = builder.create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @SuppressLint("NewApi")
      @Override
      public void onDismiss(DialogInterface dialog) {
        LogUtils.e(TAG, "-----------setOnDismissListener----------");
        if (mUploadMessage != null) {
          mUploadMessage.onReceiveValue(null);
        }

      }
    });

    dialog.show();

  }

  private void openCamera() {
    // Picking an item also dismisses the dialog, and with the listener still set the page would
    // get null before the camera result arrives.
    dialog.setOnDismissListener(null);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    File imageFile = new File(imagePath);
    // A missing file gets its parent folders created so the camera can write there; an existing
    // one is deleted so the later exists() check in onActivityResult reflects only a new shot.
    if (!imageFile.exists()) {
      File dir = imageFile.getParentFile();
      dir.mkdirs();
    } else {
      imageFile.delete();
    }

    Uri cameraUri = Uri.fromFile(imageFile);

    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
    startActivityForResult(intent, REQ_CAMERA);
  }

  /**
   * Registers the captured file in the media store under its file path and a JPEG MIME type.
   */
  private void afterOpenCamera() {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DATA, imagePath);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  private void choosePic() {
    // Cleared for the same reason as in openCamera: the answer must come from onActivityResult.
    dialog.setOnDismissListener(null);

    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
    String IMAGE_UNSPECIFIED = "image/*";
    innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
    innerIntent.setType(IMAGE_UNSPECIFIED);

    // A null title lets the system use its default chooser title.
    Intent wrapperIntent = Intent.createChooser(innerIntent, null);

    startActivityForResult(wrapperIntent, REQ_CHOOSE); // 两个常量，用来判断使用相机还是选择照片
  }

  /**
   * Returns the file path only when the media query yields a DATA column and the extension is png,
   * jpg, jpeg or gif in any letter case. Otherwise it returns null, with a toast, except for null
   * data, which returns null silently. For "a.JPG" the extension "JPG" passes; for "notes.txt" the
   * path becomes null. A path with no dot gives index -1 + 1 = 0, so the whole path is tested as
   * the extension.
   */
  private String afterChoosePic(Intent data) {
    String path = null;
    if (data != null) {
      Uri uri = data.getData();
      String[] proj = { MediaStore.Images.Media.DATA };

      // 查询媒体库，取得图片的文件路径
      Cursor cursor = managedQuery(uri, proj, null, null, null);

      // The order of the checks matters: the null test short-circuits before the cursor is
      // touched, and moveToFirst must succeed before a row can be read.
      if (cursor == null || !cursor.moveToFirst()
          || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
        Toast.makeText(this,
            getStringId("anzhi_not_find_image"),
            Toast.LENGTH_SHORT).show();
      } else {

        int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(column_index);
        if (path != null) {
          String extName = path.substring(path.lastIndexOf(".") + 1);
          if (extName.equalsIgnoreCase("png")
              || extName.equalsIgnoreCase("jpg")
              || extName.equalsIgnoreCase("jpeg")
              || extName.equalsIgnoreCase("gif")) {
          } else {
            path = null;
            Toast.makeText(this,
                getStringId("anzhi_upload_image_illegal"),
                Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
    return path;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    LogUtils.e(TAG, "onActivityResult");
    // The stored callback is always answered once and then cleared, with null on cancel, on a
    // missing camera file, on a picked file that is no allowed image or on an unknown request code.
    if (mUploadMessage != null) {
      Uri result = null;
      if (requestCode == REQ_CAMERA) {
        if (resultCode == RESULT_OK) {
          afterOpenCamera();
          File f = new File(imagePath);
          // If the camera app wrote no file, result stays null and no media scan is requested.
          if (f.exists()) {
            result = Uri.fromFile(f);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                result));
          }
        }

      } else if (requestCode == REQ_CHOOSE) {
        if (resultCode == RESULT_OK) {
          String path = afterChoosePic(intent);
          // The page is given the picked content URI, not the resolved path; the path only decides
          // whether the pick is accepted.
          result = (path == null) ? null : intent.getData();
          LogUtils.e(TAG, "path----" + path);
        }
      }

      mUploadMessage.onReceiveValue(result);
      mUploadMessage = null;
    }

  }

  @Override
  public void onHandlerMessage(Message msg) {
    // The base handling runs first, and then UPLOAD_IMAGE is handled here.
    super.onHandlerMessage(msg);
    switch (msg.what) {
    case UPLOAD_IMAGE:
      selectImage();
      break;

    default:
      break;
    }
  }

  private int counter = 0;

  @Override
  protected void redirectNotFoundPage(String failingUrl) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after the base teardown; true also removes cached files on disk, not only memory.
    mWebView.clearCache(true);
  }

  @Override
  protected String getActivityTag() {
    // A fixed tag that identifies this screen to the base activity.
    return "anzhiBbs";
  }

  @Override
  public String getToken() {
    return null;
  }

}
