package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.nio.charset.Charset;
import java.util.UUID;

final class JsCallRunnable extends SafeRunnable {

	JsCallRunnable(JsBridge bridge, String script, JsCallback callback) {
		mBridge = bridge;
		mScript = script;
		mCallback = callback;
	}

	private JsBridge mBridge;
	private String mScript;
	private JsCallback mCallback;

	@Override
	public void safeRun() {
		if (TextUtils.isEmpty(mScript)) {
			return; // nothing to do!
		}
		String key = UUID.randomUUID().toString();
		mBridge.mPendingCallbacks.put(key, mCallback);

		if (mBridge.mWebView != null) {
			String script = mScript.replace(JsBridge.decodeString(31, '\u0000', 1).intern(), JsBridge.decodeString(32, '\u9a45', 2).intern())
					.replace(JsBridge.decodeString(34, '\u0000', 1).intern(), JsBridge.decodeString(35, '\u6e79', 2).intern())
					.replace(JsBridge.decodeString(37, '\u0af4', 2).intern(), JsBridge.decodeString(39, '\u0000', 3).intern())
					.replace(JsBridge.decodeString(42, '\u0000', 1).intern(), JsBridge.decodeString(43, '\ufbc2', 3).intern());

			String wrapped = String.format(JsBridge.decodeString(46, '\u0000', 126).intern(), JsBridge.decodeString(7, '\u0000', 13).intern(), key, script,
					JsBridge.decodeString(172, '\uecdc', 22).intern(), JsBridge.decodeString(7, '\u0000', 13).intern(), key, JsBridge.decodeString(172, '\uecdc', 22).intern());

			mBridge.mWebView.loadUrl(decryptScript("", new int[]{}, false).intern() + wrapped);
		} else {
			mBridge.mPendingCallbacks.remove(key);
			mCallback.onError(decryptScript("", new int[]{}, true).intern() + mBridge.mLastError);
		}
	}

	private static String decryptScript(String input, int[] params, boolean shuffle) {
		byte[] flags = input != null ? input.getBytes(Charset.forName("ISO-8859-1")) : null;
		int offset = params[0];
		int len = params[1];
		int offl = params[2];
		int shift = params[3];
		char[] source = new char[len];
		System.arraycopy(encodedChars, offset, source, 0, len);
		char[] buf;
		if (flags == null) {
			buf = source;
		} else {
			buf = new char[len];
			char prev = 0;
			for (int i = 0; i < len; i++) {
				if (flags[i] == 1) {
					buf[i] = (char) ((source[i] << 1) + 1 - prev);
				} else {
					buf[i] = (char) ((source[i] << 1) - prev);
				}
				prev = buf[i];
			}
		}
		if (shift > 0) {
			char[] newBuf = new char[len];
			System.arraycopy(buf, 0, newBuf, 0, len);
			System.arraycopy(newBuf, 0, buf, len - shift, shift);
			System.arraycopy(newBuf, shift, buf, 0, len - shift);
		}
		if (shuffle) {
			char[] newBuf = new char[len];
			for (int i = 0; i < newBuf.length; i++) {
				newBuf[i] = buf[newBuf.length - i - 1];
			}
			buf = newBuf;
		}
		if (offl > 0) {
			for (int i = 0; i < buf.length; i++) {
				buf[i] -= params[2];
			}
		}
		return new String(buf);
	}

	private static char[] encodedChars = {};
}
