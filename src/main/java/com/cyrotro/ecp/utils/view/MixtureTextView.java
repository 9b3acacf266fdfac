package com.cyrotro.ecp.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A RelativeLayout that shows a text behind any child views the layout gives it. The text takes
 * android:textSize and android:textColor from the layout.
 */
public class MixtureTextView extends RelativeLayout {
    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};
    private TextView textView;

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        textView.setTextColor(a.getColor(1, Color.parseColor("#333333")));
        a.recycle();
        addView(textView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
