/*
 * Wraps the caller's list without copying it and answers the page count and the view at an index.
 * ViewPager reads both only in setAdapter, so later changes to the list need a new setAdapter
 * call.
 */
package com.priravan.usercenter.sdk.widget;

import java.util.List;

import android.view.View;

/**
 * Holds the pages of a {@link ViewPager}; the page index is the list index.
 */
public class ViewPageAdapter {

	private final List<View> mPages;

	public ViewPageAdapter(List<View> pages) {
		mPages = pages;
	}

	public int getCount() {
		return mPages.size();
	}

	public View getView(int position) {
		// position must lie in 0..getCount()-1, or List.get throws.
		return mPages.get(position);
	}
}
