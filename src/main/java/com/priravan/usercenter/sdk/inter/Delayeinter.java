/*
 * Declares one no-argument callback, periodChange, returning nothing.
 */
package com.priravan.usercenter.sdk.inter;

public interface Delayeinter {

	void periodChange();
}
