/*
 * Feeds one receiver all four attribution callbacks and expects only the install conversion data
 * to reach the native side, as a single call.
 */
package com.melravo.wsop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class AFConversionReceiverTest extends GameTest {

    @Test
    public void installConversionReachesTheNativeSideAndTheRestIsOnlyLogged() {
        AFConversionReceiver receiver = new AFConversionReceiver(device.launch((String) null));
        // A LinkedHashMap keeps insertion order, so the native call's text lists a before b in the
        // exact form asserted below.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("a", "1");
        data.put("b", "2");
        receiver.onInstallConversionDataLoaded(data);
        receiver.onAppOpenAttribution(data);
        receiver.onInstallConversionFailure("timeout");
        receiver.onAttributionFailure("timeout");
        // Open attribution and both failures print no native line, so exactly one native line is
        // counted.
        assertEquals(1, printed("native").size());
        assertPrinted("native AFConversionReceiver.appsFlyerConversionCallBack({ \"a\" : \"1\",\"b\" : \"2\" })");
    }
}
