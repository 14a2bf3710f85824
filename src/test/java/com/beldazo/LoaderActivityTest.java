/*
 * Drives LoaderActivity end to end in Robolectric. Each test builds the activity, then either
 * answers the storage permission request or grants the permission in advance, and checks the final
 * status text, the OBB files and the component that was started. The install runs on a real worker
 * thread while the main looper is advanced by hand, so the tests poll through StartLoader's
 * helpers instead of expecting results at once. Storage is emptied before each test and the static
 * Loader flags are reset after it, so no test depends on the state another test left behind.
 */
package com.beldazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.beldazo.loader.Loader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {
    /**
     * The final status once the files are in place; several tests expect it.
     */
    private static final String LAUNCHING = "正在启动游戏...";

    @Before
    public void mountEmptyStorage() {
        // Storage is mounted before the OBB folder is looked up and emptied.
        StartLoader.mountStorage();
        // Robolectric keeps the first test's external storage for later tests, so each starts empty.
        assertTrue(FileUtils.deleteRecursively(RuntimeEnvironment.getApplication().getObbDir()));
    }

    @After
    public void resetFlags() {
        // These static flags outlive the test; if they stayed true, later launches would be held
        // back.
        Loader.loaded = false;
        Loader.originLaunched = false;
    }

    @Test
    public void showsTheExtractionMessageWithCyclingDots() throws Exception {
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // The dots advance one step per second of looper time and wrap from three dots back to
        // one, so four checks cover that wrap.
        for (String dots : new String[]{".", "..", "...", "."}) {
            assertEquals("正在解压中，请耐心等待" + dots + "\n根据手机性能等待时间5s~2min", StartLoader.status(activity));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Denying the request releases the worker thread, which would otherwise stay blocked in
        // wait after the test ends.
        StartLoader.answerPermissionRequest(activity, false);
    }

    @Test
    public void grantedPermissionCopiesTheObbFilesAndLaunchesTheGame() throws Exception {
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // This is true only if the worker was waiting for the answer, which shows that the install
        // blocks on the permission.
        assertTrue(StartLoader.answerPermissionRequest(activity, true));

        assertEquals(LAUNCHING, StartLoader.awaitStatus(activity));
        for (String name : activity.getAssets().list("mod/obb")) {
            byte[] expected = activity.getAssets().open("mod/obb/" + name).readAllBytes();
            assertArrayEquals(expected, Files.readAllBytes(new File(activity.getObbDir(), name).toPath()));
        }
        // The game activity named in the activity's "launcher" meta-data.
        assertEquals(new ComponentName("com.beldazo", "com.example.game.GameActivity"), StartLoader.startedComponent(activity));
        // The loader finishes itself once the game has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsFailureAndDoesNotLaunch() throws Exception {
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(StartLoader.answerPermissionRequest(activity, false));

        assertEquals("获取权限失败...", StartLoader.awaitStatus(activity));
        assertNull(StartLoader.startedComponent(activity));
        // Setup emptied the OBB folder, so after a denial the main file is still absent.
        assertFalse(new File(activity.getObbDir(), "main.1.com.beldazo.obb").exists());
    }

    @Test
    public void laterStartsSkipTheCopyUntilAFileIsMissing() throws Exception {
        // No request is answered in this test, so with the permission already held the install has
        // to go ahead without waiting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartLoader.STORAGE);
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        File main = new File(obbDir, "main.1.com.beldazo.obb");
        File patch = new File(obbDir, "patch.1.com.beldazo.obb");

        assertEquals(LAUNCHING, StartLoader.awaitStatus(Robolectric.buildActivity(LoaderActivity.class).setup().get()));
        // Because the edit survives the second start, a folder that holds every expected file is
        // skipped rather than compared by content.
        Files.write(main.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        assertEquals(LAUNCHING, StartLoader.awaitStatus(Robolectric.buildActivity(LoaderActivity.class).setup().get()));
        assertEquals("edited", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));

        File stale = new File(obbDir, "stale");
        assertTrue(stale.createNewFile());
        // With one file missing and a stray file present, the third start rebuilds the whole
        // folder: the patch returns, the stray file goes, and main is back to its asset contents.
        assertTrue(patch.delete());
        assertEquals(LAUNCHING, StartLoader.awaitStatus(Robolectric.buildActivity(LoaderActivity.class).setup().get()));
        assertTrue(patch.isFile());
        assertFalse(stale.exists());
        assertTrue(new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8).startsWith("Sample main"));
    }

    @Test
    public void missingLauncherEntryShowsLaunchFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartLoader.STORAGE);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = packageManager.getActivityInfo(new ComponentName("com.beldazo", LoaderActivity.class.getName()), PackageManager.GET_META_DATA);
        // Meta-data without the "launcher" entry, then no meta-data at all.
        for (Bundle metaData : new Bundle[]{new Bundle(), null}) {
            // Registering the changed info makes the next activity build read the altered
            // meta-data.
            info.metaData = metaData;
            shadowOf(packageManager).addOrUpdateActivity(info);

            LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
            // Both a Bundle without the entry and no Bundle at all end in the launch failure
            // status, with nothing started.
            assertEquals("启动游戏失败...", StartLoader.awaitStatus(activity));
            assertNull(StartLoader.startedComponent(activity));
        }
    }

    @Test
    public void waitsWhileLoadingUntilTheOriginIsLaunched() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartLoader.STORAGE);
        // When a load is marked as begun, the launch is held until originLaunched becomes true.
        Loader.loaded = true;
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertEquals(LAUNCHING, StartLoader.awaitStatus(activity));
        // Half a second of looper time while the flag is false starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(StartLoader.startedComponent(activity));

        Loader.originLaunched = true;
        // Once the flag is set, the check that runs within 100 ms of looper time starts the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(StartLoader.startedComponent(activity));
    }
}
