package com.priravan.usercenter.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import com.priravan.usercenter.sdk.util.LogUtils;

/**
 * Runnable that scrolls from one position to another in an animated,
 * time based manner
 * 
 */
public abstract class ScrollRunnable implements Runnable {

	protected Handler mHandler;
	protected View mHandlerView;
	private boolean mScrolling;

	protected long mDuration;
	
	protected int mStartLocation;
	protected int mCurrentLocation;
	protected int mDistance;

	protected long mStartTime;

	public ScrollRunnable(Handler handler) {
		mHandler = handler;
		mScrolling = false;
	}

	public ScrollRunnable(View view) {
		mHandlerView = view;
		mScrolling = false;
	}

	public boolean isScrolling() {
		return mScrolling;
	}

	/**
	 * Uses the default 300 ms duration.
	 */
	public void start(int from, float velocity) {
		start(from, velocity, 300);
	}
	
	/**
	 * Start scrolling based on a fling gesture. The distance travelled will
	 * depend on the initial velocity of the fling.
	 * 
	 * @param from
	 *            Position to start at
	 * @param velocity
	 *            Initial velocity of the fling gesture
	 * @param minDuration
	 *            Duration of the scroll
	 */
	public void start(int from, float velocity, long minDuration) {
		// Despite its name, this becomes the end position passed as "to". For example, from 0 at
		// velocity 2 over 300 ms gives 0 + 300*2*1.5 = 900.
		int distance;
		if (velocity > 0) {
			// If traveling down 3/2 times faster than finger
			distance = from
					+ (int) (minDuration * velocity * 1.5f);
		} else {
			// If traveling up, half finger speed
			distance = from + (int) (-velocity * minDuration / 2);
		}
		start(from, distance, minDuration);
	}

	
	/**
	 * Start scrolling based on a fling gesture. The duration of the scroll
	 * depends on the initial velocity of the fling.
	 * 
	 * @param from
	 *            Position to start at
	 * @param to
	 *            The end position
	 * @param velocity
	 *            Initial velocity of the fling gesture
	 */

	public void start(int from, int to, float velocity) {
		// Zero velocity returns early, which avoids dividing by zero. Any scroll already running
		// is left as it is.
		if (velocity == 0) {
			return;
		}
		// Estimate how many milliseconds the fling has lasted
		long duration;
		if (velocity > 0) {
			// This is the inverse of the estimate above. A distance of 900 at velocity 2 gives
			// 1800/6 = 300 ms.
			duration = (long) ((to - from) * 2 / (3.0f * velocity));
		} else {
			duration = (long) ((to - from) * 2 / (-velocity));
		}
		
		start(from, to, duration);
	}	
	
	/**
	 * Start scrolling with the default duration.
	 * 
	 * @param from
	 *            Position to start at
	 * @param to
	 *            The end position
	 */
	public void start(int from, int to) {
		start(from, to, 300);
	}
	
	/**
	 * 
	 * @param start
	 * @param velocity
	 * @param deceleration
	 */
	
	public void startDeceleration(int start, float velocity, float deceleration) {
		if (velocity == 0) {
			return;
		}
		if ( (velocity > 0 && deceleration >= 0) || (velocity < 0 && deceleration <=0) ) {
			// The sign of deceleration must be contrary to the sign velocity;
			LogUtils.e("", "The friction's sign should be contrary to the initial velocity's.");
		}
		
		// Under linear deceleration, the scroll lasts v/|a|, and the distance is the triangle area
		// v*t/2. For example, v=2 and a=-0.01 give 200 ms and a distance of 200.
		long duration = (long) (velocity / (-deceleration));
		int distance = start + (int) (duration * velocity / 2);
		
		start(start, distance, duration);
	}
	
	public void startDeceleration(int start, float velocity, Context context) {
		if (velocity == 0) {
			return;
		}
		// Pixels per inch, from the density relative to a 160 dpi baseline.
		float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
	    // 386.0878 is standard gravity in inches per s², scaled by the screen density and the
	    // platform scroll friction.
	    float physicalCoeff = 386.0878f * ppi * ViewConfiguration.getScrollFriction() / 2000000f;
		
	    // Flips the sign so the deceleration always opposes the velocity.
	    if ( velocity > 0) 
	    	physicalCoeff = -physicalCoeff;	    
		startDeceleration(start, velocity, physicalCoeff);
	}
	
	/**
	 * Start scrolling from one position to another over the given time.
	 * 
	 * @param from
	 *            Position to start at
	 * @param to
	 *            The end position
	 * @param duration
	 *            Duration of the scroll, negative values count as zero
	 */
	public void start(int from, int to, long duration) {
		mScrolling = true;

		mStartLocation = from;
		mCurrentLocation = from;
		mDistance = to - from;
		// With a zero duration, run() goes straight to the end update, so computeOffset never
		// divides by zero.
		mDuration = (duration < 0) ? 0 : duration;

		mStartTime = SystemClock.uptimeMillis();

		// Drop any pending frame first, so only one run is ever queued.
		removeCallbacks();
		// A zero distance finishes at once, with no onScrollUpdate call at all.
		if (mDistance == 0) {
			mScrolling = false;
		} else {
			post();
		}
	}

	/**
	 * Terminate the scroll without stopping at the end position
	 */
	public void stop() {
		if (mScrolling) {
			mScrolling = false;
			removeCallbacks();
		}
	}

	/**
	 * Immediately finish scrolling to the end 
	 */
	public void end() {
		if (mScrolling) {
			mScrolling = false;
			removeCallbacks();

			int oldLocation = mCurrentLocation;
			mCurrentLocation = mStartLocation + mDistance;
			// Elapsed time is capped at mDuration, so callers never see a time past the scroll's
			// length.
			onScrollUpdate( Math.min(mDuration, SystemClock.uptimeMillis() - mStartTime), (mCurrentLocation - oldLocation),
					mCurrentLocation, mStartLocation, mCurrentLocation, true);
		}
	}

	/**
	 * Quadratic ease-out: d*(2t/T - t²/T²). For d=100 and T=300 at t=150, this gives 100 - 25 =
	 * 75. The long casts keep d*t*t from overflowing int.
	 */
	protected int computeOffset(int elapsedTime) {
		return (int)(2 * (long)mDistance * elapsedTime / mDuration - 
				(long)mDistance * elapsedTime * elapsedTime / ((long)mDuration * mDuration) );
 	}

	@Override
	public void run() {
		final long now = SystemClock.uptimeMillis();
		long ellapsedTime = now - mStartTime;
		if (ellapsedTime < mDuration) {
			// Scrolling in process
			int oldLocation = mCurrentLocation;
			mCurrentLocation = mStartLocation + computeOffset((int)ellapsedTime);
			onScrollUpdate( ellapsedTime, (mCurrentLocation - oldLocation),
					mCurrentLocation, mStartLocation, mStartLocation + mDistance, false);

			// If onScrollUpdate called stop(), no further frame is posted.
			if (mScrolling) {
				post();
			}
		} else {
			// Scrolling complete
			mScrolling = false;
			removeCallbacks();

			int oldLocation = mCurrentLocation;
			// The final update snaps to the exact end, even if the last frame fell short of it.
			mCurrentLocation = mStartLocation + mDistance;
			onScrollUpdate( mDuration, (mCurrentLocation - oldLocation),
					mCurrentLocation, mStartLocation, mCurrentLocation, true);
		}
	}

	/**
	 * Called when a new position is calculated
	 * 
	 * @param ellapseTime
	 *            Number of milliseconds that have elapsed since the scroll
	 *            started
	 * @param deltaSinceLast
	 *            Change in position from the last call to onScrollUpdate
	 * @param currentLocation
	 *            Current position of this scroll
	 * @param startLocation
	 *            Position where the scrolling started
	 * @param endLocation
	 * 			  The end position of this scrolling
	 * @param endOfScroll
	 *            True when the scrolling has finished
	 */
	public abstract void onScrollUpdate(long ellapseTime, int deltaSinceLast, 
			int currentLocation, int startLocation,
			int endLocation, boolean endOfScroll);

	/**
	 * If both a view and a handler are set, the view wins. With neither set, nothing is posted.
	 */
	private void post() {
		if (mHandlerView != null) {
			mHandlerView.post(this);
		} else if (mHandler != null) {
			mHandler.post(this);
		}
	}
	
	private void removeCallbacks() {
		if (mHandlerView != null) {
			mHandlerView.removeCallbacks(this);
		} else if (mHandler != null) {
			mHandler.removeCallbacks(this);
		}
	}
}
