/*
 * Runs on the main thread and replaces the loading text with a message for the status code
 * computed in LaunchTask mode 0. Codes 0 and 5 both show the starting message, and 1 to 4 each
 * show a distinct failure.
 */
package com.beldazo;

import android.widget.TextView;

/**
 * 根据状态码显示启动状态
 */
public final class StatusUpdater implements Runnable {
    public final int status;
    public final LoadingScreen screen;

    public StatusUpdater(LoadingScreen loadingScreen, int i) {
        this.screen = loadingScreen;
        this.status = i;
    }

    @Override
    public final void run() {
        LoadingScreen loadingScreen = this.screen;
        int statusCode = this.status;
        switch (statusCode) {
            case 0:
            case 5:
                loadingScreen.view.messageView.setText("正在启动游戏...");
                return;
            case 1:
                loadingScreen.view.messageView.setText("未知错误...");
                return;
            case 2:
                loadingScreen.view.messageView.setText("解压失败...");
                return;
            case 3:
                loadingScreen.view.messageView.setText("获取权限失败...");
                return;
            case 4:
                loadingScreen.view.messageView.setText("启动游戏失败...");
                return;
            // Any other code leaves the current text unchanged.
            default:
                return;
        }
    }
}
