// Stand-in for promptlibrary (not served by any registry here): one button of an alert sheet (text, colour, listener).
package me.leefeng.promptlibrary;

import android.graphics.Color;

public class PromptButton {
    final String text;
    final PromptButtonListener listener;
    int textColor = Color.BLACK;

    /** listener may be null: the button then only closes the sheet. */
    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
