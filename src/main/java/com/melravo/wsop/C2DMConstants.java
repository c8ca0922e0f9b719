/*
 * Holds the intent extra key used to tag notification launch intents.
 */
package com.melravo.wsop;

public class C2DMConstants {

    public static final String LAUNCH_TYPE_TAG = "app_launch";
 
}
