package com.priravan.usercenter.sdk.control;

/**
 * 后台异步任务回调
 */
public interface AsyncCallback {

	/**
	 * 后台异步任务
	 */
	public void onDoneInBackground();

}
