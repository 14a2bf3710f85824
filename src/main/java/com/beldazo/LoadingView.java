/*
 * Builds, in code, a full-screen black RelativeLayout holding a white, centered TextView. root is
 * the view to show, and messageView is the text that later tasks update.
 */
package com.beldazo;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 黑色全屏背景，中间显示状态文字
 */
public final class LoadingView {
    /**
     * Incremented before each setId, so messageView gets id 1001 and root gets 1002.
     */
    public int nextId = 1000;
    public final TextView messageView;
    public final RelativeLayout root;

    public LoadingView(Activity activity) {
        this.messageView = new TextView(activity);
        TextView textView = this.messageView;
        int i = this.nextId + 1;
        this.nextId = i;
        textView.setId(i);
        RelativeLayout.LayoutParams messageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the text both horizontally and vertically within root.
        messageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.messageView.setLayoutParams(messageLayout);
        this.messageView.setTextColor(Color.WHITE);
        this.messageView.setGravity(Gravity.CENTER);
        this.root = new RelativeLayout(activity);
        this.root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout relativeLayout = this.root;
        int i2 = this.nextId + 1;
        this.nextId = i2;
        relativeLayout.setId(i2);
        this.root.setBackgroundColor(Color.BLACK);
        this.root.addView(this.messageView);
    }
}
