/*
 * Plain holder for one verification-code exchange. The request side fills tel or email, loginName
 * and type. validCode is stored from the server's answer so that the follow-up request can send it
 * back. Every field starts as null, and no setter checks its value.
 */
package com.priravan.usercenter.sdk.item;

/**
 * Data of one verification-code request: the phone or email it goes to, its purpose
 * (type) and the validcode the server returned for it.
 */
public class AuthCodeInfo {

	private String tel;
	private String email;
	private String loginName;
	private String type; // "0" bind email, "1" unbind email, "2" bind phone, "3" unbind phone, "4" set / "5" clear pay password
	private String validCode; // returned by the code request, sent back with the typed code

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
