package com.cyrotro.ecp.utils.update;

import android.content.Context;
import android.util.Log;

/**
 * Entry of the update check: create(context) gives a builder; check() fetches the version record
 * with the checker on a background thread, parses it, and when it is newer asks the user, downloads
 * the package, verifies its MD5 and hands it to the system installer.
 */
public class UpdateManager {
    private static final String TAG = "ecp.update";
    private static boolean sDebuggable;
    private static boolean sWifiOnly;

    /**
     * With true, each step of the check is logged.
     */
    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    /**
     * With true, checks the user did not ask for (not manual) run only on Wi-Fi.
     */
    public static void setWifiOnly(boolean wifiOnly) {
        sWifiOnly = wifiOnly;
    }

    static boolean isWifiOnly() {
        return sWifiOnly;
    }

    static void log(String msg) {
        if (sDebuggable) {
            Log.d(TAG, msg);
        }
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context mContext;
        private IUpdateChecker mChecker;
        private IUpdateParser mParser;
        private String mUrl;
        private boolean mManual;
        private int mNotifyId;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setChecker(IUpdateChecker checker) {
            mChecker = checker;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * true when the user asked for the check: its errors are then shown as a toast.
         */
        public Builder setManual(boolean manual) {
            mManual = manual;
            return this;
        }

        /**
         * The id the download is known by in the log (progress is shown in a dialog).
         */
        public Builder setNotifyId(int notifyId) {
            mNotifyId = notifyId;
            return this;
        }

        public Builder setParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        public void check() {
            new UpdateAgent(mContext, mUrl, mManual, mNotifyId, mChecker, mParser).check();
        }
    }
}
