/*
 * Hands out one shared executor, lazily set under a lock to the platform AsyncTask thread pool on
 * first request.
 */
package com.solrorel.me.executor;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class ExecutorHolder {

	private static final Object lock = new Object();

	private static volatile Executor executor;

	public static Executor getExecutor() {

		synchronized (lock) {
			if(executor==null){
				executor=AsyncTask.THREAD_POOL_EXECUTOR;
			}
		}
		return executor;
	}



}
