/*
 * Connects the game's native code to the Facebook Android SDK: native code calls the public
 * methods, and results flow back through the native methods declared at the end. init must run
 * first; it registers with the native side, picks the app id, and restores or builds the active
 * Session. One shared SessionStatusCallback turns session state changes into auth-succeed,
 * auth-fail or logout-finish calls. Graph requests, dialogs and the Like button run on the UI
 * thread through the TaskLauncher, and their SDK callbacks pass JSON strings or key/value arrays
 * to native code.
 */
package com.melravo.wsop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.LikeActionController;
import com.facebook.model.GraphUser;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class FacebookHandlerJNI {
	/* declares JNI native methods: do not obfuscate or rename this class */

	private static final String TAG = "WSOP jFacebookHandlerJNI";

	private GameAppActivity mActivity;
	private String mApplicationID;
	private TaskLauncher mTaskLauncher;
	/**
	 * Read only by init, which restores a session from this bundle when no session is active yet.
	 */
	private Bundle mSavedInstanceState;
	/**
	 * One instance is shared by init, onStart, onStop and facebookLogin, so removeCallback in
	 * onStop detaches the same object that addCallback attached.
	 */
	private Session.StatusCallback mStatusCallback = new SessionStatusCallback();
	/**
	 * mLikeLayout is created once, added to the activity's frame layout and kept after hides;
	 * mLikeRelativeLayout and mLikeView are rebuilt by each showLike and set to null by hideLike.
	 */
	private LikeView mLikeView = null;
	private AbsoluteLayout mLikeLayout = null;
	private RelativeLayout mLikeRelativeLayout = null;
	
	public FacebookHandlerJNI(GameAppActivity activity, TaskLauncher taskLauncher, Bundle savedInstanceState) {
		mActivity = activity;
		mTaskLauncher = taskLauncher;
		mSavedInstanceState = savedInstanceState;
	}
	
	public void init()
	{
		// Native registration comes before the session setup, because the status callback attached
		// below may call into native code.
		initJNI();
		if (mActivity.isFacebookLiveBuild()) {
			mApplicationID = "YOUR_FACEBOOK_LIVE_APP_ID";
		}
		else{
			mApplicationID = "YOUR_FACEBOOK_DEV_APP_ID";
		}
		Session session = Session.getActiveSession();
		mActivity.LogDebug(TAG, "Facebook initialization: connecting to "+ mApplicationID);
		// An already active session is kept; otherwise a session saved by onSaveInstanceState is
		// restored, and only if that gives nothing is a new one built for the chosen app id.
		if (session == null) {
			if (mSavedInstanceState != null) {
				session = Session.restoreSession(mActivity, null, mStatusCallback, mSavedInstanceState);
			}
			if (session == null) {
				session = new Session.Builder(mActivity).setApplicationId(mApplicationID).build();
			}
			Session.setActiveSession(session);
		}
		// Runs on every path, so the status callback is attached to whichever session ends up
		// active.
		session.addCallback(mStatusCallback);
	}

	public void shutdown()
	{
		Session session = Session.getActiveSession();
		// The native side is shut down only after the session is closed.
		session.close();
		shutdownJNI();
	}
	
	public void onResume()
	{
	}

	public void onPause()
	{
	}
	
	/**
	 * onStart and onStop attach and detach the status callback as a pair, so no session state
	 * changes reach native code while the activity is stopped.
	 */
	public void onStart()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.addCallback(mStatusCallback);
		}	
	}

	public void onStop()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.removeCallback(mStatusCallback);
		}	
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		Session session = Session.getActiveSession();
		if (session != null) {
			// The saved state is what init later restores through mSavedInstanceState.
			Session.saveSession(session, outState);
		}
	}
	
	public void setApplicationID(String appID)
	{
		// init assigns this field itself, so a value set before init does not survive it.
		this.mApplicationID = appID;
	}
	
	public void setAccessToken(String accessToken, long accessTokenExpiresMS)
	{
		/* access tokens obtained in previous sessions are not supported */
	}

	/**
	 * Both requests are issued from the UI thread, and each callback passes its JSON to a separate
	 * native method; a request with no result sends nothing.
	 */
	public void graphRequestMe()
	{
		class GraphRequests implements Runnable {
			public void run() {
				Request.GraphUserCallback meCallback = new Request.GraphUserCallback() {
				  @Override
				  public void onCompleted(GraphUser me, Response response) {
				    if (me != null) 
				    {
				    	onGraphResponseMeReceived(me.getInnerJSONObject().toString());
				    }
				  }
				};

				Request.GraphUserListCallback myFriendsCallback = new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						if (users != null) {
							// The friends list is joined by hand: users A and B give
							// {"data":[A,B]}, and an empty list gives {"data":[]}.
							String responseString = "{\"data\":[";
							for (int i = 0; i < users.size(); i++) {
								if (i != 0) {
									responseString = responseString + ",";
								}
								GraphUser tempUser = users.get(i);
								responseString = responseString + tempUser.getInnerJSONObject().toString();
							}
							responseString = responseString + "]}";
							onGraphResponseMyFriendsReceived(responseString);
						}
					}
				};

				// With no open session neither request runs, and native code gets no reply.
				if (Session.getActiveSession() != null
						&& Session.getActiveSession().isOpened()) {
					Request request = Request.newMeRequest(
							Session.getActiveSession(), meCallback);
					request.executeAsync();

					Request getMyFriendsRequest = Request.newMyFriendsRequest(
							Session.getActiveSession(), myFriendsCallback);
					getMyFriendsRequest.executeAsync();
				}
			}
		}
		mTaskLauncher.runInUIThread(new GraphRequests());
	}
	
	public String getPictureUrl(int uid)
	{
		return "";
	}
	
	/**
	 * Picks one of three paths from the active session's state: not yet opened and not closed,
	 * already opened, or closed.
	 */
	public void facebookLogin(String permissions)
	{
		Session session = Session.getActiveSession();

		// Permissions are split on commas: "email,user_friends" becomes [email, user_friends], and
		// an empty string gives an empty list.
		if (!session.isOpened() && !session.isClosed())
		{
			Session.OpenRequest request = new Session.OpenRequest(mActivity);
			request.setCallback(mStatusCallback);
			ArrayList<String> lstPerms=new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(permissions,",");
			while (st.hasMoreTokens()) {
				lstPerms.add(st.nextToken());
			}
			request.setPermissions(lstPerms);
			session.openForRead(request);
		}
		else if (session.isOpened()) {
			// Session already open: report its state right away
			mStatusCallback.call(session, session.getState(), null);
		} else
		{
			// A closed session cannot be reopened, so a new active session is opened with login UI
			// allowed.
			Session.openActiveSession(mActivity, true, mStatusCallback);
		}
	}
	
	public void askForPublish()
	{
	
		List<String> permissionNeeds = new ArrayList<String>();
		permissionNeeds.add("publish_actions");
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionNeeds);
		// Native code is told only that the request finished, whatever the outcome; it can call
		// hasPermission to learn the result.
		newPermissionsRequest.setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				mActivity.LogDebug(TAG, "Getting callback from askForPublish");
				onAskForPublishRequestDone();
			}
			});
		Session session = Session.getActiveSession();
		session.requestNewPublishPermissions(newPermissionsRequest);
	}

	public void askForReadPermission(final String permission) {

		List<String> permissionNeeds = new ArrayList<String>();
		permissionNeeds.add(permission);

		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionNeeds);
		newPermissionsRequest.setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Runs whatever the outcome (exception is null if the user authorized the
				// permission), and hasPermission gives native code the result.
				onReadPermissionReceived(permission, hasPermission(permission));
			}
		});

		Session session = Session.getActiveSession();
		session.requestNewReadPermissions(newPermissionsRequest);
	}

	/**
	 * Looks for an exact, case-sensitive match among the active session's granted permissions.
	 */
	public boolean hasPermission(String permission)
	{
		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		for(String perm:permissions)
		{
			if(perm.equals(permission))
			{
				mActivity.LogDebug(TAG, "Has permission "+ permission);
				return true;
			}
		}
		mActivity.LogDebug(TAG, "Does not have permission "+ permission);
		return false;
	}

	public void showLike(final String likeAddress, final int xCoord, final int yCoord, final int width, final int height) {
		// Any Like view already shown is removed before a new one is built.
		if (mLikeView != null) {
			hideLike();
		}

		try {
			class AddViewInUIThread implements Runnable {
				public void run() {

					if (mLikeLayout == null) {
						mLikeLayout = new AbsoluteLayout(mActivity);
						mActivity.mFrameLayout.addView(mLikeLayout);
					}

					if (mLikeRelativeLayout == null) {
						mLikeRelativeLayout = new RelativeLayout(mActivity);
					}

					// The given coordinates are the center of the box: x=100, y=50, width=80,
					// height=40 give a top-left corner of (60,30), with integer division.
					AbsoluteLayout.LayoutParams paramsForFrameLayout = new AbsoluteLayout.LayoutParams(width, height, xCoord - width / 2, yCoord - height / 2);
					mLikeLayout.addView(mLikeRelativeLayout, paramsForFrameLayout);

					mLikeView = new LikeView(mActivity);
					mLikeView.setObjectId(likeAddress);
					mLikeView.setLikeViewStyle(LikeView.Style.BUTTON);

					RelativeLayout.LayoutParams paramsForLikeView = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					// The LikeView wraps its own content and sits centered inside the
					// width-by-height box.
					paramsForLikeView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					mLikeRelativeLayout.addView(mLikeView, paramsForLikeView);

					// Starts listening for Like state broadcasts so native code learns when the
					// liked state changes.
					AssociateWithLikeActionController();
				}
			}
			mTaskLauncher.runInUIThread(new AddViewInUIThread());
		}
		catch (Exception e) {
			mActivity.LogError(TAG, "Exception occured "+ e.getMessage());
		}
	}

	public void hideLike() {
		// The outer check decides whether to post any work; the inner check runs on the UI thread,
		// where the fields may have changed by then.
		if (mLikeView != null) {

			class HideView implements Runnable {
				public void run() {
					if (mLikeView != null) {
						DisassociateWithLikeActionController();

						mLikeRelativeLayout.removeView(mLikeView);
						mLikeView = null;

						// The outer AbsoluteLayout stays in the frame layout; only the box and the
						// view are dropped.
						mLikeLayout.removeView(mLikeRelativeLayout);
						mLikeRelativeLayout = null;
					}
				}
			}
			mTaskLauncher.runInUIThread(new HideView());
		}
	}

	public void requestInvitableFriends(int requestedImageSize)
	{
		// The session is captured when this method is called, not when the runnable later runs.
		final Session session = Session.getActiveSession();

		class InvitableFriendsRequest implements Runnable {
			public void run() {
				if (session != null && session.isOpened()) {
					Bundle params = new Bundle();
					// With requestedImageSize 100, fields becomes "name,picture.width(100)".
					params.putString("fields", "name,picture.width(" + requestedImageSize + ")");
					Request request = new Request(session, "/me/invitable_friends", params, HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								onInvitableFriendsReceived(response.getGraphObject().getInnerJSONObject().toString());
							} else {
								mActivity.LogError(TAG, "requestInvitableFriends error while receiving the response, sending an empty string for now. " + response.getError().getErrorType() + " : " + response.getError().getErrorMessage());
								// On error native code still gets a reply, an empty string, so it
								// does not wait forever on a request that was sent.
								onInvitableFriendsReceived("");
							}
						}
					});

					request.executeAsync();
				}
			}
		}
		mTaskLauncher.runInUIThread(new InvitableFriendsRequest());
	}

	public void handleRequestId(final String requestId)
	{
		final Session session = Session.getActiveSession();

		class RequestIdLookup implements Runnable {
			public void run() {
				if (session != null && session.isOpened()) {
					// Reads the request object by id; native code receives the id with its JSON,
					// or with an empty string on error.
					Request request = new Request(session, "/" + requestId, null, HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								onHandleRequestIdReceived(requestId, response.getGraphObject().getInnerJSONObject().toString());
							} else {
								mActivity.LogError(TAG, "requestInvitableFriends error while receiving the response, sending an empty string for now. " + response.getError().getErrorType() + " : " + response.getError().getErrorMessage());
								onHandleRequestIdReceived(requestId, "");
							}
						}
					});

					request.executeAsync();
				}
			}
		}
		mTaskLauncher.runInUIThread(new RequestIdLookup());
	}

	public void deleteRequestId(final String requestId)
	{
		final Session session = Session.getActiveSession();

		class RequestIdDeletion implements Runnable {
			public void run() {
				if (session != null && session.isOpened()) {
					// Deletes the request object; the response is ignored and native code is not
					// told.
					Request request = new Request(session, "/" + requestId, null, HttpMethod.DELETE, new Request.Callback() {
						public void onCompleted(Response response) {}
					});

					request.executeAsync();
				}
			}
		}
		mTaskLauncher.runInUIThread(new RequestIdDeletion());
	}

	public void extendAccessTokenIfNeeded()
	{
	}
	
	public void facebookLogout()
	{
		mActivity.LogDebug(TAG, "Facebook logout "+ mApplicationID);
		
		Session session = Session.getActiveSession();
		
		// Closing the session also fires the status callback, whose closed branch sends
		// onLogoutFinishJNI, while onLogoutBeginJNI is sent here.
		session.closeAndClearTokenInformation();
		
		onLogoutBeginJNI();
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// Passes activity results to the session so that login and permission flows started above
		// can finish.
		if (Session.getActiveSession() != null)
		{
				Session.getActiveSession().onActivityResult(mActivity, requestCode,
						resultCode, data);
		}
	}
	
	public void dialog(String action, String [] bundleKeys, String[] bundleValues)
	{
		// Parameters come in as parallel arrays; the dialog result returns through
		// OnCompleteListenerImp.
		Bundle parameters = convertStringKeyValueArrayToBundle(bundleKeys, bundleValues);

		mActivity.LogDebug(TAG, "parameters " + parameters.toString());
        
		class RequestsDialog implements Runnable {
			Bundle parameters;
			RequestsDialog(Bundle parameters){
				this.parameters = parameters;
			}
			public void run() {

				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mActivity,
						Session.getActiveSession(),
						parameters))
						.setOnCompleteListener(new OnCompleteListenerImp())
						.build();
				requestsDialog.show();
			}}
		mTaskLauncher.runInUIThread(new RequestsDialog(parameters));
	}
	
	
	
	protected static Bundle convertStringKeyValueArrayToBundle(String[] bundleKeys, String [] bundleValues)
	{
		Bundle parameters = new Bundle();

		// A length mismatch is only logged; the loop below still follows the keys array.
		if (bundleKeys.length != bundleValues.length)
		{
			GameAppActivity.LogError(TAG, "convertStringKeyValueArrayToBundle(): lengths of bundleKeys and bundleValues must be equal.");
		}

		// Pairs keys[i] with values[i]: keys {"message","to"} and values {"Hi","123"} give
		// message=Hi and to=123.
		for (int i=0; i!=bundleKeys.length; ++i)
		{
			parameters.putString(bundleKeys[i], bundleValues[i]);
		}

		return parameters;
	}
    
    /**
     * Fills arrays that the caller sized to the bundle, at matching indexes, in the bundle's key
     * iteration order; values are read with getString.
     */
    protected static void convertBundlesStringKeyValueArray(Bundle parameters, String[] bundleKeys, String [] bundleValues)
	{
		if (bundleKeys == null || bundleValues == null)
			GameAppActivity.LogError(TAG, "convertBundlesStringKeyValueArray(): bundleKeys and bundleValues must exist at this point.");
		else if (bundleKeys.length != parameters.size() || bundleValues.length != parameters.size())
			GameAppActivity.LogError(TAG, "convertBundlesStringKeyValueArray(): bundleKeys and bundleValues must be empty.");
		else
		{
			int index = 0;
			for (String key : parameters.keySet()) 
			{
				bundleKeys[index] = key;
				bundleValues[index] = parameters.getString(key);
				++index;
			}
		}
	}

	/**
	 * Turns the Requests dialog result into either onDialogComplete with parallel arrays or
	 * onDialogError with code 0, an empty description and the error message as the last argument.
	 */
	private class OnCompleteListenerImp implements WebDialog.OnCompleteListener
	{
		public void onComplete(Bundle values, FacebookException error)
		{
			try 
			{
			    if (error != null)
			    {
			    	onDialogError(0, "", error.getMessage());
			    }
			    else
			    {
			        // Arrays are sized to the bundle so that the converter's size check passes.
			        String[] bundleKeys = new String[values.size()], bundleValues = new String[values.size()];
		            convertBundlesStringKeyValueArray(values, bundleKeys, bundleValues);
		            onDialogComplete(bundleKeys, bundleValues);
			    }
			}
			catch (Exception e)
			{
			    // An exception during conversion or the native call is also reported as a dialog
			    // error.
			    onDialogError(0, "", e.getMessage());
			}
		}

	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Callbacks from any session other than the active one are ignored.
			if (session == Session.getActiveSession()) {
				if (state.isOpened()) {
					// The expiry is passed as milliseconds since the epoch.
					onAuthSucceedJNI(session.getAccessToken(), session
							.getExpirationDate().getTime());
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					String errorMessage = "";
					if (exception != null) {
						try {
							errorMessage = errorMessage + exception.getMessage();
						} catch (Exception e) {
						}
					}
					onAuthFailJNI(convertErrorMessage(errorMessage));
				} else if (state.isClosed()) {                    
					onLogoutFinishJNI();
				}
			}
		}

		/**
		 * Maps one known SDK message to text for the player; any other message becomes an empty
		 * string.
		 */
		private String convertErrorMessage(String errorMessage) {
			if (errorMessage.contains("Session does not match current stored session.")) {
				return "Your Facebook password has changed. You need to reconnect to Facebook on this device.";
			}
			return "";
		}		
	}



	private class LikeActionControllerCreationCallback implements LikeActionController.CreationCallback {

		private boolean isCancelled = false;

		public void cancel(){
			isCancelled = true;
		}

		@Override
		public void onComplete(LikeActionController likeActionController) {
			// Once cancel has been called, a later completion is not passed to native code.
			if (!isCancelled) {
				onLikeReceivedJNI(likeActionController.isObjectLiked(), likeActionController.getObjectId());
			}
		}
	}

	private class LikeControllerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String intentAction = intent.getAction();
			Bundle extras = intent.getExtras();

			// On each update broadcast a new creation callback replaces the stored one, and the
			// controller for the broadcast object id reports its liked state through it.
			if ("com.facebook.sdk.LikeActionController.UPDATED".equals(intentAction)) {
				String broadcastObjectId = extras.getString("com.facebook.sdk.LikeActionController.OBJECT_ID");
				creationCallback = new LikeActionControllerCreationCallback();
				LikeActionController.getControllerForObjectId(context, broadcastObjectId, creationCallback);
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = null;

	private LikeActionControllerCreationCallback creationCallback = null;

	private void AssociateWithLikeActionController () {

		// The null check registers the receiver only once across repeated showLike calls;
		// disassociation sets it to null so that the next show registers again.
		if (broadcastReceiver == null) {
			broadcastReceiver = new LikeControllerBroadcastReceiver();

			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity.getApplicationContext());

			IntentFilter filter = new IntentFilter ();
			filter.addAction ("com.facebook.sdk.LikeActionController.UPDATED");
			localBroadcastManager.registerReceiver (broadcastReceiver, filter);
		}
	}

	private void DisassociateWithLikeActionController () {
		if (broadcastReceiver != null) {
			// Uses the same application-context manager as registration, so the same receiver is
			// unregistered.
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity.getApplicationContext());
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	/**
	 * Implemented in native code; the Java methods above call these to deliver results and
	 * lifecycle events.
	 */
	public native void initJNI();
	
	public native void onLikeReceivedJNI(boolean isLiked, String facebookID);

	public native void onAuthSucceedJNI(String token, long expireTime);
	
	public native void onAuthFailJNI(String message);
	
	public native void onLogoutBeginJNI();
	 
	public native void onLogoutFinishJNI();
	
	public native void onRawResponseReceieved(String output);
	 
	public native void onDialogComplete(String []keys, String [] values);
	
	public native void onDialogError(int errorCode, String description, String failingUrl);
	public native void onDialogFacebookError(int errorCode, String description, String failingUrl);
	public native void onDialogCancel();
	
	public native void onExtendAccessTokenJNI(String token, long expireTimeMS);
	
	public native void onGraphResponseMeReceived(String output);

	public native void onAskForPublishRequestDone();

	public native void onReadPermissionReceived(String permission, boolean hasPermission);

	public native void onGraphResponseMyFriendsReceived(String output);

	public native void onGraphResponseReceived(String output);

	public native void onInvitableFriendsReceived(String output);

	public native void onHandleRequestIdReceived(String requestId, String rawResponse);

	public native void shutdownJNI();
}
