/*
 * Connects the Android soft keyboard to native code. A hidden EditText subclass is kept holding a
 * one-character placeholder; its text-change, key and editor-action callbacks are turned into
 * native key-down/up and character calls. Public API calls record the requested visibility,
 * layout, shift and enter-key settings, then post Show or Hide work to the UI thread so the calls
 * run in order. A global layout listener on the content view watches the visible window frame and
 * reports the keyboard as shown, with its height, once that frame shrinks enough; hiding reports
 * zero sizes. Requested visibility and physical-keyboard state together decide whether the virtual
 * keyboard may open.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

// delegate for the virtual keyboard: receives keyboard events here and forwards them to the native code
public class VirtualKeyboardAndroidDelegate extends KeyboardAndroid {
	/**
	 * Reads the initial physical-keyboard state, installs the layout listener and posts creation
	 * of the text field to the UI thread. mTextField stays null until that runnable has run, which
	 * is why later calls check it for null.
	 */
	VirtualKeyboardAndroidDelegate() {
		mPhysicalKeyboardVisible = mMainActivity.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;	// note this is based on layout and not on the presence of a physical keyboard

		// A zero width means the field takes no horizontal space in its container.
		mRelativeLayoutParam =  new RelativeLayout.LayoutParams(0,100);
		mSetBackToFullScreen = false;
		
		mVirtualKeyboardState = VirtualKeyboardState.UNUSED;
		mRootWindow = mMainActivity.getWindow(); 
		mRootView = mRootWindow.getDecorView().findViewById(android.R.id.content);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener (
	                mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @Override
	                    public void onGlobalLayout() {
	                    	Rect r= new Rect();
	                    	//r will be populated with the coordinates of your view that area still visible.
	                    	View decorView = mRootWindow.getDecorView();
	                    	decorView.getWindowVisibleDisplayFrame(r);

	                    	
	                    	Log("onGlobalLayout Left: " + r.left + " Top:"+ r.top + " Right: " + r.right + "  Bottom: \"" +  r.bottom + "\"");
	                    	
	                    	// Layout changes are ignored in UNUSED, so only frames after Show() or
	                    	// while shown are reported to native code.
	                    	if (mVirtualKeyboardState == VirtualKeyboardState.WAITING_TO_BE_DISPLAYED
	                    			|| mVirtualKeyboardState == VirtualKeyboardState.DISPLAYED)
	                    	{
	                    		Log("onGlobalLayout mVirtualKeyboardState == VirtualKeyboardState.WAITING_TO_BE_DISPLAYED");
	                    		int heightFullScreen = decorView.getRootView().getHeight();
	                    		
                                // For example, a root height of 2000 and a visible frame of 1200
                                // gives 0.6, which is below 0.9, so the state becomes DISPLAYED
                                // and native code gets height 800. A frame of 1900 gives 0.95,
                                // nothing is reported and the state stays WAITING_TO_BE_DISPLAYED.
                                // While DISPLAYED, each later layout pass below the threshold
                                // reports again.
                                float screenPercentage = (float) r.height() / heightFullScreen;
                                Log("onGlobalLayout screenPercent : " + screenPercentage);

                                if ( screenPercentage < 0.9 )
                                {
                                    Log("onGlobalLayout NativeOnKeyboardVisibilityChanged(true)");
                                    mVirtualKeyboardState = VirtualKeyboardState.DISPLAYED;
	                    			NativeOnKeyboardVisibilityChanged(true, heightFullScreen - r.height(), r.width());
                                }

		                        
	                    	}
	                 
	                    }
	           });

		// The view and its container are built on the UI thread because Android views must be
		// created and attached there.
		final Runnable uiThreadRunnable = new Runnable() {
			@Override
			public void run() {
				mTextField = new TextField();		

				// Create the container
				mRelativeLayout = new RelativeLayout(mMainActivity);

				mRelativeLayout.setGravity(Gravity.TOP|Gravity.RIGHT);
				mRelativeLayout.addView(mTextField, mRelativeLayoutParam);

			}
		};
		mMainActivity.runOnUiThread(uiThreadRunnable);
	}
	
	@Override	// KeyboardAndroid
	int GetModuleId() {
		return ModuleCatalog.kModuleTypeIdVirtualKeyboard;
	}

	// Call Shutdown() from the main UI thread, otherwise view cleanup might cause issues if user shows/hides keyboard
	public void Shutdown() {
		// Activity.runOnUiThread runs at once when already on the UI thread, so the hide finishes
		// before the fields below are cleared. From another thread the posted Hide would find
		// mTextField null and do nothing.
		UserSetVisible(false);
		mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);

		mMainViewGroup = null;
		mRelativeLayout = null;
		mTextField = null;
	}
	
	/**
	 * Off-screen input field; whatever the IME types into it is forwarded to native code and then
	 * reset.
	 */
	protected class TextField extends EditText {
		TextField() {
			super(mMainActivity);
			
			// Keeping one character in the field gives the IME something to delete, so a backspace
			// still arrives as a text change with before > 0.
			mDefaultText = "_";
			mDefaultTextLength = mDefaultText.length();
		}
			
		/**
		 * Order: drop focus, hide the IME, detach the container, mark UNUSED, then tell native
		 * code the keyboard is gone with zero sizes.
		 */
		private void HideTextField() {
			Log("HideTextField() from UiThread");
			try {
				// remove the text view
				clearFocus();

				mMainActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
				
				// remove view from container
				mMainViewGroup.removeView(mRelativeLayout);
				mVirtualKeyboardState = VirtualKeyboardState.UNUSED;
				
				NativeOnKeyboardVisibilityChanged(false, 0, 0);
			} catch(Exception e) {
			}
		}

		/**
		 * This replaces every existing filter with a single length filter. The default text stays
		 * in the field, so it does not count toward the limit.
		 */
		private void SetMaxLength(int maxLength) {
			InputFilter[] maxLimitFilterArray = new InputFilter[1];
			// The placeholder stays in the field, so the filter allows one extra per placeholder
			// character: maxLength 10 gives a filter of 11, the placeholder plus ten typed
			// characters.
			maxLimitFilterArray[0] = new InputFilter.LengthFilter(maxLength + mDefaultTextLength);
			
			this.setFilters(maxLimitFilterArray);
		}
		
		/**
		 * Sets the placeholder, input type and IME options before focusing, so the IME starts with
		 * the current settings. The state becomes WAITING_TO_BE_DISPLAYED; the layout listener
		 * moves it to DISPLAYED once the frame shrinks.
		 */
		private void Show() {

			Log("Show() from UiThread");
			SetTextToDefault();	// init with default text
			
			// combine variables to define keyboard type
			final int inputType = GetInputType();
			setInputType(inputType);

			// The no-extract and no-fullscreen flags keep the IME from covering the screen with
			// its own editor; mEnterkeyLabel selects the action key.
			final int imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | IME_FLAG_NO_FULLSCREEN | mEnterkeyLabel;				
			setImeOptions(imeOptions);
			
			// add to view hierarchy
			try {
				// addView throws when the container already has a parent; that exception is
				// caught, so Show still goes on to request focus.
				mMainViewGroup.addView(mRelativeLayout);
			} catch(Exception e) {
			}
			Log("Show() virtual keyboard from UiThread ");

			requestFocus();

			mMainActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);

			mVirtualKeyboardState = VirtualKeyboardState.WAITING_TO_BE_DISPLAYED;

		}

		////////////////////////

		private int GetInputType() {
			int inputType;
			// Only the text class gets the shift and no-suggestion flags. For example, an email
			// layout with shift enabled becomes email variation | CAP_CHARACTERS | NO_SUGGESTIONS,
			// while TYPE_CLASS_NUMBER is passed through unchanged.
			switch ( mKeyboardLayout & EditorInfo.TYPE_MASK_CLASS)
			{

			case InputType.TYPE_CLASS_TEXT:
				inputType = mKeyboardLayout | mShiftFlag | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;	// always without suggestions
				break;
			default:
				inputType = mKeyboardLayout;     
				break;
			}
			return inputType;
		}
		
		// keyboard typing
		private void SetTextToDefault() {
			if (mDefaultText != null) {
				setText(mDefaultText);
				// Putting the cursor after the placeholder makes new input append behind it.
				setSelection(mDefaultTextLength);
			}
		}

		@Override
		protected void onTextChanged(CharSequence text, int start, int before, int after) {
			super.onTextChanged(text, start, before, after);

			Log("onTextChanged Start: " + start + " Before:"
					+ before + " After: " + after + "  FullText: \""
					+ text + "\"");

			// setText of the placeholder reports start 0 and after equal to its length. For
			// example, Show() replacing "_abc" reports start 0, before 4, after 1, and is skipped,
			// so native code gets no deletes for it.
			if ((start == 0) && (after == mDefaultTextLength)) {
				// Resetting text to default
				Log("Ignoring change due to reset");
			} else {
				// emulate backspace keyup/keydown combinations
				if (before > 0) {
					// Each removed character becomes a delete press. For example, an IME turning
					// "_ab" into "_abc" reports start 1, before 2, after 3: two delete pairs, then
					// 'a', 'b', 'c'.
					for (int t = 0; t < before; ++t) {
						NativeOnKeyDown(KeyEvent.KEYCODE_DEL, false);
						NativeOnKeyUp(KeyEvent.KEYCODE_DEL, false);
					}
				}

				// emulate OnCharacter
				if (after > 0) {
					for (int t = start; t < start + after; ++t) {
						final char character = text.charAt(t);
						NativeOnCharacter(character);
					}
				}

				// Reset text to default aka "_"
				if (text.length() == 0) {
					if (mDefaultText != null && mDefaultText.length() > 0) {
						SetTextToDefault();
					}
				} else {
					// Keeps the cursor at the end so the next input is appended.
					setSelection(text.length());
				}
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
			super.onKeyDown(keyCode, keyEvent);
			Log("onKeyDown: " + keyCode);

			// The superclass still handles the key first; the returned value only tells Android
			// whether the event counts as handled.
			return KeyboardAndroid.IsVirtualKeyboardEvent(keyEvent);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
			super.onKeyUp(keyCode, keyEvent);
			Log("onKeyUp: " + keyCode);

			// Only Enter is forwarded from key events; typed characters reach native code through
			// onTextChanged.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
				NativeOnKeyDown(keyCode, keyEvent.isAltPressed());
				NativeOnKeyUp(keyCode, keyEvent.isAltPressed());
			}

			return KeyboardAndroid.IsVirtualKeyboardEvent(keyEvent);
		}

		@Override
		public void onEditorAction(int actionCode) {
			Log("onEditorAction actionCode: " + actionCode);
			int keycode = KeyEvent.KEYCODE_ENTER;

			NativeOnKeyDown(keycode, false);
			NativeOnKeyUp(keycode, false);
		}

		// back key closes the text field before the IME handles it
		@Override
		public boolean onKeyPreIme (int keyCode, KeyEvent event) {
			Log("onKeyPreIme: " + keyCode);

			// Back hides on the UI thread and consumes the event. mVisibleRequested stays true, so
			// a later physical-keyboard close reopens the field.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				HideTextField();
				return true;
			}

			return super.onKeyPreIme(keyCode, event);
		}
		
		///////////
		
		private final CharSequence mDefaultText;
		private final int mDefaultTextLength;
	}

	public boolean IsVisible() {
		// Requires a request to be visible, a created field and focus; Show() posted but not yet
		// run counts as not visible.
		return (mVisibleRequested && mTextField != null && mTextField.hasFocus());
	}
	
	/**
	 * Hiding for a physical keyboard leaves mVisibleRequested set, so the virtual keyboard reopens
	 * when the physical one goes away.
	 */
	public void OnPhysicalKeyboardVisibilityChanged(final boolean visible) {	// display changes as well as keyboard open/close (dependent on layout & layout set properties)
		Log("OnPhysicalKeyboardVisibilityChanged()");
		mPhysicalKeyboardVisible = visible;
		if (mPhysicalKeyboardVisible) {	// close vKeyboard
			Log("mPhysicalKeyboardVisible Hide virtual");
			Hide();
		} else if (mVisibleRequested) {	// re-open vKeyboard
			Log("mVisibleRequested Show virtual");
			Show();
		}
	}

	////////////////////////////////////////////////////////////API CALLS////////////////////////////////////////////////////////////
	// Showing and hiding is transferred through RunOnUiThread, to keep ordering between different API events intact
	
	public void UserSetVisible(boolean visible) {
		Log("UserSetVisible()");
		mVisibleRequested = visible;
		if (mVisibleRequested) {
			// While a physical keyboard is visible the show is skipped, but the request is kept
			// for OnPhysicalKeyboardVisibilityChanged.
			if (!mPhysicalKeyboardVisible) {
				Log("UserSetVisible show");
				Show();
			}
		} else {
			Log("UserSetVisible hide");
			Hide();
		}
	}

	public void UserSetMaxLength(int len) {
		// Before the constructor's UI-thread runnable has run, or after Shutdown, the limit is not
		// applied.
		if (mTextField != null) {
			mTextField.SetMaxLength(len);
		}
	}
	
	public void SetBackToFullScreen() {
		mSetBackToFullScreen = true;
	}

	public void SetShiftEnabled(boolean enabled) {
		Log("SetShiftEnabled()");
		
		// Applied only to the text class, through GetInputType.
		mShiftFlag = enabled ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : 0;
		UpdateDisplay();
	}

	// see if device is Kindle Fire first gen
	private static boolean IsKindleFireFirstGen() {
		return Build.MODEL.equals(KINDLE_FIRE_MODEL);
	}
	
	public void SetEnterKeyLabel(int enterKeyLabel)
	{
		Log("SetEnterKeyLabel()");

		// Unknown labels map to IME_ACTION_NONE.
		mEnterkeyLabel = StdToRawEnterKeyLabel(enterKeyLabel);

		// first gen Kindle Fire always gets the Go action
		if (IsKindleFireFirstGen()) {
			// Devices whose model equals KINDLE_FIRE_MODEL get IME_ACTION_GO whatever label was
			// asked for.
			mEnterkeyLabel = EditorInfo.IME_ACTION_GO;			
		}

		UpdateDisplay();
	}
	
	public void SetLayout(int layout) {
		Log("SetLayout()");
		
		mKeyboardLayout = StdToRawLayout(layout);
		UpdateDisplay();
	}
	
	// if already visible, re-display
	public void UpdateDisplay() {
		// Hide and Show are posted in that order, so the field is rebuilt with the new layout,
		// shift and enter-key values; when not visible the settings wait for the next Show.
		if (IsVisible()) {
			Log("UpdateDisplay()");
			Hide();
			Show();
		}
	}
	
	private void Hide() {
		Log("Hide() from game thread");
		final Runnable uiThreadRunnable = new Runnable() {
			@Override
			public void run() {
				// The field can be null before creation or after Shutdown.
				if (mTextField != null) {
					mTextField.HideTextField();
					
					SetFullScreen();
				}
			}
		};
		mMainActivity.runOnUiThread(uiThreadRunnable);
	}

	private void SetFullScreen() {
	}
	
	private void Show()
	{
		Log("Show() from game thread");
		final Runnable uiThreadRunnable = new Runnable() {
			@Override
			public void run() {
				if (mTextField != null) {
					mTextField.Show();
				}
			}

		};
		mMainActivity.runOnUiThread(uiThreadRunnable);
	}

	// return raw input type based on STD layout
	public static final int StdToRawLayout(int layout) {
		final int rawLayout;
		// The standard values come from native getters at class load; any value not matched falls
		// back to plain text.
		if (layout == kLayoutDefault) {
			rawLayout = EditorInfo.TYPE_CLASS_TEXT;
		} else if (layout == kLayoutEmail) {
			rawLayout = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (layout == kLayoutUrl) {
			rawLayout = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;
		} else if (layout == kLayoutDigits) {
			rawLayout = EditorInfo.TYPE_CLASS_NUMBER;
		} else if (layout == kLayoutPhone) {
			rawLayout = EditorInfo.TYPE_CLASS_PHONE;
		} else {
			rawLayout = EditorInfo.TYPE_CLASS_TEXT;	// default
		}
		
		return rawLayout;
	}

	public static final int StdToRawEnterKeyLabel(int label) {
		final int rawEnterKeyLabel;
		if (label == kEnterKeyLabelDefault) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_NONE;
		} else if (label == kEnterKeyLabelGo) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_GO;
		} else if (label == kEnterKeyLabelNext) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_NEXT;
		} else if (label == kEnterKeyLabelSearch) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_SEARCH;
		} else if (label == kEnterKeyLabelSend) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_SEND;
		} else if (label == kEnterKeyLabelDone) {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_DONE;
		} else {
			rawEnterKeyLabel = EditorInfo.IME_ACTION_NONE;	// default
		}

		return rawEnterKeyLabel;
	}
		
	// DEBUG macros
	private static final String DEBUG_LOG_TAG = "EAMCore/VirtualKeyboard";
	private static final boolean DEBUG_LOG_ENABLED = false;
	private static final boolean DEBUG_SHOW_TEXT_FIELD = false;
	/**
	 * Writes nothing unless DEBUG_LOG_ENABLED is true.
	 */
	private static void Log(final String msgStr) {
		if (DEBUG_LOG_ENABLED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				Log.i(DEBUG_LOG_TAG, msgStr);
			} else {
				Log.i(DEBUG_LOG_TAG, msgStr);
			}
		}
	}

	///////////
	private MainActivity mMainActivity = MainActivity.instance;
	
	// Container Layout
	public ViewGroup mMainViewGroup = mMainActivity.mFrameLayout;
	public RelativeLayout mRelativeLayout;
	RelativeLayout.LayoutParams mRelativeLayoutParam;
	
	// View
	private TextField mTextField;

	/**
	 * Shared by Show and HideTextField to open and close the IME.
	 */
	private final InputMethodManager mInputMethodManager = (InputMethodManager) mMainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	
	// Auxilary
	private boolean mSetBackToFullScreen;

	/**
	 * These initializers call native methods while the class loads, so the native library must be
	 * loaded before this class is first used.
	 */
	private static final int kLayoutDefault = NativeGetLayoutDefault();
	private static final int kLayoutDigits = NativeGetLayoutDigits();
	private static final int kLayoutEmail = NativeGetLayoutEmail();
	private static final int kLayoutPhone = NativeGetLayoutPhone();
	private static final int kLayoutUrl = NativeGetLayoutUrl();
	private static final int kEnterKeyLabelDefault = NativeGetEnterKeyLabelDefault();
	private static final int kEnterKeyLabelGo = NativeGetEnterKeyLabelGo();
	private static final int kEnterKeyLabelNext = NativeGetEnterKeyLabelNext();
	private static final int kEnterKeyLabelSearch = NativeGetEnterKeyLabelSearch();
	private static final int kEnterKeyLabelSend = NativeGetEnterKeyLabelSend();
	private static final int kEnterKeyLabelDone = NativeGetEnterKeyLabelDone();

	public static native int NativeGetLayoutDefault();
	public static native int NativeGetLayoutDigits();
	public static native int NativeGetLayoutEmail();
	public static native int NativeGetLayoutPhone();
	public static native int NativeGetLayoutUrl();	
	public static native int NativeGetEnterKeyLabelDefault();
	public static native int NativeGetEnterKeyLabelGo();
	public static native int NativeGetEnterKeyLabelNext();
	public static native int NativeGetEnterKeyLabelSearch();
	public static native int NativeGetEnterKeyLabelSend();
	public static native int NativeGetEnterKeyLabelDone();

	private static final String KINDLE_FIRE_MODEL = "Kindle Fire";
	
	public static final int IME_FLAG_NO_FULLSCREEN = 0x02000000;
	
	/**
	 * Written by API calls from the game thread and read on the UI thread in GetInputType and
	 * Show, hence volatile.
	 */
	private volatile int mKeyboardLayout = EditorInfo.TYPE_CLASS_TEXT;
	private volatile int mEnterkeyLabel = EditorInfo.IME_ACTION_NONE;
	private volatile int mShiftFlag = 0;
	
	// current state of virtual keyboard 
	public enum VirtualKeyboardState
	{
	  UNUSED, // Not called using showSoftInput, or hideSoftInputFromWindow yet
	  WAITING_TO_BE_DISPLAYED, // showSoftInput has been called but it's still not displayed
	  DISPLAYED, // The keyboard is on screen
	};
	/**
	 * Written on the UI thread by Show, HideTextField and the layout listener.
	 */
	public VirtualKeyboardState mVirtualKeyboardState;
	public Window mRootWindow;
	public View mRootView;	
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	
	private boolean mVisibleRequested = false;
	private boolean mPhysicalKeyboardVisible = false;
}
