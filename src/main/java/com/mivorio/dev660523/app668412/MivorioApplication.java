/*
 * Keeps the running Application in a static field, set in onCreate, so code without a context can
 * reach it.
 */
package com.mivorio.dev660523.app668412;

import android.app.Application;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        // Null until onCreate runs.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }
}
