/*
 * Groups the six views of one message-list row in public fields, so a list adapter can keep them
 * together with the row.
 */
package com.priravan.usercenter.sdk.item;

import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.WordBreakTextView;

/**
 * Holds the views of one row of the message list.
 */
public class MsgHolder {

	public ImageView iv_icon; // read / unread mark
	public ImageView iv_end; // arrow, or check mark in delete mode
	public ImageView iv_tap; // pinned mark
	public TextView tv_title;
	public WordBreakTextView tv_content;
	public TextView tv_time;
}
