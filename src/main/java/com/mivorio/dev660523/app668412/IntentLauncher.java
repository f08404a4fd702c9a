/*
 * Starts an activity from an intent and turns a missing handler into a logged warning, so callers
 * need no try block.
 */
package com.mivorio.dev660523.app668412;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("IntentLauncher", "No activity for " + intent, e);
        }
    }
}
