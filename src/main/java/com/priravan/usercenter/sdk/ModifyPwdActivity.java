/*
 * Lets the signed-in user change their password: three fields are read, checked by
 * Datacheck.checkPwd, and sent through ModifyPasswordProtocol as a background call. The result
 * comes back to onPostExecute, where success clears the stored password for the current account
 * and logs out, and other codes either send the user to login or show the server's message.
 */
package com.priravan.usercenter.sdk;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.sdk.protocol.ModifyPasswordProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

/**
 * 修改密码界面
 *
 */

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private View mRootView;
    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;
    private Button mConfirmModifyBtn;
    private AnzhiUserCenter mAnzhiCenter;
    private CPInfo mCPinfo;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mConfirmModifyBtn.getId()) {
            // Inputs are trimmed, so leading or trailing spaces reach neither the check nor the
            // server.
            String oldPwd = mOldPwdEt.getText().toString().trim();
            String newPwd = mNewPwdEt.getText().toString().trim();
            String confirmPwd = mConfirmPwdEt.getText().toString().trim();
            if (Datacheck.checkPwd(oldPwd, newPwd, confirmPwd, this)) {
                // The protocol takes the new password before the old one; setProtocol comes before
                // doAsync so the background call runs this request.
                JsonProtocol<Object> protocol = new ModifyPasswordProtocol(this, mCPinfo, newPwd, oldPwd);
                setProtocol(protocol);
                doAsync(this);
            }
        }
    }

    @Override
    public View createView() {
        mAnzhiCenter = AnzhiUserCenter.getInstance();
        mCPinfo = mAnzhiCenter.getCPInfo();
        mRootView = View.inflate(this, getLayoutId("azuc_pwd_modify"), null);
        mOldPwdEt = (EditText) findViewByName(mRootView, "oldPwd_et");
        mNewPwdEt = (EditText) findViewByName(mRootView, "newPwd_et");
        mConfirmPwdEt = (EditText) findViewByName(mRootView, "confirmPwd_et");
        mConfirmPwdEt.addTextChangedListener(mWatcher);
        mConfirmModifyBtn = (Button) findViewByName(mRootView, "submit");
        StyleUtil.setStyle(mConfirmModifyBtn, this);
        mConfirmModifyBtn.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public String getActionTitle() {
        return getString("anzhi_modifyPwd");
    }

    @Override
    public void onHandlerMessage(Message msg) {
    }

    @Override
    protected void changeButtonStatusByInput(int id, CharSequence s) {
        if (id == mConfirmPwdEt.getId()) {
            // Only edits in the confirm field change the submit button's state, with 6 passed to
            // changeButtonStatus.
            changeButtonStatus(mConfirmModifyBtn, s, 6);
        }
    }

    @Override
    protected void onPostExecute(int code, String codeDesc, Object data) {
        switch (code) {
            case 200:
                // On 200 the server text is shown, the saved password of the current account is
                // cleared, and the user is logged out.
                showToast(codeDesc, Toast.LENGTH_SHORT);
                UserInfo user = TableAccount.getInstance(this).getCurrentUserInfo(this);
                TableAccount.getInstance(this).clearPwd(user);
                AnzhiUserCenter.getInstance().logout(this);
                break;
            default:
                // Codes that getresLogin flags send the user to login with the server message;
                // otherwise the message is shown when present.
                if (getresLogin(code)) {
                    login(codeDesc);
                } else {
                    if (codeDesc != null) {
                        showToast(codeDesc, Toast.LENGTH_SHORT);
                    }
                }
        }
    }
}
