/*
 * A callback that receives the index of the item the user picked in a selection dialog.
 */
package com.cyrotro.ecp.utils.util;

/**
 * 选择弹窗的选中下标回调
 */
public interface OnMyIndexSelectListener {
    void selectIndex(int index);
}
