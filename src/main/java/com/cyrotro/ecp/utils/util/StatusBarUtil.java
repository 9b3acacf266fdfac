/*
 * Two window changes for an activity: make the status bar transparent with content drawn beneath
 * it, and switch the status bar icons to dark. Both add system UI flags to those already set
 * rather than replacing them.
 */
package com.cyrotro.ecp.utils.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明状态栏、浅色状态栏（深色图标）
 */
public class StatusBarUtil {

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would lay a system tint over the bar. DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE keeps
        // insets steady. Views at the top therefore sit under the bar unless padded, for example
        // by MyUtil.getStatusBarHeight.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 浅色状态栏：状态栏图标和文字为深色（API 23 起）
     */
    public static void StatusBarLightMode(Activity activity) {
        // Before API 23 the light-status-bar flag does not exist, so nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
