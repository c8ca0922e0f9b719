/*
 * Sits between a WebView and two other WebViewClient instances so that every page, resource,
 * error, key and auth callback goes first to baseClient and then to wrappedClient. When
 * wrappedClient is null, the WebViewClient defaults run instead, and for URL loading a claimed
 * load skips the wrapped client entirely. Exceptions from baseClient are caught and passed to
 * ErrorLogger with two strings decoded from a static character table, so a failing base client
 * never stops dispatch from continuing. Return values come from the wrapped client or the
 * defaults, except in the URL-loading overrides, where a true from baseClient wins and is passed
 * down a chain of nested forwarding clients. The table and key are set once in the static block
 * and read only by decodeString.
 */
package com.dralatec.traceback.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

import java.nio.ByteBuffer;

/**
 * Forwards every callback to the base client first, then to the wrapped client
 * (or to the default implementation when there is none).
 */
public final class ForwardingWebViewClient extends WebViewClient implements WebViewClientWrapper {
	/**
	 * Shared table that decodeString slices; the call sites read contiguous ranges given by an
	 * offset and a length, and together they span all 771 entries.
	 */
	private static char[] encodedChars;
	/**
	 * Multiplied by the character index in decodeString, so each position in a decoded string is
	 * masked differently.
	 */
	private static long decodeKey;

	/**
	 * Client whose results are returned to the WebView; null means the WebViewClient defaults are
	 * used instead.
	 */
	private WebViewClient wrappedClient;
	/**
	 * Always called first; its return values are ignored except in the two URL-loading overrides.
	 */
	private WebViewClient baseClient;

	static {
		// Any failure while filling the table is rethrown unchecked through rethrow, so class
		// initialisation fails rather than leaving encodedChars null.
		try {
			char[] chars = new char[771];
			// Views the ISO-8859-1 bytes as a big-endian char buffer, two bytes per char, and
			// copies 771 chars into the table.
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 771);
			encodedChars = chars;
			decodeKey = -120670713653241756L;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

    /**
     * Neither argument is checked, and both fields are assigned only here, so the forwarding
     * targets stay fixed for the life of the instance.
     */
    public ForwardingWebViewClient(WebViewClient wrappedClient, WebViewClient baseClient) {
		super();
		
        this.wrappedClient = wrappedClient;
        this.baseClient = baseClient;
	}

	@Override
	public final WebViewClient getWrappedWebViewClient() {
		// May return null when no wrapped client was given.
		return wrappedClient;
	}
	
	@Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Starts a fresh dispatch with isProduct false, so baseClient's own answer decides whether
		// the load is claimed.
		return dispatchUrlLoading(view, url, false);
	}

	/**
	 * If baseClient returns true, or isProduct is set, the load is claimed. Any nested
	 * ForwardingWebViewClient is then walked with isProduct true so every base client down the
	 * chain is called, the nested result is ignored, and true is returned without asking the
	 * innermost wrapped client. For example, with A wrapping B wrapping a plain client, a true
	 * from A's base calls B's base and returns true. A false from A's base makes A call
	 * B.shouldOverrideUrlLoading normally.
	 */
	private boolean dispatchUrlLoading(WebView view, String url, boolean isProduct) {
        try {
        	if (baseClient.shouldOverrideUrlLoading(view, url) || isProduct) {
                // Let a nested forwarding client notify its own base client as well.
                if (wrappedClient instanceof ForwardingWebViewClient) {
                    ((ForwardingWebViewClient)wrappedClient).dispatchUrlLoading(view, url, true);
                }
        		return true;
            }
        } catch (Throwable e) {
            // A throwing baseClient, including a null one, is logged and treated as not claiming
            // the load, so control falls through to the wrapped client.
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(29, '\0', 50).intern(), e, false);
        }

        // A wrapped client whose class is exactly WebViewClient is skipped in favour of super,
        // which runs the same default implementation; any subclass is called directly.
        if (wrappedClient==null || wrappedClient.getClass().equals(WebViewClient.class)) {
        	return super.shouldOverrideUrlLoading(view, url);
        } else {
            return wrappedClient.shouldOverrideUrlLoading(view, url);
        }
    }

	@Override
	@RequiresApi(api = Build.VERSION_CODES.N)
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return dispatchRequestUrlLoading(view, request, false);
	}

	/**
	 * Same chain walk as dispatchUrlLoading for the request-based overload, but the fallback below
	 * calls any non-null wrapped client, including a plain WebViewClient.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	private boolean dispatchRequestUrlLoading(WebView view, WebResourceRequest request,
											  boolean isProduct) {
		try {
			if (baseClient.shouldOverrideUrlLoading(view, request) || isProduct) {
				// Let a nested forwarding client notify its own base client as well.
				if (wrappedClient instanceof ForwardingWebViewClient) {
					((ForwardingWebViewClient) wrappedClient).dispatchRequestUrlLoading(view, request, true);
				}
				return true;
			}
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(79, '\0', 54).intern(), e, false);
		}

		if (wrappedClient==null) {
			return super.shouldOverrideUrlLoading(view, request);
		} else {
			return wrappedClient.shouldOverrideUrlLoading(view, request);
		}
	}

	@Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			// Base first, then wrapped: the pattern every remaining callback repeats, each passing
			// its own decoded range of the table to the logger.
			baseClient.onPageStarted(view, url, favicon);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(133, '\uc860', 34).intern(), e, false);
		}

		// The wrapped client, not super, receives the call whenever one exists, so the default
		// implementation runs only for a null wrapped client.
		if (wrappedClient==null) {
			super.onPageStarted(view, url, favicon);
		} else {
			wrappedClient.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		try {
			baseClient.onPageFinished(view, url);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(167, '\u7ee2', 35).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onPageFinished(view, url);
		} else {
			wrappedClient.onPageFinished(view, url);
		}
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		try {
			baseClient.onLoadResource(view, url);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(202, '\0', 35).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onLoadResource(view, url);
		} else {
			wrappedClient.onLoadResource(view, url);
		}
	}

	@Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		try {
			// The base client's response is discarded; only the wrapped client or the default can
			// supply a WebResourceResponse to the WebView.
			baseClient.shouldInterceptRequest(view, url);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(237, '\ubb20', 43).intern(), e, false);
		}

		if (wrappedClient==null) {
			return super.shouldInterceptRequest(view, url);
		} else {
			return wrappedClient.shouldInterceptRequest(view, url);
		}
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		try {
			// Shares the decoded logger arguments with the String overload above.
			baseClient.shouldInterceptRequest(view, request);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(237, '\ubb20', 43).intern(), e, false);
		}

		if (wrappedClient==null) {
			return super.shouldInterceptRequest(view, request);
		} else {
			return wrappedClient.shouldInterceptRequest(view, request);
		}
	}


    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg,
                                   Message continueMsg) {
        try {
            baseClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(280, '\0', 39).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            wrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }


    @Override
    public final void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        try {
            baseClient.onReceivedError(view, errorCode, description, failingUrl);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(319, '\u5e19', 36).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    @Override
    public final void onFormResubmission(WebView view, Message dontResend,
                                   Message resend) {
        try {
            baseClient.onFormResubmission(view, dontResend, resend);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(355, '\u766c', 39).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onFormResubmission(view, dontResend, resend);
        } else {
            wrappedClient.onFormResubmission(view, dontResend, resend);
        }
    }


    @Override
    public final void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        try {
            baseClient.doUpdateVisitedHistory(view, url, isReload);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(394, '\ue525', 43).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.doUpdateVisitedHistory(view, url, isReload);
        } else {
            wrappedClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        try {
            baseClient.onReceivedSslError(view, handler, error);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(437, '\uc910', 39).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onReceivedSslError(view, handler, error);
        } else {
            wrappedClient.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        try {
            baseClient.onReceivedClientCertRequest(view, request);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(476, '\0', 48).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onReceivedClientCertRequest(view, request);
        } else {
            wrappedClient.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        try {
            baseClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(524, '\ufb07', 46).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            wrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }


    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        try {
            // The base client's answer is ignored, so only the wrapped client or the default
            // decides whether the key event is consumed.
            baseClient.shouldOverrideKeyEvent(view, event);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(570, '\0', 43).intern(), e, false);
        }

        if (wrappedClient==null) {
            return super.shouldOverrideKeyEvent(view, event);
        } else {
            return wrappedClient.shouldOverrideKeyEvent(view, event);
        }
    }


    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        try {
            baseClient.onUnhandledKeyEvent(view, event);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(613, '\u7f79', 40).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onUnhandledKeyEvent(view, event);
        } else {
            wrappedClient.onUnhandledKeyEvent(view, event);
        }
    }


    @Override
    public final void onScaleChanged(WebView view, float oldScale,
                               float newScale) {
        try {
            baseClient.onScaleChanged(view, oldScale, newScale);
        } catch (Throwable e) {
            ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(653, '\0', 35).intern(), e, false);
        }

        if (wrappedClient==null) {
            super.onScaleChanged(view, oldScale, newScale);
        } else {
            wrappedClient.onScaleChanged(view, oldScale, newScale);
        }
    }

	@Override
	public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		try {
			baseClient.onReceivedLoginRequest(view, realm, account, args);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(688, '\0', 43).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onReceivedLoginRequest(view, realm, account, args);
		} else {
			wrappedClient.onReceivedLoginRequest(view, realm, account, args);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public final void onPageCommitVisible(WebView view, String url) {
		try {
			baseClient.onPageCommitVisible(view, url);
		} catch (Throwable e) {
			// Passes the same decoded logger arguments as onPageStarted.
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(133, '\uc860', 34).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onPageCommitVisible(view, url);
		} else {
			wrappedClient.onPageCommitVisible(view, url);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		try {
			baseClient.onReceivedError(view, request, error);
		} catch (Throwable e) {
			// Reuses the logger arguments of the older onReceivedError overload.
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(319, '\u5e19', 36).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onReceivedError(view, request, error);
		} else {
			wrappedClient.onReceivedError(view, request, error);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public final void onReceivedHttpError(WebView view, WebResourceRequest request,
									WebResourceResponse errorResponse) {
		try {
			// As in every callback here, the logger runs only when the base client throws; a
			// normal return goes straight to the dispatch below.
			baseClient.onReceivedHttpError(view, request, errorResponse);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(0, '\u8796', 29).intern(), decodeString(731, '\u628d', 40).intern(), e, false);
		}

		if (wrappedClient==null) {
			super.onReceivedHttpError(view, request, errorResponse);
		} else {
			wrappedClient.onReceivedHttpError(view, request, errorResponse);
		}
	}

	// Decodes a string stored in the encoded character table.
	private static String decodeString(int offset, char mask, int length) {
		// Each output char is the table char XOR index*decodeKey XOR mask, with the long result
		// cut to its low 16 bits by the cast. At index 0 the key term is zero, so the first char
		// is just the table char XOR mask, and a mask of '\0' leaves only the key term.
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// offset+length must stay within the 771 entries, or this read throws
			// ArrayIndexOutOfBoundsException.
			chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
		}
		return new String(chars);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original throwable is thrown unchanged while
		// callers see only RuntimeException. The declared return type lets the static block write
		// throw rethrow(e), so the compiler treats that path as ending.
		throw (T) thrown;
	}
}
