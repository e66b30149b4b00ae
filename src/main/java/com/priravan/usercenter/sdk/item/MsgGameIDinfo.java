/*
 * Plain mutable holder pairing a message's id and version with a user id and an app key, all
 * strings that start null, with only getters and setters.
 */
package com.priravan.usercenter.sdk.item;

public class MsgGameIDinfo {
	private String MsgId ;       //消息的id
    private String MsgVersion ; //消息的version
    
    private String uid ;          //用户id
    private String Appkey ;       //游戏id
    
	public String getMsgId() {
		return MsgId;
	}
	public void setMsgId(String msgId) {
		MsgId = msgId;
	}
	public String getMsgVersion() {
		return MsgVersion;
	}
	public void setMsgVersion(String msgVersion) {
		MsgVersion = msgVersion;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAppkey() {
		return Appkey;
	}
	public void setAppkey(String appkey) {
		Appkey = appkey;
	}
}
