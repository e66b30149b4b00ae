/*
 * Plain holder for SMS registration instructions; the ints start at 0 and the strings at null
 * until set.
 */
package com.priravan.usercenter.sdk.item;

/**
 * What the register-by-SMS request returned: where and what to send, how often and how
 * far apart.
 */
public class MsgRegisterInfo {

	/**
	 * Example: interval 30 and times 3 mean three messages, sent 30 seconds apart.
	 */
	private int interval; // seconds between two sends
	private String msg_address; // number to send the SMS to
	private String msg_content; // text of the SMS
	private int times; // how many times to send

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getMsg_address() {
		return msg_address;
	}

	public void setMsg_address(String msg_address) {
		this.msg_address = msg_address;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
