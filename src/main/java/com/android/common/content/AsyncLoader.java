/*
 * Runs doInBackground on a shared pool of daemon threads and hands its result to onPostExecute on
 * the main thread, but only after onPreExecute, which runs on the thread calling execute, has
 * allowed the run. Each execute or cancel raises a generation counter. A posted result reaches
 * onPostExecute only if no later execute or cancel came first, so an instance can be rerun and
 * only its newest run reports.
 */
package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台加载: onPreExecute 与 onPostExecute 在主线程, doInBackground 在后台线程.
 * 同一个实例可以多次 execute.
 */
public abstract class AsyncLoader<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncLoader #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile boolean running = false;
	// 每次 execute/cancel 加一, 过期的结果不再回调
	private volatile int generation = 0;

	public final void execute(final Params... params) {
		if (!onPreExecute()) {
			return;
		}
		running = true;
		// The token ties this run to its generation; a later execute or cancel makes its result
		// stale.
		final int token = ++generation;
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (Throwable e) {
					e.printStackTrace();
					result = null;
				}
				final Result r = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (token != generation) {
							return;
						}
						running = false;
						onPostExecute(r);
					}
				});
			}
		});
	}

	public void cancel() {
		generation++;
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	protected boolean onPreExecute() {
		return true;
	}

	protected abstract Result doInBackground(Params... params);

	protected boolean onPostExecute(Result result) {
		return false;
	}
}
