/*
 * Plain holder for one recommended app. adId ties it to its advert and apporder gives its place,
 * so a list of these can be grouped by advert and sorted by apporder.
 */
package com.priravan.usercenter.sdk.item;

/**
 * One recommended app of an advert.
 */
public class RecommendAppInfo {

	/**
	 * A long that stays 0 until setAppId is called.
	 */
	private long appId;
	private String appName;
	private String appPage; // package name
	private String iconUrl;
	private String downUrl;
	private int apporder; // position in the list
	private long adId; // advert the app belongs to

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPage() {
		return appPage;
	}

	public void setAppPage(String appPage) {
		this.appPage = appPage;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public int getApporder() {
		return apporder;
	}

	public void setApporder(int apporder) {
		this.apporder = apporder;
	}

	public long getAdId() {
		return adId;
	}

	public void setAdId(long adId) {
		this.adId = adId;
	}
}
