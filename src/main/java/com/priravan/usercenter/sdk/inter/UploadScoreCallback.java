/*
 * Declares one no-argument callback, onUploadScoreFinished, returning nothing.
 */
package com.priravan.usercenter.sdk.inter;

public interface UploadScoreCallback {
	
	/**
	 * 领取分数接口回调
	 */
	public void onUploadScoreFinished();

}
