/*
 * Holds one notice's id, version, title, summary, detail, detail URL and time as strings. It also
 * has a process-wide shared instance reached through getInstance and a static flag. check reports
 * whether all seven text fields are filled.
 */
package com.priravan.usercenter.sdk.item;

import android.text.TextUtils;

public class NoticeContentInfo {
	
	
			private String noticeID;  //消息的id
			private String NoticeVersion; //消息的version
			private String title; //标题
			private String summary;  //摘要
			private String detail ;  //详细信息
			private String detailUtrl ; //Url方式显示
			private String time ;        //时间
			
			/**
			 * getInstance creates this shared instance lazily. Because the field is public, any
			 * code can also replace it directly.
			 */
			public static NoticeContentInfo info;   //单例模式
            /**
             * Static, so one value is shared by every instance, and it starts false.
             */
            public  static boolean ISSHOWNOTICE = false ;   //初始化公告显示是否弹框
            
            /**
             * Returns true only when contentInfo is non-null and every one of this object's seven
             * string fields is non-empty by TextUtils.isEmpty, so null and "" both fail. For
             * example, an empty summary gives false.
             */
            public Boolean check(NoticeContentInfo contentInfo){
            	if(contentInfo!=null&&isNotEmpty(noticeID)&&isNotEmpty(NoticeVersion)&&isNotEmpty(title)&&isNotEmpty(summary)&&isNotEmpty(detail)&&isNotEmpty(detailUtrl)&&isNotEmpty(time)){
            		return true ;
            	}else{
            		return false ;
            	}
            }
            // 返回字符串是否非空
            private Boolean isNotEmpty(String str){
            	return !TextUtils.isEmpty(str);
            }
            
            /**
             * Creates the shared instance on the first call and returns that same object on every
             * later call.
             */
            public static NoticeContentInfo getInstance(){
        		if(info==null)
					info = new NoticeContentInfo();
				return info;			
        	}
            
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
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getSummary() {
				return summary;
			}
			public void setSummary(String summary) {
				this.summary = summary;
			}
			public String getDetail() {
				return detail;
			}
			public void setDetail(String detail) {
				this.detail = detail;
			}
			public String getDetailUtrl() {
				return detailUtrl;
			}
			public void setDetailUtrl(String detailUtrl) {
				this.detailUtrl = detailUtrl;
			}
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}

			
}
