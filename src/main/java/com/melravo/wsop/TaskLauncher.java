/*
 * Posts each runnable to the Handler given at construction, so it runs on that Handler's thread.
 */
package com.melravo.wsop;

import android.os.Handler;

public class TaskLauncher {
	@SuppressWarnings("unused")
	private static final String TAG = "TaskLauncher";
	private Handler mHandler;
	public TaskLauncher(Handler handler) {
		mHandler = handler;
	}
	
	public void runInUIThread(Runnable task) {
		mHandler.post(task);
	}
}
