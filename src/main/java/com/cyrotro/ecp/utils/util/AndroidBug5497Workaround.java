/*
 * Resizes a given view to follow the bottom edge of the window's visible frame, so its content
 * shrinks when a soft keyboard covers part of the window. The static entry point registers a
 * global layout listener on the view. On each layout pass the visible bottom is measured, and only
 * when it changed is it written as the layout height, followed by a layout request.
 */
package com.cyrotro.ecp.utils.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * AndroidBug5497Workaround.java
 *
 * Android 输入法弹出时会把页面整体顶上去几乎不动，而不是把页面整体高度缩小，改变高度的方式是Android默认方式，要解决这个BUG，需要将有输入框的页面，
 * 在fragment根布局、Activity xml的最外层加1个android:id="@+id/child_of_content"。然后引 入这个类即可
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() in an Activity's onCreate()
    public static void assistActivity (View content) {
        // The instance is kept alive only by the listener it registers; a null view registers
        // nothing.
        new AndroidBug5497Workaround(content);
    }
    private View  mChildOfContent;
    /**
     * Starts at 0, so the first layout pass applies a height unless the measured bottom is itself
     * 0.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(View content) {
        if (content!=null){
            mChildOfContent = content;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
                @Override
                public void onGlobalLayout () {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = mChildOfContent.getLayoutParams();

        }

    }

    private void possiblyResizeChildOfContent () {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight () {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the bottom coordinate rather than the frame height, so the result also counts
        // any space above the frame's top.
        return (r.bottom );
    }
}
