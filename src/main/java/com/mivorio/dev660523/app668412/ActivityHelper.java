/*
 * Looks up an activity's class name in the class-name list that the activity itself reports.
 */
package com.mivorio.dev660523.app668412;

import java.util.Arrays;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * The index of the activity's class name in its getActivityClasses(), or -1 when absent.
     */
    public static int getActivityIndex(MivorioActivity activity) {
        // getName gives the fully qualified name, so list entries must carry the package; a
        // duplicate yields its first position.
        return Arrays.asList(activity.getActivityClasses()).indexOf(activity.getClass().getName());
    }
}
