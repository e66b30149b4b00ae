/*
 * Masks contact data for display and builds a download-failure message. confusionTel keeps the
 * first and last three characters of a phone number around five asterisks. confusionemall masks
 * only the part before the first "@" through maskMiddle and keeps the domain; both return null for
 * empty or rejected input.
 */
package com.priravan.usercenter.sdk.util;

import android.text.TextUtils;

import com.priravan.usercenter.sdk.control.Datacheck;

public class StringUtil {
    /**
     * 替换手机号码中间部分为星号
     * 
     * @param beforeCuse
     * @return
     */
    public static String confusionTel(String tel) {
        // Needs at least five characters, so "13812345678" becomes "138*****678" and shorter or
        // empty input gives null.
        if (!TextUtils.isEmpty(tel) && tel.length() >= 5) {
            tel = tel.substring(0, 3).concat("*****")
                    .concat(tel.substring(tel.length() - 3));
        } else {
            tel = null;
        }
        return tel;

    }

    public static String confusionemall(String email) {
        // Only addresses accepted by Datacheck.checkEmailPattern are masked; anything else returns
        // null, not the original text.
        if (!TextUtils.isEmpty(email) && Datacheck.checkEmailPattern(email)) {
            String e_mail = maskMiddle(email.substring(0, email.indexOf("@")));
            email = e_mail.concat(email.substring(email.indexOf("@")));
        } else {
            email = null;
        }
        return email;
    }

    /**
     * Lengths 1 to 6 use fixed patterns: "abcd" becomes "a**d" and "abcdef" becomes "ab***f".
     */
    private static String maskMiddle(String e_mail) {
        if (e_mail.length() == 1) {
            // 只有一位时保持不变
        } else if (e_mail.length() == 2) {
            e_mail = e_mail.substring(0, 1).concat("*");
        } else if (e_mail.length() == 3) {
            e_mail = e_mail.substring(0, 1).concat("*").concat(e_mail.substring(2));
        } else if (e_mail.length() == 4) {
            e_mail = e_mail.substring(0, 1).concat("**").concat(e_mail.substring(3));
        } else if (e_mail.length() == 5) {
            e_mail = e_mail.substring(0, 1).concat("***").concat(e_mail.substring(4));
        } else if (e_mail.length() == 6) {
            e_mail = e_mail.substring(0, 2).concat("***").concat(e_mail.substring(5));
        } else if (e_mail.length() >= 7) {
            int length = e_mail.length();
            // Length 8 keeps (8-4)/2=2 leading and (8-6)/2=1 trailing characters ("abcdefgh" to
            // "ab*****h"); length 7 keeps one at each end ("abcdefg" to "a*****g").
            if (length % 2 == 0) {
                e_mail = e_mail.substring(0, (length - 4) / 2).concat("*****")
                        .concat(e_mail.substring(length - (length - 6) / 2));
            } else if (length % 2 == 1) {
                e_mail = e_mail.substring(0, (length - 5) / 2).concat("*****")
                        .concat(e_mail.substring(length - (length - 5) / 2));
            }
        } else {
            // Reached only for an empty name.
            e_mail = null;
        }
        return e_mail;
    }

    public static String getDownloadFailToast(String name) {
        return "\"" + name + "\"软件下载失败，请稍后重试";
    }
}
