/*
 * Asks the system for the given runtime permissions; the answer arrives later in the activity's
 * permission-result callback.
 */
package com.beldazo;

import android.app.Activity;

public abstract class PermissionRequester {

    public static void requestPermissions(final Activity activity, final String[] permissions) {
        activity.requestPermissions(permissions, 20230103);
    }
}
