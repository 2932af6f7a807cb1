/*
 * Runs one HTTP request: start hands a job to the executor, and the task's listener passes the
 * result code and body to the callback.
 */
package net.zalvovan.m.billing.raven.network;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Sends one form request on the executor; the answer comes back on the main thread.
 */
public class NetworkThread {
	private NetworkEnvironment environment;
	private ThreadPoolExecutor executor;
	private NetworkCallback callback;

	public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor executor, NetworkCallback callback) {
		this.environment = environment;
		this.executor = executor;
		this.callback = callback;
	}

	public void start(final Map<String, String> params) {
		// The task is built on the caller's thread and only executed on the pool.
		final HttpAsyncTask task = new HttpAsyncTask(environment.getUrl(), environment.getMethod());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// params is read when the pooled job runs, so the caller must not change the map
				// after start.
				task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String response) {
						if (callback != null) callback.onReceive(result.getCode(), response);
					}
				});
			}
		});
	}
}
