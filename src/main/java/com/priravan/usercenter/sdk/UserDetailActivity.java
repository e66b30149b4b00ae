/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, address, birthday, star
 * sign, QQ and bound phone. init loads details on a worker thread and hands them to
 * onHandlerMessage through message codes 0 and 1. Clicks either open dialogs or start child
 * screens. Their answers come back to onActivityResult, keyed by request code for the avatar flow
 * and by result code for the child screens. Every edit goes to updateParams, which sends one field
 * per request on the task executor. New avatars are cropped, shrunk below 50 KB and uploaded with
 * an encrypted JSON header.
 */
package com.priravan.usercenter.sdk;

import android.app.AlertDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.db.CityTable;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.net.PostFile;
import com.priravan.usercenter.sdk.protocol.GetUserDetailProtocol;
import com.priravan.usercenter.sdk.protocol.UpdateUserInfoProtocol;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细信息界面
 * 
 */
public class UserDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private final static String TAG = "UserDetailActivity";
    /** 头像ImageView **/
    private ImageView mImgHeader;
    /** 昵称 **/
    private TextView mTxtNick;
    /** 性别 **/
    private TextView mTxtSex;
    /** 手机绑定提示 **/
    private TextView mTxtTelBind;
    /** 地址 **/
    private TextView mTxtAddr;
    /** 生日日期 **/
    private TextView mTxtBirthday;
    /** 星座 **/
    private TextView mTxtStar;
    /** 绑定qq **/
    private TextView mTxtqq;
    /** 绑定电话 **/
    private TextView mTxtTelNumber;
    /** 昵称按钮 **/
    private RelativeLayout mBtnNick;
    /** QQ按钮 **/
    private RelativeLayout mBtnQQ;
    /** 性别按钮 **/
    private RelativeLayout mBtnSex;
    /** 地址按钮 **/
    private RelativeLayout mBtnAddr;
    /** 生日按钮 **/
    private RelativeLayout mBtnBirthday;
    /** 星座按钮 **/
    private RelativeLayout mBtnStar;
    /** 绑定电话按钮 **/
    private RelativeLayout mBtnTelNumber;

    private long nowtime;

    /**
     * The title is looked up by resource name rather than by a generated id.
     */
    @Override
    public String getActionTitle() {
        return getString("anzhi_title_user_info");
    }

    /**
     * init uses mImgHeader directly, so it must run after createView has assigned the views during
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Shows any avatar already cached in the user info at once, before the network refresh
        // below replaces it.
        Bitmap header = AnzhiUserCenter.getInstance().getUserInfo()
                .getImageHeader();
        if (header != null) {
            mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap(header));
        }

        // The protocol request and the image download block, so they run off the UI thread.
        // Results go back as messages whose what codes match the cases in onHandlerMessage.
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                GetUserDetailProtocol detailProtocol = new GetUserDetailProtocol(
                        UserDetailActivity.this, AnzhiUserCenter.getInstance()
                                .getCPInfo());
                int state = detailProtocol.request();
                // mUserInfo is checked only after a 200 reply, so a failed request leaves the
                // screen as it is. For some failure states, getresLogin routes to login with the
                // server's message.
                if (200 == state) {
                    if (mUserInfo != null) {

                        sendMessage(0, mUserInfo);
                        // 下载头像图片
                        Bitmap bmp = HttpEngine
                                .getInstance(UserDetailActivity.this)
                                .downloadImage(mUserInfo.getImage());
                        // A null download is skipped, so the cached avatar shown earlier stays in
                        // place.
                        if (bmp != null) {
                            sendMessage(1, bmp);
                        }
                    }
                } else {
                    if (getresLogin(state)) {
                        login(detailProtocol.getCodeDesc());

                    }
                }
            }
        });
    }

    @Override
    public View createView() {
        // The layout and views are found by resource name. Every row and the avatar share this
        // activity as their click listener, and onClick tells them apart by view id.
        View view = View.inflate(UserDetailActivity.this,
                getLayoutId("azuc_user_detail"), null);

        mImgHeader = (ImageView) findViewByName(view, "img_header");
        mImgHeader.setOnClickListener(this);

        mTxtNick = (TextView) findViewByName(view, "txt_nick");
        mTxtSex = (TextView) findViewByName(view, "txt_sex");
        mTxtAddr = (TextView) findViewByName(view, "txt_address");
        mTxtBirthday = (TextView) findViewByName(view, "txt_birthday");
        mTxtStar = (TextView) findViewByName(view, "txt_star");
        mTxtqq = (TextView) findViewByName(view, "txt_qq");
        mTxtTelNumber = (TextView) findViewByName(view, "txt_tel_number");
        mTxtTelBind = (TextView) findViewByName(view, "txt_tel_bind");

        mBtnNick = (RelativeLayout) findViewByName(view, "layout_nick");
        mBtnNick.setOnClickListener(this);
        mBtnSex = (RelativeLayout) findViewByName(view, "layout_sex");
        mBtnSex.setOnClickListener(this);
        mBtnAddr = (RelativeLayout) findViewByName(view, "layout_address");
        mBtnAddr.setOnClickListener(this);
        mBtnBirthday = (RelativeLayout) findViewByName(view, "layout_birthday");
        mBtnBirthday.setOnClickListener(this);
        mBtnStar = (RelativeLayout) findViewByName(view, "layout_star");
        mBtnStar.setOnClickListener(this);
        mBtnQQ = (RelativeLayout) findViewByName(view, "layout_qq");
        mBtnQQ.setOnClickListener(this);
        mBtnTelNumber = (RelativeLayout) findViewByName(view,
                "layout_tel_number");
        mBtnTelNumber.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "detail onActivityResult requestCode = "
                + requestCode);
        // Request code 1 is the gallery pick, 2 the crop and 3 the camera shot. Child screens are
        // started with request code 0, so they fall through to the result-code branches (100, 200,
        // 300) further down.
        if (requestCode == 1) {
            if (data != null) {
                // The picked image is sent to the system crop action as a 1:1 square of 180x180
                // pixels. With return-data set, the crop result arrives as a Bitmap under the
                // "data" extra, handled by request code 2.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 180);
                intent.putExtra("outputY", 180);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap src = bundle.getParcelable("data");
                    // The round version is for display and for the shared user info. The square
                    // source bitmap is what gets encoded for upload.
                    final Bitmap bmp = FormDataManager.toRoundBitmap(src);
                    mImgHeader.setImageBitmap(bmp);
                    AnzhiUserCenter.getInstance().getUserInfo()
                            .setImageHeader(bmp);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // It first tries lossless PNG. If that is over 51200 bytes, it re-encodes as
                    // JPEG, dropping quality by 10 each pass (90, 80, ... never below 0). bos is
                    // reset every time, so it holds only the last encoding.
                    src.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    int size = bos.size();
                    LogUtils.e(TAG, "bitmap size normal:" + size);
                    if (size > 50 * 1024) {
                        int quality = 100;
                        do {
                            quality -= 10;
                            if (quality < 0) {
                                quality = 0;
                            }
                            bos.reset();
                            src.compress(Bitmap.CompressFormat.JPEG, quality, bos);

                            size = bos.toByteArray().length;
                            LogUtils.e(TAG, "bitmap size compress:" + size
                                    + "," + 51200.0F);
                        } while (size > 50 * 1024);
                    }

                    // The upload runs off the UI thread. Failures are only logged, so the new
                    // avatar stays shown on screen even if the server never receives it.
                    CommonTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            String json = getHeaderJson();
                            LogUtils.e(TAG, "json = " + json);
                            Map<String, ByteArrayOutputStream> fileMap = new HashMap<String, ByteArrayOutputStream>();
                            Map<String, String> paramMap = new HashMap<String, String>();
                            // The header JSON is encrypted with the CP secret and sent as reqJson.
                            // The same encoded bytes are attached under both "header" and
                            // "headersrc".
                            paramMap.put(
                                    "reqJson",
                                    Des3Util.encrypt(
                                            json,
                                            AnzhiUserCenter.getInstance()
                                                    .getCPInfo().getSecret()));
                            paramMap.put("phototype", "0");
                            fileMap.put("header", bos);
                            fileMap.put("headersrc", bos);

                            try {
                                PostFile.post(paramMap, fileMap);
                            } catch (Exception e) {
                                LogUtils.e("", e);
                            }
                        }
                    });

                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {// 拍照修改头像
            Log.e("ucdebug", "resultCode:" + resultCode);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(getHeaderBmpFile()), "image/*"); // uri地址
            intent.putExtra("crop", "true");// 设置可以裁剪
            intent.putExtra("aspectX", 1);// 设置裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 180);// 设置裁剪后显示大小
            intent.putExtra("outputY", 180);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
        } else if (resultCode == 100) {
            if (data != null) {
                String nick = data.getStringExtra(UpdateNickActivity.EXTRA_NICK);
                mTxtNick.setText(nick);

                if (mUserInfo != null) {
                    mUserInfo.setNickname(nick);
                }
                updateParams(0, nick);
            }
        } else if (resultCode == 200) {
            if (data != null) {
                String star = data.getStringExtra(UpdateStarActivity.EXTRA_STAR);
                mTxtStar.setText(star);
                updateParams(4, star);
            }
        } else if (resultCode == 300) {
            if (data != null) {
                String qq = data.getStringExtra(UpdateQQActivity.EXTRA_QQ);
                mTxtqq.setText(qq);
                updateParams(5, qq);
            }
        }
    }

    /**
     * onResume also runs on return from BindTelActivity, so a newly bound phone shows up here
     * without a result callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 显示绑定的手机号(中间部分隐藏)
        if (mUserInfo != null) {
            if (TextUtils.isEmpty(mUserInfo.getTel())) {
                mTxtTelNumber.setText(null);
            } else {
                // The number is masked to its first three and last three digits around five
                // asterisks, for example "12345678901" becomes "123*****901".
                mTxtTelNumber.setText(mUserInfo.getTel().substring(0, 3)
                        .concat("*****")
                        .concat(mUserInfo.getTel().substring(mUserInfo.getTel().length() - 3)));
                mTxtTelBind.setVisibility(View.VISIBLE);
            }
        }

        // Once a phone is bound, the row is made non-clickable and given the normal background, so
        // it can no longer reopen binding.
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getTel())) {
            mBtnTelNumber.setClickable(false);
            mBtnTelNumber.setBackgroundResource(getDrawableId("anzhi_userinfo_bg_normal"));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the view id picks the action.
        super.onClick(v);
        if (v.getId() == mImgHeader.getId()) {
            createCameraDialog();
        } else if (v.getId() == mBtnNick.getId()) {
            Intent intent = new Intent();
            // The current nickname is passed under "nick" so the edit screen can prefill it. The
            // reply comes back with result code 100.
            if (mTxtNick.getText() != null) {
                intent.putExtra("nick", mTxtNick.getText());
            }
            intent.setClass(UserDetailActivity.this, UpdateNickActivity.class);
            startActivityForResult(intent, 0);
        } else if (v.getId() == mBtnSex.getId()) {
            createSexDialog();
        } else if (v.getId() == mBtnAddr.getId()) {
            createProvinceDialog();
        } else if (v.getId() == mBtnBirthday.getId()) {
            createBirthdayDialog();
        } else if (v.getId() == mBtnStar.getId()) {
            // The star screen gets no current value. It replies with result code 200.
            Intent intent = new Intent(this, UpdateStarActivity.class);
            startActivityForResult(intent, 0);
        } else if (v.getId() == mBtnQQ.getId()) {
            Intent intent = new Intent();
            if (mTxtqq.getText() != null) {
                intent.putExtra("QQ", mTxtqq.getText());
            }
            intent.setClass(UserDetailActivity.this, UpdateQQActivity.class);
            startActivityForResult(intent, 0);
        } else if (v.getId() == mBtnTelNumber.getId()) {
            // Binding opens only when no phone is set. It is started without a result, and
            // onResume refreshes the row afterwards.
            if (TextUtils.isEmpty(mUserInfo.getTel())) {
                Intent intent = new Intent(this, BindTelActivity.class);
                startActivity(intent);
            } else {
                LogUtils.e("UserDetailActivity", mUserInfo.getTel());
            }
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Case 0 fills every text field from the fetched UserInfo.
                UserInfo userInfo = (UserInfo) msg.obj;
                mTxtNick.setText(userInfo.getNickname());
                String sex = "";
                // Sex code 1 shows "男" and 2 shows "女". Any other value leaves the field empty.
                if (userInfo.getSex() == 1) {
                    sex = "男";
                } else if (userInfo.getSex() == 2) {
                    sex = "女";
                }
                mTxtSex.setText(sex);
                // Addresses are stored with "|" between parts and shown with spaces instead.
                mTxtAddr
                        .setText(userInfo.getAddress().replace("|", " "));
                mTxtBirthday.setText(userInfo.getBirthday());
                mTxtStar.setText(userInfo.getStar());
                mTxtqq.setText(userInfo.getMsn());
                break;

            case 1:
                // Case 1 carries the downloaded avatar, which is rounded before display.
                mImgHeader.setImageBitmap(FormDataManager
                        .toRoundBitmap((Bitmap) msg.obj));
                break;
            default:
                break;
        }
    }

    /**
     * 拍照保存图片文件
     */
    private File getHeaderBmpFile() {
        // The camera writes to, and the crop reads from, this path. Both calls must therefore give
        // the same file.
        File vFile = null;
        // 存储卡为挂载状态
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // When storage is mounted it uses ucenter_cache/ucenter_head.jpg. mkdir is called
            // every time, and its result is ignored when the folder already exists. Otherwise it
            // returns a File built from an empty path.
            File vDirPath = new File(Environment.getExternalStorageDirectory(),
                    "ucenter_cache");
            vDirPath.mkdir();
            vFile = new File(vDirPath, "ucenter_head.jpg");
        } else {
            vFile = new File("");
        }
        return vFile;
    }

    /**
     * 拍照/选取图片dialog
     */
    private void createCameraDialog() {
        // The neutral button takes a photo into the fixed header file (request 3). The negative
        // button picks from the gallery (request 1). Both paths end in the crop step, request 2.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getStringId("anzhi_header_dialog_title_head"));
        build.setNeutralButton(getString("anzhi_open_camera"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE); // 启动拍照
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(getHeaderBmpFile())); // 设置url路径
                        startActivityForResult(intent, 3);
                    }
                });
        build.setNegativeButton(getString("anzhi_open_pic"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null); // 图片选取界面
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 1);
                    }
                });
        build.show();
    }

    /**
     * 选择性别dialog
     */
    private void createSexDialog() {
        // The label shows the Chinese word, while the server receives the sex code: "1" for 男 and
        // "2" for 女, as field type 1.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getStringId("anzhi_header_dialog_title"));
        build.setNeutralButton("男", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTxtSex.setText("男");
                updateParams(1, "1");
            }
        });
        build.setNegativeButton("女", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTxtSex.setText("女");
                updateParams(1, "2");
            }
        });
        build.show();
    }

    /**
     * 选择生日dialog
     */
    private void createBirthdayDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        View view = View.inflate(this, getLayoutId("azuc_birthday_dialog"),
                null);
        final Button btn = (Button) findViewByName(view, "btn_ok");
        final DatePicker datePicker = (DatePicker) findViewByName(view,
                "datepicker_dp");
        // Without a stored birthday the picker starts at 2014-01-01. Otherwise the label is split
        // on "-" as year, month and day.
        int year = 2014;
        int month = 1;
        int day = 1;
        CharSequence date = mTxtBirthday.getText();
        if (date != null && !date.equals("")) {
            String[] st = date.toString().split("-");
            year = Integer.valueOf(st[0]);
            month = Integer.valueOf(st[1]);
            day = Integer.valueOf(st[2]);
        }
        // DatePicker months are 0-based, so the parsed month is reduced by 1. A failing init is
        // caught so the dialog still opens.
        try {
            datePicker.init(year, month - 1, day, null);
        } catch (Exception e) {
            LogUtils.d("", "");
        }
        // The dialog has no builder buttons. Its own OK button saves the date and cancels the
        // dialog.
        final AlertDialog dialog = build.create();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String monStr;
                // getMonth is 0-based, so a value below 9 means months 1 to 9, which get a leading
                // zero. For example, 5 March 2001 gives month 2, so "03", and day 5, so "05", and
                // the result is "2001-03-05".
                if (datePicker.getMonth() < 9) {
                    monStr = "0" + (datePicker.getMonth() + 1);
                } else {
                    monStr = String.valueOf(datePicker.getMonth() + 1);
                }

                String s;
                if (datePicker.getDayOfMonth() < 10) {
                    s = "0" + datePicker.getDayOfMonth();
                } else {
                    s = String.valueOf(datePicker.getDayOfMonth());
                }

                // The yyyy-MM-dd string is both shown and sent as field type 3, matching the
                // format parsed when the dialog opens.
                String date = datePicker.getYear() + "-" + monStr + "-" + s;
                mTxtBirthday.setText(date);
                updateParams(3, date);
                dialog.cancel();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 将时间格式化为yyyyMMdd
     */
    private String getDateTimeYear(long beginTime) {
        // Formats an epoch-millisecond time as yyyyMMdd in the default time zone.
        Date date = new Date(beginTime);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String time = df.format(date);
        return time;
    }

    /**
     * 获取当前时间
     */
    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * 选择省份
     */
    private void createProvinceDialog() {

        // strBuild is shared by the province, city and zone dialogs. It collects "province|city"
        // or "province|zone" across the chained choices.
        final StringBuilder strBuild = new StringBuilder();
        final CityTable table = new CityTable(this);
        // Each row holds a name at index 0 and an id string at index 1. When getAllProvince
        // returns null, no dialog is shown.
        final String[][] provinces = table.getAllProvince();
        if (provinces != null) {
            String[] items = new String[provinces.length];
            for (int i = 0; i < provinces.length; i++) {
                items[i] = provinces[i][0];
            }
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setItems(items,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            strBuild.append(provinces[which][0]);
                            // The chosen province's id selects its cities. With more than one city
                            // the user picks a city. Otherwise the zones of the single city row
                            // are offered instead.
                            int id = Integer.parseInt(provinces[which][1]);
                            final String[][] citys = table.getCity(id);
                            if (citys != null && citys.length > 1) {
                                Log.e("ucdebug", "----修改地址1--------");
                                createCityDialog(strBuild, table, citys);
                            } else {
                                Log.e("ucdebug", "----修改地址2--------");
                                final String[] zones = table.getZone(Integer
                                        .parseInt(citys[0][1]));
                                createZoneDialog(strBuild, zones);
                            }

                        }
                    });
            build.show();
        }
    }

    /**
     * 选择城市
     */
    private void createCityDialog(final StringBuilder strBuild, CityTable table,
            final String[][] citys) {
        // Only index 0, the name, of each city row is listed. The table argument is not used here.
        String[] items = new String[citys.length];
        for (int i = 0; i < citys.length; i++) {
            items[i] = citys[i][0];

        }
        if (citys != null) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setItems(items,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The city name is added after a "|" separator. Once a city is picked
                            // the address is complete: it is shown with spaces and sent as field
                            // type 2.
                            strBuild.append("|");
                            strBuild.append(citys[which][0]);
                            mTxtAddr.setText(strBuild.toString().replace("|",
                                    " "));
                            updateParams(2, strBuild.toString());

                        }
                    });
            build.show();
        }

    }

    /**
     * 选择区
     */
    private void createZoneDialog(final StringBuilder strBuild,
            final String[] zones) {

        // When the lookup gives zones, the chosen one is added after "|". The display removes the
        // separators entirely, while the stored value keeps them.
        if (zones != null && zones.length > 0) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setItems(zones,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            strBuild.append("|");
                            strBuild.append(zones[which]);
                            mTxtAddr.setText(strBuild.toString().replace("|",
                                    ""));
                            updateParams(2, strBuild.toString());

                        }
                    });
            build.show();
        } else {
            mTxtAddr.setText(strBuild.toString());
            updateParams(2, strBuild.toString());
        }
    }

    /**
     * 修改个人资料
     */
    private void updateParams(final int type, final String value) {
        // Each edit sends one field, selected by type as used in this class: 0 nickname, 1 sex, 2
        // address, 3 birthday, 4 star sign, 5 QQ. Local labels are changed before the call and are
        // not rolled back if it fails.
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol(
                        UserDetailActivity.this, AnzhiUserCenter.getInstance()
                                .getCPInfo(), type, value);
                int state = protocol.request();
                // On success the server's message is shown. On failure a fixed Chinese fallback is
                // shown when the server gave no description.
                if (200 == state) {
                    showToast(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
                } else {
                    if (TextUtils.isEmpty(protocol.getCodeDesc())) {
                        showToast("个人资料修改失败", Toast.LENGTH_SHORT);
                    } else {
                        showToast(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private String getHeaderJson() {
        // Builds the request header for the avatar upload. The head holds appkey, version "1.0",
        // an empty sign and a time. The body's msg holds the session token and the same time, and
        // ext is empty.
        JSONObject json = new JSONObject();

        try {
            // head
            JSONObject head = new JSONObject();
            head.put("appkey", AnzhiUserCenter.getInstance().getCPInfo()
                    .getAppKey());
            head.put("version", "1.0");
            head.put("sign", "");
            String time = createTime();
            head.put("time", time);
            json.put("head", head);

            // body
            JSONObject body = new JSONObject();
            // msg
            JSONObject content = new JSONObject();
            content.put("sessiontoken", AnzhiUserCenter.getInstance()
                    .getSessionToken());
            content.put("time", time);
            body.put("msg", content);
            // ext
            JSONObject ext = new JSONObject();
            body.put("ext", ext);
            json.put("body", body);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever was built up to that point is still
            // returned.
            LogUtils.e("", e);
        }
        return json.toString();
    }
    
    private String createTime() {
        // Timestamp for the header JSON, built from the current time with the pattern shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        return time;
    }
}
