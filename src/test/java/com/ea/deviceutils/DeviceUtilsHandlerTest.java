/*
 * Checks the device-utils handler's lifetime. onCreate starts its native side and the info
 * utilities, which then report network type, app name, Android ID and a client ID that is the same
 * on two calls. onDestroy shuts both down in reverse order and clears the stored activity.
 */
package com.ea.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melravo.wsop.GameTest;

import org.junit.Test;

import java.util.List;

public class DeviceUtilsHandlerTest extends GameTest {

    @Test
    public void createStartsTheNativeSideAndTheInfoUtilsAndDestroyStopsBoth() {
        DeviceUtilsHandler handler = new DeviceUtilsHandler(device.launch((String) null));
        handler.setLogEnabled(true);
        handler.onCreate();
        // The network is switched to wifi after onCreate, and the info utilities are expected to
        // report it as WIFI.
        device.network("wifi");
        assertEquals("WIFI", DeviceInfoUtils.getNetworkType());
        assertEquals("WSOP", DeviceInfoUtils.getApplicationName());
        assertEquals("5d2c8e41a07f93b6", DeviceInfoUtils.getAndroidID());
        String id = DeviceInfoUtils.getWSOPClientID();
        assertEquals(id, DeviceInfoUtils.getWSOPClientID());

        handler.onDestroy();
        // The printed native calls fix the order: the handler starts, then the utilities; the
        // utilities shut down, then the handler. Afterwards the network type reads as empty.
        assertEquals(List.of("native DeviceUtilsHandler.initJNI()", "native DeviceInfoUtils.initJNI()",
                "native DeviceInfoUtils.shutdownJNI()", "native DeviceUtilsHandler.shutdownJNI()"), printed("native"));
        assertEquals("", DeviceInfoUtils.getNetworkType());
        assertNull(DeviceUtilsHandler.mActivity);
    }
}
