/*
 * Builds an on-screen plate keyboard from plain views and attaches it to the activity's content
 * frame. It edits one EditText through that field's cursor and selection. The constructor builds
 * the panel and its first page. showKeyboard attaches the panel on first use and shows it, and the
 * 完成 button hides it again without detaching it. Each key tap goes through onKey, which edits the
 * text and then calls showPage, so the page follows whether the text is empty. hideSoftInputMethod
 * is called separately and keeps the system keyboard from covering the panel.
 */
package com.cyrotro.ecp.utils.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plate-number keyboard for one EditText, shown at the bottom of the activity's window in place
 * of the system keyboard. Its first page holds the province abbreviations; after one is typed it
 * turns to digits and letters (no I or O, which plates do not use), and back when the text is
 * emptied.
 */
public class KeyboardUtil {
    /**
     * Each entry is a key's text, laid out row by row in array order. Entries longer than one
     * character are function keys, which are drawn wider and in another style.
     */
    private static final String[][] PROVINCE_ROWS = {
            {"京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑"},
            {"苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘"},
            {"粤", "琼", "川", "贵", "云", "陕", "甘", "青", "蒙"},
            {"ABC", "桂", "宁", "新", "藏", "删除"}};
    private static final String[][] LETTER_ROWS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"Q", "W", "E", "R", "T", "Y", "U", "P", "学", "警"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L", "挂"},
            {"省份", "Z", "X", "C", "V", "B", "N", "M", "删除"}};
    /**
     * These texts are matched by value in onKey, so changing one here changes both the label of
     * the key and whether it still triggers its action.
     */
    private static final String KEY_LETTERS = "ABC";
    private static final String KEY_PROVINCES = "省份";
    private static final String KEY_DELETE = "删除";
    private static final float ROW_WIDTH = 10;

    private Activity mActivity;
    private EditText mEditText;
    /**
     * The outer panel holds the 完成 button and mKeysView; only the rows inside mKeysView are
     * rebuilt when the page changes.
     */
    private LinearLayout mKeyboardView;
    private LinearLayout mKeysView;
    /**
     * The page that mKeysView currently shows; it is false before the first page is built.
     */
    private boolean isProvincePage;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.mActivity = activity;
        this.mEditText = editText;
        mKeyboardView = new LinearLayout(activity);
        mKeyboardView.setOrientation(LinearLayout.VERTICAL);
        mKeyboardView.setBackgroundColor(Color.parseColor("#D2D5DB"));
        // Taps on the gaps between keys must not reach the screen below.
        mKeyboardView.setClickable(true);

        TextView done = new TextView(activity);
        done.setText("完成");
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        done.setTextColor(Color.parseColor("#2472E6"));
        done.setPadding(dp(16), dp(8), dp(16), dp(8));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        doneParams.gravity = Gravity.END;
        mKeyboardView.addView(done, doneParams);

        mKeysView = new LinearLayout(activity);
        mKeysView.setOrientation(LinearLayout.VERTICAL);
        mKeysView.setPadding(dp(3), 0, dp(3), dp(6));
        mKeyboardView.addView(mKeysView);
        // Builds the first page at once: provinces when the field is empty, letters otherwise.
        showPage(editText.getText().length() == 0);
    }

    /**
     * Keeps the system keyboard from showing for the EditText and closes it if it is open.
     */
    public void hideSoftInputMethod() {
        mEditText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the plate keyboard at the bottom of the window, on the page that fits the text.
     */
    public void showKeyboard() {
        // The panel is added to android.R.id.content only the first time; later calls reuse it,
        // since a view can have only one parent.
        if (mKeyboardView.getParent() == null) {
            FrameLayout content = mActivity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            content.addView(mKeyboardView, params);
        }
        // The text may have changed while the panel was hidden, so the page is chosen again before
        // showing it.
        showPage(mEditText.getText().length() == 0);
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
    }

    private void showPage(boolean provinces) {
        // Skips the rebuild when the wanted page is already shown. The child-count check makes the
        // first call build even though isProvincePage starts false.
        if (provinces == isProvincePage && mKeysView.getChildCount() > 0) {
            return;
        }
        isProvincePage = provinces;
        mKeysView.removeAllViews();
        String[][] rows = provinces ? PROVINCE_ROWS : LETTER_ROWS;
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(mActivity);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            float used = 0;
            for (String key : keys) {
                used += weight(key);
            }
            // Rows are 10 key widths wide; shorter rows are centred.
            float side = Math.max(0, ROW_WIDTH - used) / 2;
            // Worked example: the last province row weighs 1.5 + 4 + 1.5 = 7, so side = 1.5, and a
            // blank view of weight 1.5 goes on each end. The full letter rows weigh exactly 10, so
            // side = 0 and they get no spacers.
            if (side > 0) {
                // A spacer has zero width and a weight, so it takes its share of the row's width
                // just like a key does.
                row.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, side));
            }
            for (String key : keys) {
                row.addView(keyView(key), keyParams(weight(key)));
            }
            if (side > 0) {
                row.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, side));
            }
            mKeysView.addView(row);
        }
    }

    private float weight(String key) {
        // Multi-character function keys (ABC, 省份, 删除) are one and a half keys wide.
        return key.length() > 1 ? 1.5f : 1f;
    }

    private LinearLayout.LayoutParams keyParams(float weight) {
        // Zero width plus a weight lets LinearLayout divide the row width between keys by weight;
        // the key height is fixed at 42 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(42), weight);
        params.setMargins(dp(3), dp(4), dp(3), dp(4));
        return params;
    }

    private TextView keyView(final String key) {
        TextView view = new TextView(mActivity);
        view.setText(key);
        view.setGravity(Gravity.CENTER);
        boolean function = key.length() > 1;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, function ? 14 : 18);
        view.setTextColor(Color.parseColor("#333333"));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(function ? "#ADB3BE" : "#FFFFFF"));
        background.setCornerRadius(dp(4));
        view.setBackground(background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(key);
            }
        });
        return view;
    }

    private void onKey(String key) {
        Editable editable = mEditText.getText();
        // getSelectionStart and getSelectionEnd return -1 when the field has no cursor. Clamping
        // keeps both indices at 0 or more and end no smaller than start.
        int start = Math.max(0, mEditText.getSelectionStart());
        int end = Math.max(start, mEditText.getSelectionEnd());
        if (KEY_LETTERS.equals(key)) {
            showPage(false);
            return;
        }
        if (KEY_PROVINCES.equals(key)) {
            showPage(true);
            return;
        }
        if (KEY_DELETE.equals(key)) {
            // With a selection, deletes the selected text; with a bare cursor, deletes the
            // character before it. At position 0 nothing is deleted.
            if (end > start) {
                editable.delete(start, end);
            } else if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            // Any other key inserts its own text at the cursor, replacing any selection. For
            // example, typing 苏 into an empty field gives "苏", and the page turns to letters.
            editable.replace(start, end, key);
        }
        // The province comes first: an empty plate shows the provinces, anything else the letters.
        showPage(editable.length() == 0);
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels for this screen, dropping the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources().getDisplayMetrics());
    }
}
