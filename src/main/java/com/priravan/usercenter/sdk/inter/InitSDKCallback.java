/*
 * Callback type with one method; ExampleGameActivity hands azinitSDK an implementation that only
 * prints.
 */
package com.priravan.usercenter.sdk.inter;

/**
 * Called once the SDK initialisation has been started.
 */
public interface InitSDKCallback {

	void initSdkCallcack();
}
