/*
 * Declares an empty class with no fields or methods.
 */
package com.priravan.usercenter.sdk.control;

public class LoginControl {
}
