/*
 * Describes one gift bag and the app it belongs to, and passes it between Android components as a
 * Parcelable. It holds the ids, name, status text, validity both as display strings and as long
 * timestamps, contents, activation key, use range, icon, tag, total and remaining counts, and
 * download data for the app. writeToParcel and createFromParcel must keep the same field order and
 * types, because a Parcel carries no field names. Reading a long where an int was written shifts
 * every later value. Every other member is a plain getter or setter with no checks.
 */
package com.priravan.usercenter.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftbagInfo implements Parcelable {

	private long giftId;
	private String gift_txt; // 状态
	private String giftName; // 礼包名字
	private String packagename;
	/**
	 * This is the display form of the start. The long startime below is a separate field, and
	 * nothing here keeps the two in step.
	 */
	private String startime_st; // 开始时间
	private String endtime_st; // 结束时间
	private long startime; // 开始时间
	private long endtime; // 结束时间
	private String giftdetails; // 礼包内容
	private String activationKey; // 动态获取到的的礼包码
	private String useRange; // 使用范围
	private String giftIcon;
	/**
	 * giftTag, allNumber and remainNumber are stored as given, and no check keeps remainNumber
	 * between 0 and allNumber.
	 */
	private int giftTag;
	private int allNumber;
	private int remainNumber;

	/**
	 * These fields describe the app the gift is tied to and are parcelled after the gift's three
	 * counts.
	 */
	private long appSize;
	private String appName;
	private long appId;
	private String appDownUrl;
	private String appVersionName;
	private long appVersionCode;
	
	
	private long obtainTime; //获取礼包时的时间
	/**
	 * serviceId is parcelled last, after appId, in both directions.
	 */
	private String serviceId;
	
	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public long getStartime() {
		return startime;
	}

	public void setStartime(long startime) {
		this.startime = startime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getGiftdetails() {
		return giftdetails;
	}

	public void setGiftdetails(String giftdetails) {
		this.giftdetails = giftdetails;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}


	public String getUseRange() {
		return useRange;
	}

	public void setUseRange(String useRange) {
		this.useRange = useRange;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftTag() {
		return giftTag;
	}

	public void setGiftTag(int giftTag) {
		this.giftTag = giftTag;
	}

	public int getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(int allNumber) {
		this.allNumber = allNumber;
	}

	public int getRemainNumber() {
		return remainNumber;
	}

	public void setRemainNumber(int remainNumber) {
		this.remainNumber = remainNumber;
	}

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getStartime_st() {
		return startime_st;
	}

	public void setStartime_st(String startime_st) {
		this.startime_st = startime_st;
	}

	public String getEndtime_st() {
		return endtime_st;
	}

	public void setEndtime_st(String endtime_st) {
		this.endtime_st = endtime_st;
	}

	public String getGift_txt() {
		return gift_txt;
	}

	public void setGift_txt(String gift_txt) {
		this.gift_txt = gift_txt;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}

	public long getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(long appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	
	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public long getObtainTime() {
		return obtainTime;
	}

	public void setObtainTime(long obtainTime) {
		this.obtainTime = obtainTime;
	}
	
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format: giftId, status text, name, package, start and end
		// strings, then the start and end longs. After those come details, key, range, icon, three
		// ints, the app fields and serviceId.
		dest.writeLong(giftId);
		dest.writeString(gift_txt);
		dest.writeString(giftName);
		dest.writeString(packagename);
		dest.writeString(startime_st);
		dest.writeString(endtime_st);

		// The long timestamps follow the two display strings, and createFromParcel reads them at
		// that same point.
		dest.writeLong(startime);
		dest.writeLong(endtime);

		dest.writeString(giftdetails);
		dest.writeString(activationKey);

		dest.writeString(useRange);
		dest.writeString(giftIcon);
		// The three ints go in the order tag, total, remaining. Swapping two of them here without
		// swapping the reads would silently exchange their values.
		dest.writeInt(giftTag);
		dest.writeInt(allNumber);
		dest.writeInt(remainNumber);

		dest.writeLong(appSize);
		dest.writeString(appName);
		dest.writeString(appDownUrl);
		dest.writeString(appVersionName);
		// appVersionCode is written before appId, and the reader mirrors that order exactly.
		dest.writeLong(appVersionCode);
		dest.writeLong(appId);
		dest.writeString(serviceId);
	}

	public static final Parcelable.Creator<GiftbagInfo> CREATOR = new Parcelable.Creator<GiftbagInfo>() {
		@Override
		public GiftbagInfo createFromParcel(Parcel source) {
			// Fills a fresh instance through the setters, with one read for each write in
			// writeToParcel, so the two lists must line up one for one.
			GiftbagInfo gift = new GiftbagInfo();
			gift.setGiftId(source.readLong());
			gift.setGift_txt(source.readString());

			gift.setGiftName(source.readString());
			gift.setPackagename(source.readString());
			gift.setStartime_st(source.readString());
			gift.setEndtime_st(source.readString());

			gift.setStartime(source.readLong());
			gift.setEndtime(source.readLong());

			gift.setGiftdetails(source.readString());
			// readString gives back null wherever writeString was given null, so any string field
			// here may be null.
			gift.setActivationKey(source.readString());

			gift.setUseRange(source.readString());

			gift.setGiftIcon(source.readString());

			gift.setGiftTag(source.readInt());
			gift.setAllNumber(source.readInt());
			gift.setRemainNumber(source.readInt());

			gift.setAppSize(source.readLong());
			gift.setAppName(source.readString());
			gift.setAppDownUrl(source.readString());
			gift.setAppVersionName(source.readString());
			gift.setAppVersionCode(source.readLong());
			gift.setAppId(source.readLong());
			gift.setServiceId(source.readString());
			return gift;
		}

		@Override
		public GiftbagInfo[] newArray(int size) {
			return new GiftbagInfo[size];
		}
	};

	@Override
	public String toString() {
		// Joins the fields as name=value pairs inside brackets. For example, a fresh object with
		// id 5 and name Pack gives GiftbagInfo [giftId=5, gift_txt=null, giftName=Pack, ...].
		return "GiftbagInfo [giftId=" + giftId + ", gift_txt=" + gift_txt
				+ ", giftName=" + giftName + ", packagename=" + packagename
				+ ", startime_st=" + startime_st + ", endtime_st=" + endtime_st
				+ ", startime=" + startime + ", endtime=" + endtime
				+ ", giftdetails=" + giftdetails + ", activationKey="
				+ activationKey + ", useRange=" + useRange + ", giftIcon="
				+ giftIcon + ", giftTag=" + giftTag + ", allNumber="
				+ allNumber + ", remainNumber=" + remainNumber + ", appSize="
				+ appSize + ", appName=" + appName + ", appDownUrl="
				+ appDownUrl + ", appVersionName=" + appVersionName
				+ ", appVersionCode=" + appVersionCode + ", appId=" + appId
				+ "]";
	}

}
