/*
 * Holds everything known about one account: identity and tokens, profile details, counters such as
 * gifts and certificates, and a head image kept both as a URL and as a Bitmap. All accessors are
 * plain reads and writes except getUserName, which picks the name to display. A freshly built
 * object has null strings, zero numbers and an empty address, so getUserName returns null for it.
 */
package com.priravan.usercenter.sdk.item;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * The logged-in user (a new object is the logged-out state) or one saved account.
 * Field names follow the accessor names as used, including loginTpye and lastlongtime.
 */
public class UserInfo {

	private String loginName;
	private String nickname;
	/**
	 * uid is a String, unlike the numeric ids of the other item classes.
	 */
	private String uid;
	private String userToken; // token for logging in again
	private String sid; // session token
	/**
	 * loginTime is a long while lastlongtime is a String; they are set separately and never
	 * converted into each other here.
	 */
	private long loginTime;
	private int state; // 1 = current account
	private String tel;
	private String email;
	private String image; // head image url
	/**
	 * The decoded head image is held in memory with the object; it has its own setter and is not
	 * derived from image here.
	 */
	private Bitmap imageHeader; // head image
	private int loginTpye; // 0 = own account, else third-party login
	private int vip;
	private int azmoney;
	/**
	 * certificate and allcertificate, like giftbagNum and allgiftbagNum, are pairs of counters
	 * kept side by side; nothing here checks one against the other.
	 */
	private int certificate;
	private int allcertificate;
	private int giftbagNum;
	private int allgiftbagNum;
	private int ispaypwd; // 1 = pay password set
	private String lastlongtime; // last login time
	private String location; // last login place
	private int sex; // 1 male, 2 female
	private String birthday;
	private String address = ""; // parts separated by "|"; starts as "" because it is shown with replace()
	private String star;
	private String msn; // holds the QQ number
	/**
	 * honor, level and points have setters but no getters, so their values cannot be read back
	 * through this class.
	 */
	private String honor;
	private String level;
	private String points;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Bitmap getImageHeader() {
		return imageHeader;
	}

	public void setImageHeader(Bitmap imageHeader) {
		this.imageHeader = imageHeader;
	}

	public int getLoginTpye() {
		return loginTpye;
	}

	public void setLoginTpye(int loginTpye) {
		this.loginTpye = loginTpye;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getAzmoney() {
		return azmoney;
	}

	public void setAzmoney(int azmoney) {
		this.azmoney = azmoney;
	}

	public int getCertificate() {
		return certificate;
	}

	public void setCertificate(int certificate) {
		this.certificate = certificate;
	}

	public int getAllcertificate() {
		return allcertificate;
	}

	public void setAllcertificate(int allcertificate) {
		this.allcertificate = allcertificate;
	}

	public int getGiftbagNum() {
		return giftbagNum;
	}

	public void setGiftbagNum(int giftbagNum) {
		this.giftbagNum = giftbagNum;
	}

	public int getAllgiftbagNum() {
		return allgiftbagNum;
	}

	public void setAllgiftbagNum(int allgiftbagNum) {
		this.allgiftbagNum = allgiftbagNum;
	}

	public int getIspaypwd() {
		return ispaypwd;
	}

	public void setIspaypwd(int ispaypwd) {
		this.ispaypwd = ispaypwd;
	}

	public String getLastlongtime() {
		return lastlongtime;
	}

	public void setLastlongtime(String lastlongtime) {
		this.lastlongtime = lastlongtime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Returns 0 when sex was never set, a value outside the 1 and 2 listed for the field.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Returns "" rather than null until setAddress is called; setAddress(null) removes that
	 * guarantee.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	/**
	 * The name to show: the nickname if set, else the login name.
	 */
	public String getUserName() {
		// TextUtils.isEmpty treats both null and "" as empty, so a nickname of "" falls back to
		// loginName. Example: nickname "" and loginName "abc" give "abc", and if both are unset
		// the result is null.
		return TextUtils.isEmpty(nickname) ? loginName : nickname;
	}
}
