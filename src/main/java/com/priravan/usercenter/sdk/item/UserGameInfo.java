/*
 * Carries a player's in-game profile and passes it between Android components as a Parcelable. The
 * profile is seven strings: app name, area, uid, role, nickname, level and a memo. writeToParcel
 * and createFromParcel handle these strings in one fixed order, which both must keep. Because
 * every field has the same type, a swapped pair would not fail but would silently exchange the two
 * values.
 */
package com.priravan.usercenter.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UserGameInfo implements Parcelable {

	private String appName;
	private String gameArea;
	private String uid;

	private String userRole;
	private String nickName;
	private String gameLevel;

	private String memo;

	public String getAppName() {
		return appName;
	}

	public String getGameArea() {
		return gameArea;
	}

	public String getUid() {
		return uid;
	}

	public String getUserRole() {
		return userRole;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGameLevel() {
		return gameLevel;
	}

	public String getMemo() {
		return memo;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setGameArea(String gameArea) {
		this.gameArea = gameArea;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGameLevel(String gameLevel) {
		this.gameLevel = gameLevel;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is appName, gameArea, uid, userRole, nickName, gameLevel, memo, and null
		// strings are written and read back as null.
		dest.writeString(appName);
		dest.writeString(gameArea);
		dest.writeString(uid);
		dest.writeString(userRole);
		dest.writeString(nickName);
		dest.writeString(gameLevel);
		dest.writeString(memo);

	}

	public static final Parcelable.Creator<UserGameInfo> CREATOR = new Parcelable.Creator<UserGameInfo>() {

		@Override
		public UserGameInfo createFromParcel(Parcel source) {
			// Assigns the private fields directly, which the nested class is allowed to do,
			// reading them in exactly the write order.
			UserGameInfo userGameInfo = new UserGameInfo();
			userGameInfo.appName = source.readString();
			userGameInfo.gameArea = source.readString();
			userGameInfo.uid = source.readString();
			userGameInfo.userRole = source.readString();
			userGameInfo.nickName = source.readString();
			userGameInfo.gameLevel = source.readString();
			userGameInfo.memo = source.readString();

			return userGameInfo;
		}

		@Override
		public UserGameInfo[] newArray(int size) {
			return new UserGameInfo[size];
		}
	};

}
