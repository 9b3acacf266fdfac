/*
 * Computes the offset that places a popup left, right or centred beside its anchor and above,
 * centred on or below it, measuring the popup's content when the window has no size of its own.
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹窗相对锚点的位置（CommonPopupWindow.showBasedOnAnchor）。
 * gravity 取 android.view.Gravity 的组合：水平 LEFT（在锚点左侧）/ RIGHT（在锚点右侧）/ CENTER_HORIZONTAL，
 * 竖直 TOP（在锚点上方）/ CENTER_VERTICAL（与锚点居中）/ 其余在锚点下方；未指定水平方向时左对齐。
 */
public class LayoutGravity {
    private final int gravity;

    public LayoutGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 相对 showAsDropDown 原点（锚点左下角）的偏移 {x, y}
     */
    public int[] getOffset(View anchor, PopupWindow window) {
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        int width = window.getWidth();
        int height = window.getHeight();
        // A WRAP_CONTENT or unset window size is zero or less, so the content is measured without
        // limits instead.
        if (width <= 0 || height <= 0) {
            View content = window.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (width <= 0) {
                width = content.getMeasuredWidth();
            }
            if (height <= 0) {
                height = content.getMeasuredHeight();
            }
        }

        int x = 0;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = -width;
                break;
            case Gravity.RIGHT:
                x = anchorWidth;
                break;
            case Gravity.CENTER_HORIZONTAL:
                // E.g. anchor 100x40, popup 60x30: LEFT gives x=-60, RIGHT x=100, centred x=20.
                x = (anchorWidth - width) / 2;
                break;
        }

        int y = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                // Same sizes: TOP gives y=-70, which puts the popup's bottom on the anchor's top;
                // CENTER_VERTICAL gives y=-35, which puts both centres 20 above the anchor's
                // bottom.
                y = -anchorHeight - height;
                break;
            case Gravity.CENTER_VERTICAL:
                y = -(anchorHeight + height) / 2;
                break;
        }
        return new int[]{x, y};
    }
}
