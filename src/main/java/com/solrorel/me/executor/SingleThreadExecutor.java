/*
 * Runs submitted tasks one at a time, in submission order, on a single background worker shared
 * through a lazily created instance. Null commands are ignored.
 */
package com.solrorel.me.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程池
 */
public class SingleThreadExecutor {
	private ExecutorService executor;
	private static SingleThreadExecutor instance = null;

	private SingleThreadExecutor() {
		executor = Executors.newSingleThreadExecutor(Executors
				.defaultThreadFactory());
	}

	public static SingleThreadExecutor getInstance() {
		if (instance == null) {
			instance = new SingleThreadExecutor();
		}
		return instance;
	}

	public void execute(Runnable command) {
		if (command != null) {
			executor.execute(command);
		}

	}

}
