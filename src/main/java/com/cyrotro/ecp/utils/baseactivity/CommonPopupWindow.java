/*
 * Abstract popup helper: the constructor inflates layoutRes into contentView, lets the subclass
 * bind views and listeners via initView and initEvent, then wraps contentView in a focusable
 * PopupWindow sized by width and height and configures it through initWindow.
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 通用弹窗基类
 */
public abstract class CommonPopupWindow {
    protected Context context;

    protected PopupWindow mInstance;

    protected View contentView;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        this.context = context;
        // Inflated with a null parent, so the width and height given to PopupWindow set the
        // popup's size.
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // initView and initEvent run from the superclass constructor, before mInstance exists and
        // before subclass field initialisers run, so they must not rely on either.
        initView();
        initEvent();
        mInstance = new PopupWindow(contentView, width, height, true);
        initWindow();
    }

    protected abstract void initView();
    protected abstract void initEvent();

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return mInstance;
    }

    protected void initWindow() {
        mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInstance.setOutsideTouchable(true);
        mInstance.setTouchable(true);
    }

    // 按 gravity 相对 anchor 计算偏移后再叠加 xoff、yoff 显示
    public void showBasedOnAnchor(View anchor, LayoutGravity gravity, int xoff, int yoff) {
        // The LayoutGravity offset for this anchor is added to the caller's xoff and yoff before
        // showing as a drop-down.
        int[] pos = gravity.getOffset(anchor, mInstance);
        mInstance.showAsDropDown(anchor, pos[0] + xoff, pos[1] + yoff);
    }

    public void dissmiss(){
        mInstance.dismiss();
    }
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mInstance.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAtLocation(View anchor, int gravity, int xoff, int yoff) {
        mInstance.showAtLocation(anchor, gravity, xoff, yoff);
    }

}
