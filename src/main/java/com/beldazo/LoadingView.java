package com.beldazo;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 黑色全屏背景，中间显示状态文字
 */
public final class LoadingView {
    public int nextId = 1000;
    public final TextView messageView;
    public final RelativeLayout root;

    /**
     * The text view is centred, white and without wrapping constraints, on a full-screen black
     * layout.
     */
    public LoadingView(Activity activity) {
        this.messageView = new TextView(activity);
        TextView textView = this.messageView;
        // IDs are taken from nextId incrementally, so the message gets 1001 and the root gets
        // 1002.
        int i = this.nextId + 1;
        this.nextId = i;
        textView.setId(i);
        RelativeLayout.LayoutParams messageLayout = new RelativeLayout.LayoutParams(-2, -2);
        messageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.messageView.setLayoutParams(messageLayout);
        // -1 is opaque white; gravity 17 is CENTER.
        this.messageView.setTextColor(-1);
        this.messageView.setGravity(17);
        this.root = new RelativeLayout(activity);
        this.root.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        RelativeLayout relativeLayout = this.root;
        int i2 = this.nextId + 1;
        this.nextId = i2;
        relativeLayout.setId(i2);
        // -16777216 is 0xFF000000, opaque black.
        this.root.setBackgroundColor(-16777216);
        this.root.addView(this.messageView);
    }
}
