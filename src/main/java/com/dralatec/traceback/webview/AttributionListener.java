/*
 * Callback that receives a provider name, attribution data and a track id.
 */
package com.dralatec.traceback.webview;

import java.util.Map;

public interface AttributionListener {
	void onAttribution(String provider, Map<String, String> reflectdata, String trackid);
}
