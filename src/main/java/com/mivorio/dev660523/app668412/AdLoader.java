/*
 * Hides a screen's ad layout when that screen reports ads as unsupported or disabled; otherwise it
 * leaves the layout as it is and loads nothing.
 */
package com.mivorio.dev660523.app668412;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not linked into this build: it loads no ad, and hides the
 * ad layout of a screen whose ads are unsupported or disabled.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(MivorioActivity activity, LinearLayout adLayout) {
        // A null layout is skipped.
        if (adLayout != null && (!activity.isAdSupported() || !activity.isAdEnabled())) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
