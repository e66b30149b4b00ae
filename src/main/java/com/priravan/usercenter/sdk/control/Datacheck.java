/*
 * Validates the login, phone, code, password and email input typed into a BaseActivity. Each check
 * shows a toast with a string resource for the first rule that fails and returns false; it returns
 * true when all its rules pass. Password lengths are counted in bytes rather than characters. The
 * combined checks run the phone or email rule before the code rule.
 */
package com.priravan.usercenter.sdk.control;

import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.usercenter.sdk.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测数据的合法性
 * 
 * 
 */
public class Datacheck {
	/**
	 * Resolved once when the class loads; Charset.forName throws if the runtime lacks this
	 * charset.
	 */
	private static final Charset GB2312 = Charset.forName("GB2312");

	public static boolean logincheck(String loginName, String pwd,
			BaseActivity mActivity) {
		try {
			// Empty name or password fails first, before any other rule.
			if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(pwd)) {
				mActivity.showToast(mActivity.getString("anzhi_user_pwd_null"), Toast.LENGTH_SHORT);
				return false;
			}
			// A name containing any one of the four characters % , < > is rejected.
			for (char a : "%,<>".toCharArray()) {
				if (loginName.contains(a + "")) {
					mActivity.showToast(mActivity.getString("anzhi_user_name_error1"), Toast.LENGTH_SHORT);
					return false;
				}
			}
			// Length is in GB2312 bytes: 8 ASCII letters count 8 and pass, and 3 Chinese
			// characters count 6 (2 bytes each) and also pass; anything under 6 or over 16 bytes
			// fails.
			if (pwd.getBytes("GB2312").length > 16
					|| pwd.getBytes("GB2312").length < 6) {
				mActivity.showToast(mActivity.getString("anzhi_user_pwd_error1"), Toast.LENGTH_SHORT);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 判断手机号码
	 * 
	 * @param tel
	 *            手机号码
	 * @param mActivity
	 *            和用户交互的activity
	 * @return
	 */
	public static boolean checkTel(String tel, BaseActivity mActivity) {

		boolean isTelOk = false;
		if (TextUtils.isEmpty(tel)) {
			mActivity.showToast(mActivity.getString("anzhi_user_tel_txt"), Toast.LENGTH_SHORT);
		} else if (tel.startsWith("1") && tel.length() == 11) {
			isTelOk = true;
		} else {
			mActivity.showToast(mActivity.getString("anzhi_user_tel_error"), Toast.LENGTH_SHORT);
		}
		return isTelOk;
	}

	public static boolean bindTelCheck(String tel, String code,
			BaseActivity mActivity) {

		// Short-circuits, so when the phone fails the code is not checked and only one toast
		// appears.
		return checkTel(tel, mActivity) && checkCode(code, mActivity);
	}

	/**
	 * 判断验证码
	 * 
	 * @param code
	 *            验证码
	 * @param mActivity
	 *            和用户交互的activity
	 * @return
	 */
	public static boolean checkCode(String code, BaseActivity mActivity) {
		boolean isCodeOk = false;
		// A code passes only with exactly 6 characters.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			mActivity.showToast(mActivity.getString("anzhi_user_auth_code_txt"), Toast.LENGTH_SHORT);
		} else {
			isCodeOk = true;
		}
		return isCodeOk;
	}

	/**
	 * 
	 * 检验修改密码数据合法量
	 * 
	 * @param pwd1
	 *            新密码
	 * @param pwd2
	 *            再次确认密码
	 * @param mActivity
	 *            和用户交互的activity
	 * @return
	 */
	public static boolean checkPwd(String pwd1, String pwd2,
			BaseActivity mActivity) {
		boolean isPassWordOk = false;
		// Checks run in order: empty, forbidden characters, mismatch with the confirmation, then
		// length; only the first failure is shown.
		if (TextUtils.isEmpty(pwd1)) {
			mActivity.showToast(mActivity.getString("anzhi_user_pwd_is_null"), Toast.LENGTH_SHORT);
			return isPassWordOk;
		}
		for (char a : "%,<>".toCharArray()) {
			if (pwd1.contains(a + "")) {
				mActivity.showToast(mActivity.getString("anzhi_user_pwd_error2"), Toast.LENGTH_SHORT);
				return isPassWordOk;
			}
		}
		if (!pwd1.equals(pwd2)) {
			mActivity.showToast(mActivity.getString("anzhi_user_pwd_no_same"), Toast.LENGTH_SHORT);
			return isPassWordOk;
		}
		// Length here is counted in bytes of the platform default charset and must be 6 to 16
		// inclusive.
		if (!(pwd1.getBytes().length >= 6 && pwd1.getBytes().length <= 16)) {
			mActivity.showToast(mActivity.getString("anzhi_user_pwd_error1"), Toast.LENGTH_SHORT);
			return isPassWordOk;
		} else {
			isPassWordOk = true;
		}
		return isPassWordOk;
	}

	/**
	 * 密码是否符合规则,true 合法 false不合法
	 * 
	 * @param pwdold
	 *            原始密码
	 * @param pwd1
	 *            新密码
	 * @param pwd2
	 *            确认密码
	 * @param mActivity
	 *            和用户交互的activity
	 * @return
	 */
	public static boolean checkPwd(String pwdold, String pwd1, String pwd2,
			BaseActivity mActivity) {
		boolean isPassWordOk = false;
		if (TextUtils.isEmpty(pwdold)) {
			mActivity.showToast(mActivity.getString("anzhi_user_pwd_is_null"), Toast.LENGTH_SHORT);
		} else {
			try {
				// The old password must also be 6 to 16 GB2312 bytes; an unsupported encoding
				// skips this rule and checking goes on with the new password.
				if (pwdold.getBytes("GB2312").length > 16
						|| pwdold.getBytes("GB2312").length < 6) {
					mActivity.showToast(mActivity.getString("anzhi_user_pwd_error1"), Toast.LENGTH_SHORT);
					return isPassWordOk;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(pwd1)) {
				mActivity.showToast(mActivity.getString("anzhi_user_pwd_is_null"), Toast.LENGTH_SHORT);
			} else {
				for (char a : "%,<>".toCharArray()) {
					if (pwd1.contains(a + "")) {
						mActivity.showToast(mActivity.getString("anzhi_user_pwd_error1"), Toast.LENGTH_SHORT);
						Toast.makeText(mActivity, mActivity.getString("anzhi_user_pwd_error2"), Toast.LENGTH_SHORT).show();
						return isPassWordOk;
					}
				}
				// Uses the cached charset, so no UnsupportedEncodingException can arise here;
				// "abcdef" measures 6 and passes.
				if (!(pwd1.getBytes(GB2312).length >= 6 && pwd1.getBytes(GB2312).length <= 16)) {
					mActivity.showToast(mActivity.getString("anzhi_user_pwd_error1"), Toast.LENGTH_SHORT);
					return isPassWordOk;
				} else {
					// Equality with the confirmation is checked last, after the new password's
					// character and length rules.
					if (!pwd1.equals(pwd2)) {
						mActivity.showToast(mActivity.getString("anzhi_user_pwd_no_same"), Toast.LENGTH_SHORT);
					} else {
						isPassWordOk = true;
					}
				}
			}
		}
		return isPassWordOk;

	}

	public static boolean bindEmailCheck(String email, String code,
			BaseActivity mActivity) {

		// Short-circuits like bindTelCheck: the code is checked only after the email passes.
		return checkEmail(email, mActivity) && checkCode(code, mActivity);
	}

	/**
	 * 判断邮箱地址
	 * 
	 * @param email
	 *            邮箱地址
	 * @param mActivity
	 *            和用户交互的activity
	 * @return
	 */
	public static boolean checkEmail(String email, BaseActivity mActivity) {
		boolean isEmailOk = false;
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(
					mActivity,
					mActivity.getString("anzhi_user_email_null"),
					Toast.LENGTH_SHORT).show();
		} else if (!checkEmailPattern(email)) {
			Toast.makeText(
					mActivity,
					mActivity.getString("anzhi_user_email_error"),
					Toast.LENGTH_SHORT).show();
		} else {
			isEmailOk = true;
		}
		return isEmailOk;
	}

	/**
	 * 验证邮箱地址合法性....
	 * 
	 * @param email
	 *            邮箱地址
	 * @return
	 */
	public static boolean checkEmailPattern(String email) {
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.find();
	}

}
