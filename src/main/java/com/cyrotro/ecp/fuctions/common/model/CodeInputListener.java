package com.cyrotro.ecp.fuctions.common.model;

/**
 * Told by the pile-code input dialog when the user switches to scanning the code instead.
 */
public interface CodeInputListener {
    void gotoScanCode();
}
