package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class ResultRunnable extends SafeRunnable {

	/**
	 * Constructs a new instance of <code>ResultRunnable</code> with the
	 * following parameters.
	 *
	 * @param resultInterface The interface that receives the <code>encoded</code> in the
	 *                        first place.
	 * @param encoded         The result data
	 */
	ResultRunnable(ResultInterface resultInterface, String key, String encoded) {
		mResultInterface = resultInterface;
		mKey = key;
		mValue = encoded;
	}

	private ResultInterface mResultInterface;
	private String mKey;
	private String mValue;


	@Override
	public void safeRun() {
		JsCallback callback = mResultInterface.bridge.mPendingCallbacks.remove(mKey);
		if (callback != null) {
			if (mValue != null && mValue.startsWith(unscramblePrefix("").intern())) {
				callback.onError(mValue.substring(unscramblePrefix("").intern().length()));
			} else {
				callback.onResult(mValue);
			}
		}
	}

	private static String unscramblePrefix(String s) {
		char[] in = (char[]) (s != null ? s.toCharArray() : s);
		char[] out = CharPermuter.permuteChars(xorSeed, in);
		for (int i = 4; i < out.length; i++) {
			out[i] = (char) (out[i] ^ out[i % 4] ^ (i - 4) * xorSeed);
		}
		return new String(out, 4, out.length - 4);
	}

	private static long xorSeed = 6147246090791573057L;
}
