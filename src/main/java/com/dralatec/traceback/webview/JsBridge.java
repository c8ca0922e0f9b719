package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

/**
 * A bridge between Java and JavaScript interfaces.
 * Wraps a <code>WebView</code> object and manages communications to it.
 */
public final class JsBridge {

	WebView mWebView;
	HashMap<String, JsCallback> mPendingCallbacks = new HashMap<String, JsCallback>();
	String mLastError;

	private Handler mHandler;

	/**
	 * Constructs a new instance of <code>JsBridge</code>.
	 */
	public JsBridge(final Context context) {
		synchronized (this) {
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					mWebView = createWebView(context);
				}
			});
		}
	}

	private WebView createWebView(Context context) {
		WebView w = null;
		try {
			w = new WebView(context);
		} catch (Exception ex) {
			mLastError = ex.getClass().getName() + decodeString(0, '\u0000', 2).intern() + ex.getLocalizedMessage();
			return null;
		}
		w.setWillNotDraw(true);
		final WebSettings settings = w.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(decodeString(2, '\u0000', 5).intern());
		w.setWebChromeClient(new ConsoleChromeClient(this));
		w.addJavascriptInterface(new ResultInterface(this), decodeString(7, '\u0000', 13).intern());
		w.loadUrl(decodeString(20, '\u0000', 11).intern());
		return w;
	}


	/**
	 * Run a command on the main loop thread.
	 * If Java is currently in a thread other than the main loop thread, we'll post it to
	 * the main loop so that it always runs on the main thread.
	 *
	 * @param r The action to run
	 */
	final void runOnMainThread(Runnable r) {
		Handler handler = getHandler();
		if (handler != null) {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				r.run();
				return;
			}
			handler.post(r);
		}
	}

	static final class MessageFormatter {

		public static String format(String javascript, Object... args) {

			StringBuilder buf = new StringBuilder();
			for (Object arg : args) {
				if (buf.length() > 0) {
					buf.append(decodeChars(0, '\u0e84', 2).intern());
				}
				if (arg != null) {
					buf.append(quoteArg(arg));
				} else {
					buf.append("null");
				}
			}

			return String.format(decodeChars(2, '\u3d7f', 6).intern(), javascript, buf);
		}

		private static String quoteArg(Object arg) {
			String encoded = "";
			if (arg instanceof String) {
				String escaped = ((String) arg).replace(decodeChars(8, '\u7d4b', 1).intern(), decodeChars(9, '\u0000', 2).intern())
						.replace(decodeChars(11, '\u0000', 1).intern(), decodeChars(12, '\u7374', 2).intern())
						.replace(decodeChars(14, '\u0000', 1).intern(), decodeChars(15, '\u0000', 2).intern())
						.replace(decodeChars(17, '\uc0a2', 1).intern(), decodeChars(18, '\u0000', 2).intern());
				encoded = String.format(decodeChars(20, '\ubf3a', 4).intern(), escaped);
			} else if (arg instanceof Boolean) {
				encoded = arg.toString();
			} else {
				try {
					double ignored = Double.parseDouble(arg.toString());
					encoded = arg.toString();
				} catch (NumberFormatException e) {
				}
			}
			return encoded;
		}

		private static char[] encodedChars = {};
		private static long xorSeed = 8621894776711100501L;

		private static String decodeChars(int offset, char mask, int length) {
			char[] out = new char[length];
			for (int i = 0; i < length; i++) {
				out[i] = (char) (encodedChars[offset + i] ^ i * xorSeed ^ mask);
			}
			return new String(out);
		}
	}

	final void callJs(JsCallback callback, String javascript, Object... args) {
		final String js = MessageFormatter.format(javascript, args);
		runOnMainThread(new JsCallRunnable(this, js, callback));
	}

	private synchronized Handler getHandler() {
		return mHandler;
	}

	/**
	 * Destroy the {@link WebView} and clean the memory.
	 */
	public final void destroy() {
		runOnMainThread(new SafeRunnable() {
			// key for the block cipher used by decodeBlocks
			private final int[] cipherKey = {};

			@Override
			public void safeRun() {
				if (mWebView != null) {
					mWebView.removeJavascriptInterface(decodeBlocks(new int[]{}, 13).intern());
					mWebView.loadUrl(decodeBlocks(new int[]{}, 11).intern());
					mWebView.stopLoading();
					if (Build.VERSION.SDK_INT < 19) {
						mWebView.freeMemory();
					}
					mWebView.clearHistory();
					mWebView.removeAllViews();
					mWebView.destroyDrawingCache();
					mWebView.destroy();
					mWebView = null;
				}
			}

			// Each pair of ints holds four chars that are deciphered as one block.
			private String decodeBlocks(int[] data, int length) {
				char[] block = new char[4];
				char[] out = new char[data.length << 1];
				int[] key = cipherKey.clone();
				for (int i = 0; i < data.length; i += 2) {
					block[0] = (char) (data[i] >> 16);
					block[1] = (char) data[i];
					block[2] = (char) (data[i + 1] >> 16);
					block[3] = (char) data[i + 1];
					BlockCipher.process(block, key, false);
					int pos = i << 1;
					out[pos] = block[0];
					out[pos + 1] = block[1];
					out[pos + 2] = block[2];
					out[pos + 3] = block[3];
				}
				return new String(out, 0, length);
			}
		});
	}

	private static char[] encodedChars = {};

	static String decodeString(int offset, char mask, int length) {
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			out[i] = (char) (encodedChars[offset + i] ^ i * xorSeed ^ mask);
		}
		return new String(out);
	}

	private static long xorSeed = 2758303940723483323L;
}
