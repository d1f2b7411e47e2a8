/* Stand-in for the OneSignal push SDK, whose service cannot be reached here (see README): plain, it only logs. */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
        Log.i("OneSignal", "init");
    }

    public static void setAppId(String appId) {
        Log.i("OneSignal", "app id " + appId);
    }
}
