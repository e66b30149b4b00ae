/*
 * Carries a game's configuration for the SDK and moves it between Android components as a
 * Parcelable. The configuration is the app key, secret, channel, game name, official-login flag,
 * game type and two feature flags. writeToParcel and CREATOR.createFromParcel must write and read
 * the same fields in the same order, with booleans as single bytes, so a change to one needs the
 * same change to the other. Strings start empty and the channel has a preset default, while the
 * type and flags start at 0 or false.
 */
package com.priravan.usercenter.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class CPInfo implements Parcelable {
	private String mAppKey = "";
	private String mSecret = "";
	private String mChannel = "Anzhi";
	private String mGameName = "";
	private boolean mIsOpenOfficialLogin = false;
	/**
	 * These are values meant for mGameType. Nothing here checks that mGameType is one of them, so
	 * any int is stored and parcelled as given.
	 */
	public static final int ONLINE_GAME = 0;
	public static final int STANDALONE_GAME = 1;
	private int mGameType;

	private boolean isRank; // 排行榜
	private boolean bindAccount; // 是否需要绑定账号

	public String getAppKey() {
		return mAppKey;
	}

	public String getSecret() {
		return mSecret;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getGameName() {
		return mGameName;
	}

	public boolean isOpenOfficialLogin() {
		return mIsOpenOfficialLogin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAppKey);
		dest.writeString(mSecret);
		dest.writeString(mChannel);
		dest.writeString(mGameName);
		// Booleans go out as one byte, 1 for true and 0 for false, and the reader treats only 1 as
		// true.
		dest.writeByte((byte) (mIsOpenOfficialLogin ? 1 : 0));
		dest.writeInt(mGameType);
		dest.writeByte((byte) (isRank ? 1 : 0));
		dest.writeByte((byte) (bindAccount ? 1 : 0));

	}

	public static final Parcelable.Creator<CPInfo> CREATOR = new Parcelable.Creator<CPInfo>() {

		@Override
		public CPInfo createFromParcel(Parcel source) {
			// Fields are assigned directly rather than through setters, overwriting the
			// initializer defaults. readString gives null wherever null was written.
			CPInfo cpInfo = new CPInfo();
			cpInfo.mAppKey = source.readString();
			cpInfo.mSecret = source.readString();
			cpInfo.mChannel = source.readString();
			cpInfo.mGameName = source.readString();
			// Any byte other than 1, such as 0 or 2, reads back as false.
			cpInfo.mIsOpenOfficialLogin = (source.readByte() == 1 ? true : false);
			cpInfo.mGameType = source.readInt();
			cpInfo.isRank = source.readByte() == 1 ? true : false;
			cpInfo.bindAccount = source.readByte() == 1 ? true : false;
			return cpInfo;
		}

		@Override
		public CPInfo[] newArray(int size) {
			return new CPInfo[size];
		}
	};

	public void setAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	public void setSecret(String mSecret) {
		this.mSecret = mSecret;
	}

	public void setChannel(String mChannel) {
		this.mChannel = mChannel;
	}

	public void setGameName(String mGameName) {
		this.mGameName = mGameName;
	}

	public void setOpenOfficialLogin(boolean isOpenOfficialLogin) {
		this.mIsOpenOfficialLogin = isOpenOfficialLogin;
	}

	@Override
	public String toString() {
		return "CPInfo [appKey=" + mAppKey + ", secret=" + mSecret
				+ ", channel=" + mChannel + ", gameName=" + mGameName
				+ ", gameType=" + mGameType + ", isRank=" + isRank
				+ ", bindAccount=" + bindAccount + ", openOfficialLogin="
				+ mIsOpenOfficialLogin + "]";
	}

	public int getGameType() {
		return mGameType;
	}

	public void setGameType(int mGameType) {
		this.mGameType = mGameType;
	}

	public boolean isRank() {
		return isRank;
	}

	public void setRank(boolean isRank) {
		this.isRank = isRank;
	}

	public boolean isBindAccount() {
		return bindAccount;
	}

	public void setBindAccount(boolean bindAccount) {
		this.bindAccount = bindAccount;
	}

}
