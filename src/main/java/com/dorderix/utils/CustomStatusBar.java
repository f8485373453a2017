package com.dorderix.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class CustomStatusBar {
    /**
     * Colours the system status bar and the view that stands for it on the screen.
     */
    public static void setStatusBarColor(View statusBar, int color, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
        if (statusBar != null) {
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * The same for a screen that holds its own toolbar.
     */
    public static void setStatusBarColorToolBar(View statusBar, int color, Activity activity) {
        setStatusBarColor(statusBar, color, activity);
    }
}
