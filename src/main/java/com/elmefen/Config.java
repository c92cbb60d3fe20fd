package com.elmefen;

import android.util.Log;

/**
 * Settings shared by the social-media library.
 */
public class Config {

    /** When the last social-media sign-in started, in seconds; 0 when none is under way. */
    public static int MediaLoginTimeStamp = 0;

    public static void LogDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
