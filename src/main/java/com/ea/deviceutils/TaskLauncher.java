package com.ea.deviceutils;

import android.opengl.GLSurfaceView;
import android.os.Handler;

public class TaskLauncher {
	private static final String TAG = "TaskLauncher";
	
	private Handler mHandler = null;
	private GLSurfaceView mGLSurfaceView = null;
	
	public TaskLauncher(Handler handler, GLSurfaceView glSurfaceView) {
		mHandler = handler;
		mGLSurfaceView = glSurfaceView;
	}

	/**
	 * Both methods post to the same handler, so their runnables run in posting order on that
	 * handler's thread.
	 */
	public void runInUIThread(Runnable runnable) {
		mHandler.post( runnable );
	}

	public void runInGLThread(Runnable runnable) {
		mHandler.post( runnable );
	}
}
