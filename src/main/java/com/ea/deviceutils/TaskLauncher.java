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
	 * UI runnables run in posting order on the handler's thread; GL runnables run on the
	 * GLSurfaceView's rendering thread.
	 */
	public void runInUIThread(Runnable runnable) {
		mHandler.post( runnable );
	}

	public void runInGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent( runnable );
	}
}
