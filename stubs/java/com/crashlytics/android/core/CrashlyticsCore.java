/* Stand-in for the Crashlytics crash-reporting service (not rebuilt): keys go to the log. */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    public void setLong(String key, long value) {
        Log.i("Crashlytics", key + " = " + value);
    }

    public void setString(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
