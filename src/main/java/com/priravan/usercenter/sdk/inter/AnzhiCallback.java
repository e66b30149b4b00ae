package com.priravan.usercenter.sdk.inter;

import com.priravan.usercenter.sdk.item.CPInfo;

/**
 * The game's callback for login, logout and payment results.
 */
public interface AnzhiCallback {

	/**
	 * Receives the game's CPInfo and the result as a JSON string.
	 */
	void onCallback(CPInfo cpInfo, String result);
}
