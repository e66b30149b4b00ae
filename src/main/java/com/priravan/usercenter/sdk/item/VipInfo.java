/*
 * Plain holder for the VIP screen's values: each field is set and read through its own accessor
 * with no checks, conversion or derived values, so whatever a caller stores comes back unchanged.
 */
package com.priravan.usercenter.sdk.item;

/**
 * VIP state of the logged-in user as the VIP screen shows it.
 */
public class VipInfo {

	/**
	 * Kept as text, so a caller must parse it before comparing or computing with it.
	 */
	private String connection; // percent of the contact details filled in
	/**
	 * Stored apart from connection; nothing here keeps the flag and the percent in step.
	 */
	private boolean connectioned;
	/**
	 * Both amounts are strings, so comparing the current amount with the standard amount needs
	 * parsing first; string order is not numeric order.
	 */
	private String currentAmount;
	private String standardAmount; // amount needed for VIP
	private String headUrl; // head image url
	/**
	 * An int, not a boolean; this class gives no value a meaning, so writers and readers must
	 * agree on the encoding.
	 */
	private int isVip;
	private String nick;
	private String vipWelfareUrl;

	public String getConnection() {
		return connection;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public boolean isConnectioned() {
		return connectioned;
	}

	public void setConnectioned(boolean connectioned) {
		this.connectioned = connectioned;
	}

	public String getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(String currentAmount) {
		this.currentAmount = currentAmount;
	}

	public String getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(String standardAmount) {
		this.standardAmount = standardAmount;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getVipWelfareUrl() {
		return vipWelfareUrl;
	}

	public void setVipWelfareUrl(String vipWelfareUrl) {
		this.vipWelfareUrl = vipWelfareUrl;
	}
}
