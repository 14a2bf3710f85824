package com.beldazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the loader in Robolectric as a phone would, answers the storage permission request with
 * Allow, and prints what the loader shows and does. Run by the README's start command; its
 * helpers do the phone's and the person's part for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoader {
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void start() throws Exception {
        mountStorage();
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        System.out.println("status: " + status(activity));
        if (answerPermissionRequest(activity, true)) {
            System.out.println("permission request: Allow");
        }
        System.out.println("status: " + awaitStatus(activity));
        System.out.println("OBB folder " + activity.getObbDir() + ": " + Arrays.toString(activity.getObbDir().list()));
        System.out.println("started: " + startedComponent(activity));
    }

    static void mountStorage() {
        // A mounted external directory is needed for getObbDir to resolve.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
    }

    static String status(LoaderActivity activity) {
        return ((LoadingView) activity.state.launchTask.second).messageView.getText().toString();
    }

    /**
     * Waits for the worker thread to block on the permission request, then answers it as Android
     * would; returns whether the worker was waiting.
     */
    static boolean answerPermissionRequest(LoaderActivity activity, boolean allow) throws InterruptedException {
        ObbInstaller installer = activity.state.installer;
        boolean pending = false;
        // Polls at most 500 times at 10 ms, about 5 s. If the worker never waits, it answers
        // anyway and returns false.
        for (int i = 0; i < 500 && !pending; i++) {
            Thread.sleep(10);
            synchronized (installer.lock) {
                pending = installer.permissionPending;
            }
        }
        if (allow) {
            // Granted before the callback, as on a phone, so a permission check made after waking
            // sees the grant.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // There is one result per requested permission, and both take the same answer.
        activity.onRequestPermissionsResult(20230103, STORAGE, new int[]{result, result});
        return pending;
    }

    /** Runs the main looper until the worker's final status replaces the extraction message. */
    static String awaitStatus(LoaderActivity activity) throws InterruptedException {
        // Idling the main looper runs the status updates the worker posts. The loop gives up after
        // about 5 s and returns whatever is shown.
        for (int i = 0; i < 500 && status(activity).startsWith("正在解压中"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status(activity);
    }

    /** The permission dialog is recorded as a started intent too, so only one with a component counts. */
    static ComponentName startedComponent(LoaderActivity activity) {
        // This drains the recorded intents. Those before the match are consumed, so a second call
        // sees only later starts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent.getComponent();
            }
        }
        return null;
    }
}
