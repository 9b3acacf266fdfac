/*
 * Builds and shows a dialog anchored to the bottom, all in code. showBottomSheet lays out a
 * rounded group holding the title and buttons 1..n with dividers, and puts button 0 below it in
 * its own rounded box; the window is transparent, full width and pinned to the bottom. Builder
 * settings are read at each show, so changes made through getDefaultBuilder apply to the next
 * sheet. Only the last dialog shown is tracked.
 */
package com.cyrotro.ecp.utils.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet: an optional title over a list of buttons. The first button given (the cancel
 * button in every caller) sits apart at the bottom. Tapping a button runs its listener, then
 * closes the sheet.
 */
public class SheetDialog {
    private Context mContext;
    private Builder mBuilder = new Builder();
    /**
     * The dialog from the last show; button taps dismiss it, and a new show dismisses it first if
     * it is still open.
     */
    private Dialog mDialog;

    public SheetDialog(Context context) {
        this.mContext = context;
    }

    public Builder getDefaultBuilder() {
        return mBuilder;
    }

    /**
     * Shows the sheet. cancelable lets back close it; touching outside closes it too when the
     * builder is touchAble.
     */
    public void showBottomSheet(String title, boolean cancelable, SheetButton... buttons) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // 8dp is the sheet's side and bottom padding and also the gap above the separate first
        // button.
        int margin = dp(8);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout group = new LinearLayout(mContext);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(roundBackground());
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(mContext);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setTextColor(Color.parseColor("#999999"));
            titleView.setPadding(margin, dp(12), margin, dp(12));
            group.addView(titleView);
        }
        // Starts at 1 because button 0 is placed apart, below. A divider goes before a button only
        // when a title or an earlier button is above it; e.g. a title with three buttons gives
        // title, line, button 1, line, button 2, with button 0 below.
        for (int i = 1; i < buttons.length; i++) {
            if (group.getChildCount() > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            group.addView(buttonView(buttons[i]));
        }
        if (buttons.length > 0) {
            TextView cancel = buttonView(buttons[0]);
            cancel.setBackground(roundBackground());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            root.addView(cancel, params);
        }
        // With no title and at most one button the group is empty and is removed, so no blank
        // rounded box shows.
        if (group.getChildCount() == 0) {
            root.removeView(group);
        }

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable && mBuilder.touchAble);
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners and the root padding show
            // against the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    private TextView buttonView(final SheetButton button) {
        TextView view = new TextView(mContext);
        view.setText(button.text);
        view.setTextColor(button.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(14), 0, dp(14));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.listener != null) {
                    button.listener.onClick(button);
                }
                // The dismiss comes after the listener, so a listener that throws leaves the sheet
                // open.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return view;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // round is in dp; the default 3 gives 8px at density 2.75 (8.25 truncated).
        drawable.setCornerRadius(dp(mBuilder.round));
        return drawable;
    }

    private int dp(int value) {
        // dp values are scaled by the context's screen density and truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    /**
     * The sheet's settings: touchAble (touching outside closes a cancelable sheet), round (corner
     * radius in dp) and loadingDuration (ms, kept with the other settings; a sheet shows no loading
     * state).
     */
    public static class Builder {
        boolean touchAble = true;
        int round = 3;
        int loadingDuration = 3000;

        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        public Builder round(int round) {
            this.round = round;
            return this;
        }

        public Builder loadingDuration(int loadingDuration) {
            this.loadingDuration = loadingDuration;
            return this;
        }
    }
}
