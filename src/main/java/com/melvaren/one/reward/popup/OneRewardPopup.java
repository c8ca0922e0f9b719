/*
 * Shows a web reward widget in a full-screen activity, inside a box whose margins are sized to
 * keep a 3:2 shape. The static open methods close any current popup, store the callback in a
 * shared static field, and start the activity with a PopupConfig packed into the intent extras.
 * onCreate rebuilds the config, starts a 30-second timeout, builds the layout and loads the widget
 * URL. Until setWebViewAsVisible runs, the WebView stays hidden behind a spinner, and a tap on the
 * backdrop closes the popup. Events go to the static callback or, if none is set, out as a
 * broadcast; the static instance lets close() finish the current popup from outside.
 */
package com.melvaren.one.reward.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.Timer;
import java.util.TimerTask;

public class OneRewardPopup extends Activity {
	private static final String TAG = "OneRewardPopup";

	/**
	 * Action of the broadcast that onDataFromPopup sends when no callback is set; the event string
	 * travels in the "data" extra.
	 */
	public static final String DATA_ACTION = "com.melvaren.one.reward.popup.OneRewardPopup#dataAction";

	/**
	 * Target ratio of the inner box's large side to its small side; onCreate grows one pair of
	 * margins so the box keeps this ratio.
	 */
	private static final float ASPECT_RATIO = 3f / 2f;

	/**
	 * Most recently created popup, used by the static close(); it is cleared by close() or by that
	 * popup's own onDestroy.
	 */
	private static OneRewardPopup instance;

	private RelativeLayout _relativeLayout;
	private RelativeLayout relativeLayoutIn;
	private Timer _timer;
	private WebView _webView;
	/**
	 * Static so that open() can hand it to the activity it starts; each open() replaces it, and
	 * passing null sends events through the broadcast instead.
	 */
	private static StringCallback _onDataFromPopup;
	private PopupConfig config;
	private ProgressBar _spinner;

	public static void open(final Context context, PopupConfig config) {		
		open(context, config, null);
	}

	public static void open(final Context context, 
			PopupConfig config, 
			final StringCallback onDataFromPopup) {	

		Log.d(TAG," open: "+config.cdnUrl+" "+config.appKey+" "+config.userId+" "+config.currency+" "+config.deeplink);

		// Finishes any popup still showing before the new one starts, so only the latest one stays
		// tracked.
		close();

		_onDataFromPopup  = onDataFromPopup;

		Intent intent = new Intent(context, OneRewardPopup.class);
		intent.putExtras(config.toBundle());
		context.startActivity(intent);
	}

	public static void open(final Context context, 
			final float margins, 
			final float closeButtonSize, 
			final String cdnUrl, 
			final String apiUrl,
			final String appKey, 
			final String userId, 
			final String sessionId,
			final String currency, 
			final String platform, 
			final String deeplink, 
			StringCallback onDataFromPopup) {	

		open(context,
				new PopupConfig(
						margins,					
						cdnUrl,
						apiUrl,
						appKey,
						userId,
						sessionId,
						currency,
						platform,
						deeplink
						),
				onDataFromPopup);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);		
		
		// Intent extras take precedence; saved state is read only when there is no intent.
		if(getIntent() != null){
			config = new PopupConfig().fromBundle(getIntent().getExtras());
		} else if(savedInstanceState != null){
			config = new PopupConfig().fromBundle(savedInstanceState);
		}
		
		_timer = new Timer();
		// If the popup is not closed within 30 s, it reports a timeout and finishes; finishing
		// then runs onDestroy, so listeners get the timeout event followed by the close event.
		_timer.schedule(new TimerTask() {						
			@Override
			public void run() {
				onDataFromPopup("OneRewardPopupEvent.timeout");
				finish();
			}
		}, 30000);

		_relativeLayout = new RelativeLayout(this);
		_relativeLayout.setBackgroundColor(0xC0000000);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setContentView(_relativeLayout, relativeParams);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		// calculate scaling and margins
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		float height = displayMetrics.heightPixels;
		float width = displayMetrics.widthPixels;

		float smallSide = Math.min(width, height);
		float largeSide = Math.max(width, height);

		float widthMargin;
		float heightMargin;		

		// Example: a 1920x1080 screen with margins 5 gives a ratio of 1.78, which is above 1.5, so
		// heightMargin = 1080*0.05 = 54 and widthMargin = (1920 - 972*1.5)/2 = 231, leaving a
		// 1458x972 box at 3:2.
		float currentRatio = largeSide / smallSide;

		if(currentRatio > ASPECT_RATIO) {
			heightMargin = smallSide * (config.margins / 100f);
			widthMargin = (largeSide - (smallSide - 2 * heightMargin) * ASPECT_RATIO) / 2f;
		} else {
			widthMargin = smallSide * ( config.margins / 100f);
			heightMargin = (smallSide - (largeSide - 2 * widthMargin) / ASPECT_RATIO) / 2f;
		}

		relativeLayoutIn = new RelativeLayout(this);
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeParams.setMargins((int)widthMargin, (int)heightMargin, (int)widthMargin , (int)heightMargin);
		relativeLayoutIn.setLayoutParams(relativeParams);
		_relativeLayout.addView(relativeLayoutIn);

		TableLayout.LayoutParams mainLayoutParams = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);

		_webView = new WebView(getApplicationContext());
		// Stays hidden until setWebViewAsVisible runs, while the spinner shows over the backdrop.
		_webView.setVisibility(View.INVISIBLE);
		_webView.setLayoutParams(mainLayoutParams);	
		relativeLayoutIn.addView(_webView);

		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(false);
		_webView.setVerticalScrollBarEnabled(false);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setBackgroundColor(Color.TRANSPARENT);
		_webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		_webView.setWebViewClient(new JSCustomWebViewClient());
		// Exposes a JSInterface bound to this activity to page scripts as the global "APP".
		_webView.addJavascriptInterface(new JSInterface(this), "APP");		

		Log.d(TAG," onCreate - pre webView.loadUrl: ");

		_webView.loadUrl(config.getWidgetUrl());

		// A tap on the backdrop closes the popup only while the page is loading;
		// setWebViewAsVisible removes this listener.
		_relativeLayout.setOnClickListener(closePopupClickListener);		

		_spinner = new ProgressBar(this);
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_spinner.setLayoutParams(relativeParams);
		_relativeLayout.addView(_spinner);

		instance = this;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// config stays null when onCreate had neither an intent nor saved state.
		if(config != null){
			config.toBundle(outState);
		}
	}
	
	@Override
	protected void onPause(){
		Log.d(TAG,"onPause");
		super.onPause();	        	    
	}
	
	@Override
	protected void onStop(){
		Log.d(TAG,"onStop");
		super.onStop();	        	    
	}

	@Override
	protected void onDestroy(){
		Log.d(TAG,"onDestroy");
		// Stops the timeout so it cannot fire after the activity is gone.
		cancelTimer();
		// Every destruction, including one caused by the timeout or by close(), reports a close
		// event.
		onDataFromPopup("OneRewardPopupEvent.close"); 
		//stop webview
		_webView.setWebViewClient(null);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			_webView.removeJavascriptInterface("APP");			
		}
		relativeLayoutIn.removeView(_webView);
		_webView.destroy();
		_webView = null;

		// A newer popup may already stand in its place.
		if (instance == this) instance = null;
		super.onDestroy();	        
	}

	void cancelTimer() {
		// Both closePopup and onDestroy call this method, and the null check makes the second call
		// do nothing.
		if (_timer == null) return;
		_timer.cancel();
		_timer = null;
	}

	void setWebViewAsVisible() {
		Log.d(TAG," setWebViewAsVisible");
		// View changes must run on the UI thread, so the work is posted there.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				Log.d(TAG,"Setting WebView to VISIBLE");
				// _webView is null once onDestroy has run, and the posted task may run after that.
				if (_webView != null) _webView.setVisibility(View.VISIBLE);
				// Once the page is shown, taps on the backdrop no longer close the popup.
				_relativeLayout.setOnClickListener(null);	
				_relativeLayout.removeView(_spinner);
				_spinner = null;
			}
		});
	}

	public static void close() { 
		// The field is cleared here as well as in onDestroy, so a second close() does nothing even
		// before the activity is destroyed.
		if (instance != null) { 
			instance.closePopup();
			instance = null;
		}
	}

	public void closePopup() {
		cancelTimer();
		finish();
	}

	void onDataFromPopup(String data) {
		Log.d(TAG,"onDataFromPopup: "+data);

		// The static callback takes priority; without one, the event goes out as a DATA_ACTION
		// broadcast with the string in "data", which OneRewardPopupBroadcastReceiver forwards.
		if (_onDataFromPopup != null) {
			_onDataFromPopup.pass(data);
		} else {
			Intent intent = new Intent(DATA_ACTION);	
			intent.putExtra("data", data);	
			sendBroadcast(intent);
		}
	}

	private View.OnClickListener closePopupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			closePopup();
		}
	};	

	/**
	 * Returns true when url starts with cdnUrl, ignoring case, and the match ends at a path, query
	 * or fragment boundary. With base "abc", the URLs "ABC/x", "abc?q" and "abc" match but "abcd"
	 * does not; a base ending in "/" needs only the prefix to match.
	 */
	private boolean isCdnUrl(String url) {
		String base = config.cdnUrl;
		if (url == null || base == null || !url.regionMatches(true, 0, base, 0, base.length())) return false;
		if (url.length() == base.length() || base.endsWith("/")) return true;
		char next = url.charAt(base.length());
		return next == '/' || next == '?' || next == '#';
	}

	private class JSCustomWebViewClient extends WebViewClient { 
		@Override
		public void onPageFinished(WebView webview, String url) {			
			// Calls the page's checkIfComplete function with 2 after each page load.
			webview.loadUrl("javascript:checkIfComplete(2)");			
		} 

		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG,url);
			try{
				if(isCdnUrl(url)) {
					view.loadUrl(url);
				} else { 
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.d(TAG,"Error shouldOverrideUrlLoading: "+"url="+url);						
			}

			return true;
		}		

		@Override 
		public void onPageStarted(WebView webview, String url, Bitmap favicon) {			
			try{
				if(isCdnUrl(url)) {
					super.onPageStarted(webview, url, favicon);									    
				} else { 
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}			    
			}catch (Exception e) {
				Log.d(TAG,"Error onPageStarted: "+"url="+url);						
			}
		}
		
	} 
}
