/*
 * Plain holder for one gift's details. Every field starts as null or zero and the setters store
 * values as given, so any screen reading it has to cope with null strings.
 */
package com.priravan.usercenter.sdk.item;

/**
 * Details of one gift as shown on the gift detail screens; state is the display text
 * of the gift's status.
 */
public class GiftDetailsInfo {

	/**
	 * A long that stays 0 until setGiftId is called.
	 */
	private long giftId;
	private String iconUrl;
	private String title;
	/**
	 * deadline, validTime and the other text fields stay strings exactly as set; nothing here
	 * parses them as dates or numbers.
	 */
	private String deadline;
	private String state; // status text, e.g. obtain / obtained / finished
	/**
	 * remainNum and totalNum are independent ints; no setter keeps remainNum within 0 and
	 * totalNum.
	 */
	private int remainNum;
	private int totalNum;
	private String detail;
	private String validTime;
	private String useMethod;
	private String useRange;
	private String appName;
	/**
	 * A long that stays 0 until setAppId is called, like giftId.
	 */
	private long appId;
	private String downUrl;
	private String activationKey; // gift code obtained by the user

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public void setRemainNum(int remainNum) {
		this.remainNum = remainNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	public String getUseRange() {
		return useRange;
	}

	public void setUseRange(String useRange) {
		this.useRange = useRange;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}
}
