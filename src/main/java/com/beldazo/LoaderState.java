/*
 * Holds state shared by the loading tasks: a main-looper handler, the installer, a repeating task
 * and a dot counter.
 */
package com.beldazo;

import android.os.Handler;
import android.os.Looper;

public final class LoaderState {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ObbInstaller installer = null;
    public LaunchTask launchTask;
    public long dotTicks = 0;
}
