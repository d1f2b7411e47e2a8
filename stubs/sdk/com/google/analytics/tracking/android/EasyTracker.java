/* Stand-in for Google Analytics v3, which is not served here (see README): plain, events are logged. */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    public void send(Map<String, String> params) {
        Log.i("EasyTracker", String.valueOf(params));
    }
}
