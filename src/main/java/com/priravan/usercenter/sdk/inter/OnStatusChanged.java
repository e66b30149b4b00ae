/*
 * Declares one callback that receives an app id and a status string.
 */
package com.priravan.usercenter.sdk.inter;

public interface OnStatusChanged {
	
	public void changeStatus(long appId, String status);

}
