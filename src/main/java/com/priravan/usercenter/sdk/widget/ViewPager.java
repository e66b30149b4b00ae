/*
 * Lays page i at x = i*width, so the pager's scrollX decides which page shows and
 * mCurrentPage*width is the rest position. A touch drag moves scrollX directly. Release then goes
 * through scrollToPage, which picks the page and starts mScroller, and computeScroll advances the
 * animation each frame and reports the dock at the end. onLayout re-aligns scrollX to the current
 * page after any size change. The listener hears onPageSelected from setAdapter and scrollToPage,
 * and onPageDocked from docked() and the first drag move.
 */
package com.priravan.usercenter.sdk.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows the pages of a {@link ViewPageAdapter} side by side, one page wide each, and moves
 * between them by a horizontal swipe or by {@link #selectPage(int, boolean)}. A fling, or a drag
 * over half the width, moves to the next or previous page; anything less springs back. The
 * pager itself intercepts no touch: subclasses decide when to take a gesture from the pages.
 */
public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {

		/** A new page became the current one (swipe or selectPage). */
		void onPageSelected(int position);

		/** The pager came to rest on the page (true) or the user started dragging it (false). */
		void onPageDocked(int position, boolean isDocked);
	}

	/** Fling speed in dp per second that turns the page regardless of the distance. */
	private static final int SNAP_VELOCITY_DP = 500;

	/**
	 * Drives animated scrolls; isFinished means the pager is at rest, which onLayout checks before
	 * re-aligning.
	 */
	private final Scroller mScroller;
	/**
	 * In pixels per second: at density 2 the threshold is 1000 px/s.
	 */
	private final int mSnapVelocity;
	/**
	 * Obtained on the first touch event of a gesture and recycled at UP or CANCEL.
	 */
	private VelocityTracker mVelocityTracker;
	private ViewPageAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mCurrentPage;
	private boolean mRepeatable = true;
	private boolean mShowEdge;
	/**
	 * Set on the first MOVE and cleared on release; while it is true, onLayout does not snap the
	 * scroll back.
	 */
	private boolean mDragging;
	/**
	 * mDownX measures the whole drag for the half-width rule, and mLastX gives the per-move delta.
	 */
	private float mDownX;
	private float mLastX;

	public ViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mSnapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * With the edge shown, a page can be pulled a quarter of the width past the first or last
	 * page and springs back on release; without it the pages stop hard at the ends.
	 */
	public void setShowEdge(Context context, boolean showEdge) {
		mShowEdge = showEdge;
	}

	/** true: moving past the last page goes to the first and back; false: the ends stop. */
	public void setRepeatable(boolean repeatable) {
		mRepeatable = repeatable;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the pages. A page chosen with selectPage before stays current and is reported
	 * as selected, so the listener learns which page is shown first.
	 */
	public void setAdapter(ViewPageAdapter adapter) {
		mAdapter = adapter;
		// Views are added in adapter order, so child index equals page index, which onLayout
		// relies on.
		removeAllViews();
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			addView(adapter.getView(i));
		}
		// Example: page 5 chosen earlier with 3 pages becomes 2; with 0 pages min gives -1 and max
		// brings it back to 0.
		mCurrentPage = Math.max(0, Math.min(mCurrentPage, count - 1));
		if (count > 0 && mListener != null) {
			// No scroll happens here; onLayout places scrollX on the current page.
			mListener.onPageSelected(mCurrentPage);
		}
	}

	public void selectPage(int page, boolean animate) {
		if (getPageCount() == 0) {
			// With no pages the index is only stored, with no listener call; setAdapter later
			// clamps it and reports it.
			mCurrentPage = page;
			return;
		}
		scrollToPage(page, animate);
	}

	private int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void scrollToPage(int page, boolean animate) {
		int count = getPageCount();
		if (page < 0 || page >= count) {
			// The count is never 0 here, because both callers return early when there are no
			// pages. Example with 3 pages: -1 wraps to (-1 % 3 + 3) % 3 = 2, and 3 wraps to 0;
			// without repeat they clamp to 0 and 2.
			page = mRepeatable ? (page % count + count) % count : Math.max(0, Math.min(page, count - 1));
		}
		boolean changed = page != mCurrentPage;
		mCurrentPage = page;
		// Measured from the current scroll, which may sit mid-drag or part-way through an
		// animation.
		int dx = page * getWidth() - getScrollX();
		if (animate && dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			invalidate();
		} else {
			// Stopping the scroller keeps computeScroll from pulling the view away from the jump.
			mScroller.forceFinished(true);
			// When already in place (dx 0), no dock is reported.
			if (dx != 0) {
				scrollTo(page * getWidth(), 0);
				docked();
			}
		}
		// Selection is reported as soon as the target is set, before an animation ends.
		if (changed && mListener != null) {
			mListener.onPageSelected(page);
		}
	}

	private void docked() {
		if (mListener != null) {
			mListener.onPageDocked(mCurrentPage, true);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset still returns true on the frame it finishes, so the dock is reported
		// exactly once per animation.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished()) {
				docked();
			} else {
				// Requests another frame, which calls computeScroll again.
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getPageCount() == 0) {
			// Returning false with no pages leaves the gesture to the parent.
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running animation where it is, so the finger catches the page.
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = true;
				if (mListener != null) {
					// Reported once per gesture, on its first move.
					mListener.onPageDocked(mCurrentPage, false);
				}
			}
			// Example: width 800 gives an edge of 200, so scrollX stays within
			// -200..(count-1)*800+200.
			int edge = mShowEdge ? getWidth() / 4 : 0;
			int max = (getPageCount() - 1) * getWidth() + edge;
			// The finger moving left lowers x, so mLastX - x is positive and the next page slides
			// in.
			scrollTo(Math.max(-edge, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag moves the page: a tap or a gesture the pages kept leaves it alone.
			int page = mCurrentPage;
			// CANCEL never changes the page; it only springs back to the current one.
			if (mDragging && ev.getAction() == MotionEvent.ACTION_UP) {
				// The 1000 unit makes the velocity pixels per second, the same unit as
				// mSnapVelocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				float moved = mDownX - x;
				if (Math.abs(velocity) > mSnapVelocity) {
					// Velocity is checked before distance; a negative velocity means the finger
					// moved left, toward the next page.
					page += velocity < 0 ? 1 : -1;
				} else if (Math.abs(moved) > getWidth() / 2) {
					// Example: width 800 and a 500-pixel drag left exceed 400, so the next page
					// follows.
					page += moved > 0 ? 1 : -1;
				}
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A page past either end wraps or clamps inside scrollToPage.
			scrollToPage(page, true);
			break;
		}
		// Returning true keeps the remaining events of the gesture coming to the pager.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// Each child is first measured with the parent's own height spec, and the tallest result
		// becomes the pager's height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without a fixed height the pager is as tall as its tallest page.
			height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(widthSpec, heightMeasureSpec);
				height = Math.max(height, getChildAt(i).getMeasuredHeight());
			}
		}
		// All pages are then measured again at that exact height, so every page gets the same
		// size.
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans [i*width, (i+1)*width), matching the page*getWidth() scroll targets.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a resize the current page is realigned unless an animation or a drag owns the
		// scroll.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentPage * width, 0);
		}
	}
}
