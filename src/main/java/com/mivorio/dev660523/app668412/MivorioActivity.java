/*
 * Sets the contract each app screen fills in: layout, title, section name, the two ad switches and
 * the list of activity classes. initViews ties the layout and title together.
 */
package com.mivorio.dev660523.app668412;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen of the app: each screen names its layout, title, section and ad settings.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    /**
     * Answers whether an ad provider is switched on; "none" means no ads.
     */
    public static class AdHelper {
        public boolean isEnabled(Context context, String provider) {
            // Any provider string other than exactly none counts as enabled, null included.
            return !"none".equals(provider);
        }
    }

    /**
     * AdLoader consults both this and isAdSupported, and hides the ad layout if either one is
     * false.
     */
    protected abstract boolean isAdEnabled();

    protected abstract boolean isAdSupported();

    protected abstract String getSectionName();

    protected abstract String getActivityTitle();

    protected abstract void initLayout();

    public abstract String[] getActivityClasses();

    /**
     * Sets the screen's layout and title; called from onCreate before its views are looked up.
     */
    protected void initViews() {
        initLayout();
        setTitle(getActivityTitle());
    }
}
