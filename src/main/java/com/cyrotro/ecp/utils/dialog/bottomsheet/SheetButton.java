package com.cyrotro.ecp.utils.dialog.bottomsheet;

import android.graphics.Color;

/**
 * One button of a SheetDialog bottom sheet: its text, text colour and what a tap runs (null only
 * closes the sheet).
 */
public class SheetButton {
    String text;
    int textColor = Color.parseColor("#333333");
    SheetButtonListener listener;

    public SheetButton(String text, SheetButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
