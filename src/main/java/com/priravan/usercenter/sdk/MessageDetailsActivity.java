/*
 * Shows one message's title, time and content, passed in as intent extras under the MSG_ keys, and
 * copies any text after the activation-code marker to the clipboard with a toast. It also offers
 * two static text helpers, one mapping full-width characters to ASCII and one normalizing bracket
 * punctuation.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 消息详情
 */
public class MessageDetailsActivity extends BaseActivity {
    public static final String MSG_TITLE = "msg_title";
    public static final String MSG_TIME = "msg_time";
    public static final String MSG_CONTENT = "msg_content";
    private String msgTitle;
    private String msgTime;
    private String msgContent;
    private TextView mMsgTime;
    private WordBreakTextView mMsgContent;
    private TextView mMsgTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are already set if the base class
        // builds the view there.
        Intent intent = getIntent();
        msgTitle = intent.getStringExtra(MSG_TITLE);
        msgTime = intent.getStringExtra(MSG_TIME);
        msgContent = intent.getStringExtra(MSG_CONTENT);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createView() {

        View v = View.inflate(this, getLayoutId("azuc_message_detail"), null);
        mMsgTitle = (TextView) findViewByName(v, "msg_title");
        mMsgTime = (TextView) findViewByName(v, "msg_time");
        mMsgContent = (WordBreakTextView) findViewByName(v, "msg_content");
        mMsgTitle.setText(msgTitle);
        mMsgTime.setText(msgTime);

        if (msgContent.contains("激活码：")) {
            String activationCode = null;
            try {
                // Skips the four-character marker and keeps the rest of the content; e.g.
                // 'x激活码：AB12' copies AB12. An empty rest copies nothing, and any exception is
                // swallowed so the content is still shown.
                activationCode = msgContent.substring(msgContent.indexOf("激活码：") + 4, msgContent.length());
                if (!TextUtils.isEmpty(activationCode)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(activationCode);
                    showToast("礼包激活码已复制", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
            }
        }
        mMsgContent.setText(msgContent);

        return v;
    }

    @Override
    public String getActionTitle() {
        return "消息详情";
    }

    @Override
    public void onHandlerMessage(Message msg) {

    }

    @Override
    protected String getActivityTag() {

        return null;
    }

    /**
     * 使全角符合转成半角符号
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space U+3000 becomes an ASCII space; full-width forms U+FF01 to
            // U+FF5E shift down by 65248 to ASCII 33 to 126, e.g. full-width A at 65313 becomes
            // 65, 'A'.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 过滤特殊字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Full-width 【, 】 and ！ become ASCII [, ] and !, then 『 and 』 are removed and the ends
        // trimmed; e.g. '『【新】』 ' gives '[新]'.
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");//替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
