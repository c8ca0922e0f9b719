package com.dralatec.traceback.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;

final class ConsoleChromeClient extends WebChromeClient {

	private JsBridge jsBridge;

	ConsoleChromeClient(JsBridge jsBridge) {
		this.jsBridge = jsBridge;
	}

	private static void logConsole(String level, String sourceID, int lineNumber, String message) {
		String tag = decodeChars('\u0bba', "", 0, "", "\u0000\u0000\u0000\u0000").intern();
		StringBuilder builder = new StringBuilder();
		builder.append(level)
				.append(message)
				.append(decodeChars('\u343d', "", -284992712, "", "\u0000\u0000\u0000\u0000").intern())
				.append(lineNumber)
				.append(decodeChars('\u1887', "", 453753284, "", "\u0000\u0000\u0000\u0000").intern())
				.append(sourceID);
		LogUtils.LogDebug(tag, builder.toString());
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
		String message = consoleMessage.message();
		String sourceID = consoleMessage.sourceId();
		int lineNumber = consoleMessage.lineNumber();

		logConsole(messageLevel + decodeChars('\u4ed5', "", 501876860, "", "\u0000\u0000\u0000\u0000").intern(), sourceID, lineNumber, message);

		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		logConsole("", sourceID, lineNumber, message);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	private static long xorSeed = 0;
	private static int maskA = 488952960;
	private static char maskChar;

	private static String decodeChars(char seedXor, String state, int keyAdjust, String data, String key) {
		char[] keyChars = key != null ? key.toCharArray() : null;
		char[] dataChars = data != null ? data.toCharArray() : null;
		char[] stateChars = (state != null ? state.toCharArray() : null).clone();
		char[] keyCopy = keyChars.clone();
		stateChars[0] = (char) (seedXor ^ stateChars[0]);
		keyCopy[2] += (char) keyAdjust;
		int length = dataChars.length;
		char[] out = new char[length];
		for (int idx = 0; idx < length; idx++) {
			CharMixer.mixPair(stateChars, keyCopy, idx);
			out[idx] = (char) (int) (dataChars[idx] ^ stateChars[(idx + 3) % 4] ^ xorSeed ^ maskA ^ maskChar);
		}
		return new String(out);
	}
}
