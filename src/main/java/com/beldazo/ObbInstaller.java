/*
 * Copies the APK's bundled mod/obb assets into the app's OBB directory. It also holds what
 * LaunchTask needs around that: the permission check, the lock and flag used to wait for a
 * permission answer, the launcher class name, and a mode-1 launch task. installObb skips the work
 * while the APK's modification time matches the value saved in preferences and every OBB file
 * exists. Otherwise it clears the directory and copies every asset again.
 */
package com.beldazo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Process;

import java.io.File;
import java.io.IOException;

public final class ObbInstaller {
    public final Activity activity;
    public final Handler handler;
    public String launchActivityName = null;
    public final LaunchTask launchTask;
    public final Object lock = new Object();
    public final SharedPreferences prefs;
    public boolean permissionPending = false;

    public final boolean installObb() throws IOException {
        int result;
        final File apk = new File(this.activity.getPackageCodePath());
        String[] obbFiles = this.activity.getAssets().list("mod/obb");
        // The default -1 differs from a real timestamp, forcing extraction on first run.
        long lastModified = this.prefs.getLong("lastModified", -1L);
        final long apkLastModified = apk.lastModified();
        // APK 未更新且所有 OBB 文件都已存在时无需重新解压
        boolean shouldExtract = false;
        if (lastModified != apkLastModified) {
            shouldExtract = true;
        } else {
            for (String name : obbFiles) {
                File existing = new File(this.activity.getObbDir(), name);
                if (!existing.exists() || !existing.isFile()) {
                    shouldExtract = true;
                    break;
                }
            }
        }
        if (shouldExtract) {
            File obbDir = this.activity.getObbDir();
            if (obbDir != null && obbDir.exists() && obbDir.isDirectory()) {
                File[] previousFiles = obbDir.listFiles();
                if (previousFiles != null && previousFiles.length != 0) {
                    for (File children : previousFiles) {
                        if (children.isFile()) {
                            // A failed deletion ends the clearing early, but the copy below still
                            // runs and overwrites files with the same names.
                            if (!children.delete()) {
                                break;
                            }
                        } else if (children.isDirectory() && !FileUtils.deleteRecursively(children)) {
                            break;
                        }
                    }
                }
            }
            AssetManager assets = this.activity.getAssets();
            String[] entries = obbFiles;
            int length = obbFiles.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    result = 1;
                    break;
                }
                String obbFile = entries[i];
                String assetPath = "mod/obb/" + obbFile;
                File target = new File(this.activity.getObbDir(), obbFile);
                // An IOException from open propagates to the caller; a false from copyStream stops
                // at that file with result 0.
                if (!FileUtils.copyStream(target, assets.open(assetPath))) {
                    result = 0;
                    break;
                }
                i++;
            }
            if (result != 0) {
                // The timestamp is saved only after every file was copied, so a partial extraction
                // is repeated next time.
                this.prefs.edit().putLong("lastModified", apk.lastModified()).apply();
            }
        } else {
            result = 1;
        }
        if (result != 0) {
            return true;
        }
        return false;
    }

    public ObbInstaller(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Mode 0 is MODE_PRIVATE.
        this.prefs = activity.getSharedPreferences("com.beldazo.loader.obbinstallation.prefs", 0);
        this.launchTask = new LaunchTask(this, activity, 1);
    }

    public final boolean hasStoragePermissions() {
        // 0 is PERMISSION_GRANTED; both read and write must be granted.
        return this.activity.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) == 0 && this.activity.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) == 0;
    }
}
