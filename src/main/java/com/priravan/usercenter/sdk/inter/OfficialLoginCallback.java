package com.priravan.usercenter.sdk.inter;

/**
 * Callback type of the official login screen; it declares no method.
 */
public interface OfficialLoginCallback {

}
