/*
 * Checks the device-identity helpers of WSOPServicesAndroid once SetActivity has handed them the
 * launched game. The client id is kept in two copies: a cli.sys file in the public Downloads
 * folder and a shared preference. The first test deletes or corrupts each copy in turn and shows
 * that the remaining one restores the other.
 */
package com.melravo.wsop.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melravo.wsop.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

public class WSOPServicesAndroidTest extends GameTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void clientIdIsMadeOnceKeptTwiceAndRepairedFromEitherCopy() throws Exception {
        WSOPServicesAndroid.SetActivity(device.launch((String) null));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cli.sys");

        String id = WSOPServicesAndroid.getWSOPClientID();
        assertEquals(36, id.length());
        assertEquals(id, read(file));
        assertEquals(id, WSOPServicesAndroid.readFromSharedPreferences("com.wsop.wsopClientID"));
        assertEquals(id, WSOPServicesAndroid.getWSOPClientID());

        assertTrue(file.delete());
        assertEquals(id, WSOPServicesAndroid.getWSOPClientID());
        assertEquals(id, read(file));

        // An empty preference counts as missing, so the file copy supplies the id and rewrites the
        // preference.
        WSOPServicesAndroid.writeToSharedPreferences("com.wsop.wsopClientID", "");
        assertEquals(id, WSOPServicesAndroid.getWSOPClientID());
        assertEquals(id, WSOPServicesAndroid.readFromSharedPreferences("com.wsop.wsopClientID"));

        // When the file holds a different value, the preference copy wins and overwrites the file.
        WSOPServicesAndroid.writeToFile("cli.sys", "stale", file.getParentFile());
        assertEquals(id, WSOPServicesAndroid.getWSOPClientID());
        assertEquals(id, read(file));
    }

    @Test
    public void freeBytesAndAndroidId() {
        WSOPServicesAndroid.SetActivity(device.launch((String) null));
        // Registers /sdcard with 1000 blocks, 500 free and 400 available; the result must be the
        // available count times the block size, not the free count. The expected Android id is the
        // value the Device constructor stores in Settings.Secure.
        ShadowStatFs.registerStats("/sdcard", 1000, 500, 400);
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, WSOPServicesAndroid.getAvailableBytes("/sdcard"));
        assertEquals("5d2c8e41a07f93b6", WSOPServicesAndroid.getAndroidID());
    }
}
