/*
 * Sends every task to one shared cached thread pool that lives as long as the process. Idle
 * threads are reused, and a new one is made whenever all are busy.
 */
package com.priravan.usercenter.sdk.control;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread. The pool grows as needed because some tasks block for a long
 * time (sleeps while waiting for a payment or an SMS registration).
 */
public class CommonTaskExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}
}
