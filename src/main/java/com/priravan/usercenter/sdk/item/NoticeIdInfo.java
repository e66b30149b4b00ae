/*
 * Plain mutable holder for just a notice's id and version strings, with getters and setters and no
 * checks; both fields start null.
 */
package com.priravan.usercenter.sdk.item;

public class NoticeIdInfo {

	 			private String noticeID;     //消息的id
	            private String NoticeVersion;  //消息的version
	            
				public String getNoticeID() {
					return noticeID;
				}
				public void setNoticeID(String noticeID) {
					this.noticeID = noticeID;
				}
				public String getNoticeVersion() {
					return NoticeVersion;
				}
				public void setNoticeVersion(String noticeVersion) {
					NoticeVersion = noticeVersion;
				}
	            
	            
}
