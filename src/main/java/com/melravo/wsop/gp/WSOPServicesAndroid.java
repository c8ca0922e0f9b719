/*
 * Provides small device services: free space at a path, string storage in private shared
 * preferences, single-line files, the system ANDROID_ID and a persistent client id. SetActivity
 * must be called first, because the preference and ANDROID_ID helpers use the stored activity.
 * getWSOPClientID keeps one id in two places, the preferences and a file in the public Downloads
 * folder. It reconciles the two on every call, so either copy can restore the other.
 */
package com.melravo.wsop.gp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.UUID;

public class WSOPServicesAndroid {
    private static final String TAG = "WSOPServicesAndroid";

    /**
     * This field is static and shared by every method. It stays null until SetActivity is called,
     * and preference reads or writes before then throw.
     */
    public static Activity sActivity = null;

    // Shared Preferences parameters
    private static final String PREFS_NAME = "com.wsop.prefsname";
    private static final String KEY_WSOPCLIENTID = "com.wsop.wsopClientID";

    // Persistent file parameters
    private static final String FILENAME_WSOPCLIENTID = "cli.sys";

    public static void SetActivity(Activity activity)
    {
        sActivity = activity;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableBytes(String path) {
        try {
            // Free space is available blocks times block size; for example, 1000 blocks of 4096
            // bytes give 4,096,000. The int getters are used only below API 18, where the long
            // ones do not exist.
            StatFs stat = new StatFs(path);
            long availableBlocks;
            long blockSize;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            } else {
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            }

            return blockSize * availableBlocks;
        } catch (Exception e) {
            WSOPLog.e(TAG, "getAvailableBytes: invalid path " + path);
            // Any failure, such as a bad path, returns Integer.MAX_VALUE (2147483647) instead of
            // throwing.
            return Integer.MAX_VALUE;
        }
    }

    public static String readFromSharedPreferences(String key)
    {
        // Mode 0 is MODE_PRIVATE, and an absent key reads back as an empty string.
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, 0);
        String value = settings.getString(key, "");

        return value;
    }

    static void writeToSharedPreferences(String key, String value)
    {
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns only the first line. A missing file gives an empty string, an empty file gives null
     * from readLine, and a read error leaves the empty string in place.
     */
    static String readFromFile(String filename, File dir)
    {
        String value = "";
        File file = new File(dir, filename);
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                value = br.readLine();

            } catch (Exception e) {
                WSOPLog.e(TAG, "readFromFile: could not read file " + filename);
            }
        }
        return value;
    }

    static void writeToFile(String filename, String value, File dir)
    {
        // mkdir creates only the last directory level. If it fails, the value is dropped without
        // logging.
        if(!dir.exists())
        {
            if(!dir.mkdir())
            {
                return;
            }
        }

        File file = new File(dir, filename);
        try (FileOutputStream f = new FileOutputStream(file)) {
            // No newline is written, so readFromFile reads the stored value back whole as its
            // first line.
            f.write(value.getBytes());
            f.flush();

        } catch (Exception e) {
            WSOPLog.e(TAG, "writeToFile: could write file " + filename);
        }
    }

    /**
     * The preference copy wins over the file. If both are set but differ, for example preference
     * abc and file xyz, the file is rewritten to abc and abc is returned. If only the file is set,
     * its value is copied into preferences; if neither is set, a random UUID is created and
     * written to both.
     */
    public static String getWSOPClientID()
    {
        String clientID = "";
        // Unlike the preferences, this folder lies outside the app's private storage.
        File publicDownloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        String clientIDPrefs = readFromSharedPreferences(KEY_WSOPCLIENTID);
        String clientIDFile  = readFromFile(FILENAME_WSOPCLIENTID, publicDownloadsFolder);

        // check if file & pref exists and identical equal.
        if(clientIDPrefs!= null && clientIDPrefs.length() !=0)
        {
            if(clientIDFile != null && clientIDFile.length() != 0) {
                if(clientIDPrefs.equals(clientIDFile)) {
                    clientID = clientIDPrefs;
                }
                else {
                    // Different key in preference and file, overwrite the file with the preference value
                    writeToFile(FILENAME_WSOPCLIENTID, clientIDPrefs, publicDownloadsFolder);
                    clientID = clientIDPrefs;
                }
            }
            else {
                // client ID exists in preference but not in file, write to file
                // File does not exist, preference exists
                if(clientIDFile == null || clientIDFile.length() == 0)
                {
                    writeToFile(FILENAME_WSOPCLIENTID, clientIDPrefs, publicDownloadsFolder);
                    clientID = clientIDPrefs;
                }
            }
        }
        else {
            // client ID does not exist in preference, write to preference
            // File exists but preference does not
            if(clientIDPrefs == null || clientIDPrefs.length() == 0)
            {
                if( clientIDFile != null && clientIDFile.length() != 0) {
                    writeToSharedPreferences(KEY_WSOPCLIENTID, clientIDFile);
                    clientID = clientIDFile;
                }
                else
                {
                    // Neither preference nor file exists
                    if( clientIDFile == null || clientIDFile.length() == 0) {
                        // The new UUID is saved to both places, so later calls find it in the
                        // preference and the file and return it unchanged.
                        clientID = UUID.randomUUID().toString();

                        writeToSharedPreferences(KEY_WSOPCLIENTID, clientID);
                        writeToFile(FILENAME_WSOPCLIENTID, clientID, publicDownloadsFolder);
                    }
                }
            }
        }

        return clientID;
    }

    public static String getAndroidID()
    {
        // Reads ANDROID_ID through the stored activity's content resolver.
        return Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
