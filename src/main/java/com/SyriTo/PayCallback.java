package com.SyriTo;

/**
 * Payment callback of the host program; PayFailedRunnable only carries it along.
 */
public interface PayCallback {
}
