/*
 * Plain holder for one strategy article. Every field is a String, browseNumber and time included,
 * so they are shown as given and never parsed here. id has a setter but no getter.
 */
package com.priravan.usercenter.sdk.item;

/**
 * One game strategy article of the strategy list.
 */
public class StrategyInfo {

	private String id;
	private String title;
	private String url;
	private String content;
	private String browseNumber;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBrowseNumber() {
		return browseNumber;
	}

	public void setBrowseNumber(String browseNumber) {
		this.browseNumber = browseNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
