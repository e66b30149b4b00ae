/*
 * Declares one callback, tipRefresh, that is handed a single int value.
 */
package com.priravan.usercenter.sdk.inter;

public interface TipbroadcastInter {


    void tipRefresh(int number);
}
