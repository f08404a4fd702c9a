/*
 * Writes tracked events to the Android info log under one tag, joining the category, action and
 * optional label with slashes.
 */
package com.mivorio.dev660523.app668412;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not linked into this build: it writes each event
 * to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackEvent(String category, String action, String label) {
        // String concatenation is used, so a null part prints as the text null.
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
