/*
 * Builds a fixed white title bar in code from three text views: a back label pinned to the start
 * edge, a bold single-line title centred in the whole bar, and an action label pinned to the end
 * edge. Taps on the two side labels go to whichever listener setmCallBack stored last, and do
 * nothing before one is set. setTitle and getTitle touch only the centre view. Sizes are given in
 * dp and sp, so they scale with the screen.
 */
package com.cyrotro.ecp.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: back on the left, the title in the middle and a right action. Taps on either side are
 * passed to the GJTitleViewListener set with setmCallBack.
 */
public class GJTitleView extends RelativeLayout {
    private TextView leftView;
    private TextView titleView;
    private TextView rightView;
    private GJTitleViewListener mCallBack;

    public GJTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        // The bar is at least 48dp tall, the same height given to both side labels below, so their
        // tap area spans the bar.
        setMinimumHeight(dp(48));
        int padding = dp(12);

        leftView = new TextView(context);
        leftView.setText("< 返回");
        leftView.setTextColor(Color.parseColor("#333333"));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding widens the tap area beyond the label text; vertical centring comes
        // from the gravity, not the padding.
        leftView.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        // This class sets no text on this label, so it starts with only its 24dp of padding as
        // width.
        rightView = new TextView(context);
        rightView.setTextColor(Color.parseColor("#333333"));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(padding, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still receives
                // taps.
                if (mCallBack != null) {
                    mCallBack.leftAction();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.rightAction();
                }
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and truncates the result; at density 2.75,
        // dp(12) gives 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setmCallBack(GJTitleViewListener callBack) {
        this.mCallBack = callBack;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
}
