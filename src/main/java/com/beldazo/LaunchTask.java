/*
 * A single Runnable that picks one of three jobs by mode and casts first and second to types fixed
 * by that mode. Mode 0 runs off the main thread: it checks for bundled OBB assets, obtains storage
 * permission, extracts through ObbInstaller, reads the launcher class from manifest meta-data,
 * then posts the installer's mode-1 task and a StatusUpdater for the result. Mode 1 starts the
 * named activity once the Loader flags allow, retrying every 100 ms until then. The default mode
 * redraws the waiting text every second until removed from the main handler.
 */
package com.beldazo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.beldazo.loader.Loader;

import java.io.IOException;

/**
 * mode 0：解压 OBB 并读取启动 Activity；
 * mode 1：加载完成后启动游戏；
 * 其他：刷新解压提示文字。
 */
public final class LaunchTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ObbInstaller obbInstaller = (ObbInstaller) this.first;
                // Status codes: 0 extracted or up to date, 1 unexpected exception, 2 extraction
                // failed, 3 permission missing, 4 no launcher class, 5 no OBB assets.
                int statusCode = 0;
                boolean hasObb;
                try {
                    hasObb = obbInstaller.activity.getAssets().list("mod/obb").length > 0;
                } catch (IOException e) {
                    hasObb = false;
                }
                if (hasObb) {
                    try {
                        // Below API 23 no request is made, and the check that follows decides.
                        if (!obbInstaller.hasStoragePermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Blocks this worker thread until the permission callback clears
                            // permissionPending and notifies lock. The flag is set before the
                            // request so an answer that comes at once is not lost. This must never
                            // run on the main thread, or the callback could not arrive.
                            synchronized (obbInstaller.lock) {
                                obbInstaller.permissionPending = true;
                                PermissionRequester.requestPermissions(obbInstaller.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                                while (obbInstaller.permissionPending) {
                                    obbInstaller.lock.wait();
                                }
                            }
                        }
                        // Checked again after the wait, so a denied request ends with code 3
                        // instead of an extraction attempt.
                        if (!obbInstaller.hasStoragePermissions()) {
                            statusCode = 3;
                        } else if (!obbInstaller.installObb()) {
                            statusCode = 2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusCode = 1;
                    }
                } else {
                    statusCode = 5;
                }
                // Launching also proceeds when there was nothing to extract (5).
                if (statusCode == 0 || statusCode == 5) {
                    Activity activity = obbInstaller.activity;
                    ActivityInfo metaActivityInfo = null;
                    try {
                        // With GET_META_DATA, the "launcher" entry in the activity's
                        // manifest meta-data names the class to start.
                        metaActivityInfo = activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        // This escapes run, so the status update below is skipped.
                        throw new RuntimeException(e);
                    }
                    // Missing meta-data or a missing "launcher" key gives null, which becomes
                    // status 4.
                    obbInstaller.launchActivityName = metaActivityInfo.metaData == null ? null : metaActivityInfo.metaData.getString("launcher", null);
                    if (obbInstaller.launchActivityName != null) {
                        obbInstaller.handler.post(obbInstaller.launchTask);
                    } else {
                        statusCode = 4;
                    }
                }
                final LoadingScreen loadingScreen = (LoadingScreen) this.second;
                // Drops pending posts of the state's launchTask from the main handler before the
                // final message is posted.
                LoaderState.mainHandler.removeCallbacks(loadingScreen.state.launchTask);
                LoaderState.mainHandler.post(new StatusUpdater(loadingScreen, statusCode));
                break;
            case 1:
                ObbInstaller installer = (ObbInstaller) this.first;
                // Otherwise the task reposts itself 100 ms later on installer.handler, polling
                // until the flags permit.
                if (Loader.originLaunched || !Loader.loaded) {
                    Activity loaderActivity = (Activity) this.second;
                    Intent launchIntent = new Intent();
                    // launchActivityName must name a class in this package; mode 0 sets it before
                    // posting this task.
                    launchIntent.setComponent(new ComponentName(loaderActivity.getPackageName(), installer.launchActivityName));
                    loaderActivity.startActivity(launchIntent);
                    loaderActivity.finish();
                    break;
                } else {
                    installer.handler.postDelayed(installer.launchTask, 100L);
                    break;
                }
            default:
                LoaderState state = (LoaderState) this.first;
                StringBuilder dotIndicatorBuilder = new StringBuilder();
                // Draws one to three dots from dotTicks: ticks 0, 1, 2, 3 give 1, 2, 3, then 1 dot
                // again.
                for (int dotIndex = 0; dotIndex < (state.dotTicks % 3) + 1; dotIndex++) {
                    dotIndicatorBuilder.append(".");
                }
                ((LoadingView) this.second).messageView.setText(String.format("正在解压中，请耐心等待%s\n根据手机性能等待时间5s~2min", dotIndicatorBuilder));
                state.dotTicks++;
                // Reposts itself every second until mode 0 removes it.
                LoaderState.mainHandler.postDelayed(this, 1000L);
                break;
        }
    }

    /**
     * mode must match the types passed as first and second, or the casts in run throw.
     */
    public LaunchTask(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
