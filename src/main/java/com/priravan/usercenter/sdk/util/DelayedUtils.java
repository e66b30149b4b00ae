/*
 * Counts keeptime down on a java.util.Timer. startDelayed schedules a task that first runs after
 * startTime seconds and then every period seconds, lowering keeptime by one and notifying the
 * Delayeinter on the Timer's own thread. At 0 the ticks stop notifying but the timer keeps running
 * until closeDelayed sets keeptime to -1 and cancels it.
 */
package com.priravan.usercenter.sdk.util;

import com.priravan.usercenter.sdk.inter.Delayeinter;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedUtils {
	
	private Timer mTimer;

	public int keeptime;

	private Delayeinter mDelayeinter;

	public DelayedUtils(int keepTime) {
		this.keeptime = keepTime;
	}

	public void startDelayed(int startTime, int period) {
		// Example: with keepTime 3, startDelayed(0, 1) notifies at about 0, 1 and 2 seconds and
		// leaves keeptime at 0. When keeptime is 0 or less, nothing is scheduled.
		if (keeptime > 0) {
			try {
				// createTimer cancels any earlier timer, so a second call restarts the ticks
				// instead of doubling them.
				mTimer = createTimer();
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (keeptime > 0) {
							keeptime--;
							if (getmDelayeinter() != null)
								getmDelayeinter().periodChange();
						}
						if (keeptime < 0) {
							closeDelayed();
						}
					}
				}, startTime * 1000, period * 1000);
			} catch (Exception e) {

			}
		}
	}

	public void closeDelayed() {
		this.keeptime = -1;
		closeTimer();
	}

	private Timer createTimer() {
		if (mTimer != null) {
			closeTimer();
		}
		mTimer = new Timer();
		return mTimer;
	}

	private void closeTimer() {
		if (mTimer == null) {
			return;
		}
		mTimer.cancel();
		mTimer = null;
	}

	public Delayeinter getmDelayeinter() {
		return mDelayeinter;
	}

	public void setmDelayeinter(Delayeinter mDelayeinter) {
		this.mDelayeinter = mDelayeinter;
	}
}
