/*
 * Takes the position of the row picked in the pop-up list.
 */
package com.cyrotro.ecp.utils.view.poplistview.listener;

/**
 * 列表弹窗选中回调（LEUtil.showPopList）
 */
public interface PopListListener {
    void didSelect(int position);
}
