/*
 * Plain mutable holder for one advert: its type, id, start and end timestamps, a target string
 * with its type code, a picture URL and a title. It has no logic, and every getter returns the
 * field as last set. Unset numbers stay 0 and unset strings stay null.
 */
package com.priravan.usercenter.sdk.item;

public class AdvertInfo {

	private int adType; // 类型

	private long adId; // 广告ID
	private long starttime; // 开始时间戳
	private long endtime; // 结束时间戳

	private String adOpenUrl; // H5地址或者PackageName

	/**
	 * Unlike its siblings, this field name starts with a capital letter, so setAdOpenUrlType
	 * assigns it without "this". The parameter differs only in case, so there is no shadowing.
	 */
	private int AdOpenUrlType; // 打开地址的类型
	
	private String ad_picture; //图片的url
	private String title; //标题

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public long getAdId() {
		return adId;
	}

	public void setAdId(long adId) {
		this.adId = adId;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getAdOpenUrl() {
		return adOpenUrl;
	}

	public void setAdOpenUrl(String adOpenUrl) {
		this.adOpenUrl = adOpenUrl;
	}

	public int getAdOpenUrlType() {
		return AdOpenUrlType;
	}

	public void setAdOpenUrlType(int adOpenUrlType) {
		AdOpenUrlType = adOpenUrlType;
	}

	public String getAd_picture() {
		return ad_picture;
	}

	public void setAd_picture(String ad_picture) {
		this.ad_picture = ad_picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
