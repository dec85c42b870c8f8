package com.iflytek.commonbizhelper.download.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs at most maxThreads tasks at once; the rest wait in a queue.
 */
public class BoundedExecutor implements Executor {
	private final ThreadPoolExecutor pool;

	/**
	 * @param fifo true runs waiting tasks in the order they came, false runs the newest first
	 */
	public BoundedExecutor(int maxThreads, boolean fifo) {
		BlockingQueue<Runnable> queue = fifo ? new LinkedBlockingDeque<Runnable>() : new LifoQueue();
		pool = new ThreadPoolExecutor(maxThreads, maxThreads, 30, TimeUnit.SECONDS, queue);
		pool.allowCoreThreadTimeOut(true);
	}

	@Override
	public void execute(Runnable command) {
		pool.execute(command);
	}

	private static class LifoQueue extends LinkedBlockingDeque<Runnable> {
		@Override
		public boolean offer(Runnable r) {
			return offerFirst(r);
		}
	}
}
