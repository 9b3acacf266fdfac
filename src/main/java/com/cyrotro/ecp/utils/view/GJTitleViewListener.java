package com.cyrotro.ecp.utils.view;

/**
 * Told by GJTitleView when its left (back) or right action is tapped.
 */
public interface GJTitleViewListener {
    void leftAction();

    void rightAction();
}
