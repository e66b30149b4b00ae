package com.priravan.usercenter.sdk.inter;

/**
 * Tells the game that the back key was pressed in an SDK screen.
 */
public interface KeybackCall {

	/**
	 * Receives the tag of the screen, "other" when it has none.
	 */
	void KeybackCall(String tag);
}
