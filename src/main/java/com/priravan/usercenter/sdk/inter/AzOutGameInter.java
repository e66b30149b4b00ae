/*
 * Declares one no-argument callback, azOutGameInter, returning nothing.
 */
package com.priravan.usercenter.sdk.inter;

public interface AzOutGameInter {

	void azOutGameInter();
}
