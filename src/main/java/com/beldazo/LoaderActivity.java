package com.beldazo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动界面：显示解压提示，在工作线程中解压 OBB 后启动游戏。
 */
public final class LoaderActivity extends Activity {
    /**
     * Public so the tests can reach the installer and the launch task through this state.
     */
    public final LoaderState state = new LoaderState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingView view = new LoadingView(this);
        setContentView(view.root);
        this.state.installer = new ObbInstaller(this, LoaderState.mainHandler);
        this.state.launchTask = new LaunchTask(this.state, view, 2);
        LoaderState.mainHandler.post(this.state.launchTask);
        // The install waits for the permission answer, which arrives on the main thread, so it
        // runs on a worker thread.
        new Thread(new LaunchTask(this.state.installer, new LoadingScreen(this.state, view), 0)).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same request code that PermissionRequester sends; wakes the waiting worker thread.
        if (requestCode == 20230103) {
            ObbInstaller installer = this.state.installer;
            // The flag is cleared under the lock before notifyAll, so the worker sees it whether
            // it checks before or after waking. Denied and granted answers both wake it.
            synchronized (installer.lock) {
                installer.permissionPending = false;
                installer.lock.notifyAll();
            }
        }
    }
}
