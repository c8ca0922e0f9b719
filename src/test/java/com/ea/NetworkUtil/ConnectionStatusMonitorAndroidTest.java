/*
 * Checks that ConnectionStatusMonitorAndroid reports only changes of network type to the native
 * side, between its startup and shutdown calls, and none while paused.
 */
package com.ea.NetworkUtil;

import static org.junit.Assert.assertEquals;

import com.melravo.wsop.GameTest;

import org.junit.Test;

public class ConnectionStatusMonitorAndroidTest extends GameTest {

    @Test
    public void eachChangeOfTheActiveNetworkReachesTheNativeSideOnce() {
        ConnectionStatusMonitorAndroid.Startup(device.launch((String) null));
        ConnectionStatusMonitorAndroid monitor = new ConnectionStatusMonitorAndroid();
        device.network("wifi");
        // A second wifi is no change, so only one 3 appears.
        device.network("wifi");
        device.network("none");
        monitor.pauseMonitor();
        // This change happens while paused and is not reported; after resume, the next mobile
        // report gives the single 2 in the list.
        device.network("mobile");
        monitor.resumeMonitor();
        device.network("mobile");
        monitor.destroy();
        ConnectionStatusMonitorAndroid.Shutdown();
        assertEquals(java.util.List.of(
                "native ConnectionStatusMonitorAndroid.StartupNativeImpl()",
                "native ConnectionStatusMonitorAndroid.onActiveDataNetworkTypeChanged(3)",
                "native ConnectionStatusMonitorAndroid.onActiveDataNetworkTypeChanged(1)",
                "native ConnectionStatusMonitorAndroid.onActiveDataNetworkTypeChanged(2)",
                "native ConnectionStatusMonitorAndroid.ShutdownNativeImpl()"), printed("native"));
    }
}
