/*
 * Describes one payment request and carries it across Android components as a Parcelable. A
 * request is a scene code, an amount, a description and a callback string. Its fields are public
 * as well as wrapped by getters and setters.
 */
package com.priravan.usercenter.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentItem implements Parcelable {

	public int which = 0; //当前支付场景
	public float money = 0;
	public String desc = "";

	public String callBackInfo = "";

	public int getWhich() {
		return which;
	}

	public float getMoney() {
		return money;
	}

	public String getDesc() {
		return desc;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setWhich(int which) {
		this.which = which;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is money, desc, which, callBackInfo, which differs from the field order.
		// createFromParcel reads in this same order, so both must change together.
		dest.writeFloat(money);
		dest.writeString(desc);
		dest.writeInt(which);
		dest.writeString(callBackInfo);
	}

	public static final Parcelable.Creator<PaymentItem> CREATOR = new Parcelable.Creator<PaymentItem>() {

		@Override
		public PaymentItem createFromParcel(Parcel source) {
			PaymentItem item = new PaymentItem();
			item.money = source.readFloat();
			item.desc = source.readString();
			item.which = source.readInt();
			item.callBackInfo = source.readString();
			return item;
		}

		@Override
		public PaymentItem[] newArray(int size) {
			return new PaymentItem[size];
		}
	};
}
