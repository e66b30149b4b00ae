package com.SyriTo;

/**
 * Stand-in for the host program's payment callback; PayFailedRunnable only carries it along.
 */
public interface PayCallback {
}
