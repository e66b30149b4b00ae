/*
 * Plain holder for one message. All state lives in the fields, and the accessors only read and
 * write them. Game and user messages share the class and are told apart by message_type. Field and
 * accessor names keep their underscores, as in getDetail_url and getIs_read.
 */
package com.priravan.usercenter.sdk.item;

/**
 * One game or user message, as received from the server and stored in the message table.
 */
public class MessageInfo {

	private long id; // server id of a user message
	private String title;
	private String titleColor; // colour string for Color.parseColor
	private String summary;
	private String detail;
	private String detail_url;
	private String begin_time;
	private String end_time;
	private String appkeys; // "0" means all games
	/**
	 * from_id and to_id have setters only; nothing in this class reads them back.
	 */
	private String from_id;
	private String to_id;
	private long upd_time; // update time
	private int istop; // 1 = pinned
	/**
	 * Kept as whatever int is set; this class gives del_flg no meaning of its own.
	 */
	private int del_flg;
	private int var; // message version
	/**
	 * Filled for game messages; for user messages the long id serves instead, so either field can
	 * be empty depending on message_type.
	 */
	private String releaseId; // key of a game message
	private int is_read; // 0 unread, 1 read
	private int message_type; // 0 game message, 1 user message
	private boolean is_del; // selected for deletion in the list

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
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

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAppkeys() {
		return appkeys;
	}

	public void setAppkeys(String appkeys) {
		this.appkeys = appkeys;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public long getUpd_time() {
		return upd_time;
	}

	public void setUpd_time(long upd_time) {
		this.upd_time = upd_time;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getDel_flg() {
		return del_flg;
	}

	public void setDel_flg(int del_flg) {
		this.del_flg = del_flg;
	}

	public int getVar() {
		return var;
	}

	public void setVar(int var) {
		this.var = var;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	/**
	 * The getter is named getIs_del rather than isIs_del, so code that looks up this property by
	 * name must use this name.
	 */
	public boolean getIs_del() {
		return is_del;
	}

	public void setIs_del(boolean is_del) {
		this.is_del = is_del;
	}
}
