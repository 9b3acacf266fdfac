// Stand-in for promptlibrary (not served by any registry here): an alert sheet laid over the activity, its buttons at
// the bottom (the first one set apart below the others); a tap closes the sheet and runs the button's listener.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();
    private FrameLayout sheet;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    /** buttons[0] is shown apart at the very bottom (the cancel button), the others above it in order. */
    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        dismiss();
        final boolean closeOnOutside = cancelable;
        sheet = new FrameLayout(activity);
        sheet.setBackgroundColor(0x80000000);
        sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnOutside) {
                    dismiss();
                }
            }
        });
        sheet.setClickable(builder.touchAble || cancelable);
        sheet.setFocusableInTouchMode(true);
        sheet.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && closeOnOutside) {
                    dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        int pad = dp(10);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(rounded());
        if (title != null && title.length() > 0) {
            TextView titleView = row(title, Color.GRAY);
            titleView.setTextSize(13);
            group.addView(titleView);
        }
        for (int i = 1; i < buttons.length; i++) {
            group.addView(button(buttons[i]));
        }
        if (group.getChildCount() > 0) {
            column.addView(group);
        }
        if (buttons.length > 0) {
            TextView first = button(buttons[0]);
            first.setBackground(rounded());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = pad;
            column.addView(first, params);
        }
        sheet.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sheet.requestFocus();
    }

    private void dismiss() {
        if (sheet != null && sheet.getParent() != null) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        sheet = null;
    }

    private TextView button(final PromptButton button) {
        TextView view = row(button.text, button.textColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (button.listener != null) {
                    button.listener.onClick(button);
                }
            }
        });
        return view;
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(14), 0, dp(14));
        view.setTextSize(16);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    private GradientDrawable rounded() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(builder.round));
        return drawable;
    }

    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    /** Look of the sheets this dialog shows. */
    public static class Builder {
        private boolean touchAble;
        private float round = 8;

        /** true: while a sheet shows, touches on the page around it are taken by the sheet, not by the page. */
        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        /** Corner radius of the sheet's panels, in dp. */
        public Builder round(float round) {
            this.round = round;
            return this;
        }

        /** How long a loading prompt stays; this app shows sheets only, which stay until tapped. */
        public Builder loadingDuration(long millis) {
            return this;
        }
    }
}
