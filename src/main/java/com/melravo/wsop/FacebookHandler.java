/*
 * Connects the activity lifecycle to a FacebookHandlerJNI agent and the native Facebook module.
 * onCreate must run first: it calls initJNI, then builds and initialises the agent, and until then
 * every lifecycle and activity-result forward is skipped because the agent is null. onDestroy
 * undoes this in reverse order, shutting down the agent, calling shutdownJNI and clearing the
 * static activity reference. The agent receives the activity, a TaskLauncher wrapping a Handler
 * made on the constructing thread, and the saved instance state.
 */
package com.melravo.wsop;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.facebook.widget.LikeView;

public class FacebookHandler {

	private static final String kMODULE_TAG = "FacebookHandler";
	private GLSurfaceView mGLSurfaceView;
	/**
	 * Static, so it holds the activity from the most recent constructor call across all instances,
	 * and onDestroy sets it to null.
	 */
	public static GameAppActivity mActivity;
	private Handler mHandler;
	private TaskLauncher mTaskLauncher;
	private FacebookHandlerJNI mFacebookAgent;	

	public FacebookHandler( GameAppActivity activity, ViewGroup viewGroup, GLSurfaceView glSurfaceView) {
		super();
		mActivity = activity;
		mGLSurfaceView = glSurfaceView;
		// Handler() binds to the looper of the constructing thread, so this object must be built
		// on a thread that has a looper.
		mHandler = new Handler();
		mTaskLauncher = new TaskLauncher(mHandler);
	}


	public void onCreate(Bundle savedInstanceState) {
	
		/*------------------------------------------*/
		/* Initialize C++-side facebook module      */
		/*------------------------------------------*/		
		initJNI();
		
		mFacebookAgent = new FacebookHandlerJNI(mActivity, mTaskLauncher, savedInstanceState);		
		mFacebookAgent.init();
	}

	/**
	 * Requires a prior onCreate, since the agent is used without a null check; a second call
	 * throws NullPointerException.
	 */
	public void onDestroy() {
		
		/*------------------------------------------*/
		/* Shutdown C++-side facebook module        */
		/*------------------------------------------*/
		mFacebookAgent.shutdown();
		mFacebookAgent = null;
		
		shutdownJNI();
		
		mActivity = null;
	}

	public void onStart() {
		if (mFacebookAgent != null)
			mFacebookAgent.onStart();
	}

	public void onStop() {
		if (mFacebookAgent != null)
			mFacebookAgent.onStop();
	}

	public void onResume() {
	
		if (mFacebookAgent != null)
			mFacebookAgent.onResume();
	}

	public void onPause() {

		if (mFacebookAgent != null)
			mFacebookAgent.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {

		if (mFacebookAgent != null)
			mFacebookAgent.onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		// The Like button result is also passed on only once the agent exists.
		if (mFacebookAgent != null) {
			mFacebookAgent.authorizeCallback(requestCode, resultCode, data);
			
			//let the Facebook Like button handle its activity result
			LikeView.handleOnActivityResult(mActivity, requestCode, resultCode, data);
		}
	}
	
	
	// ************************************************************************/
	// JNI stuff
	// ************************************************************************/

	public native void initJNI();

	public native void shutdownJNI();


}
