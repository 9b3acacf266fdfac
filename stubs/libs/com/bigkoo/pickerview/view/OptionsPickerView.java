// Stand-in for Android-PickerView (not served by any registry here): a one-wheel picker over a list; 确定 reports the index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends PickerDialog {
    private final OnOptionsSelectListener listener;
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int titleSize, boolean centred,
                             int dividerColor, int textColorCenter, int contentTextSize) {
        super(context, title, titleSize, centred, dividerColor, textColorCenter, contentTextSize);
        this.listener = listener;
    }

    public void setPicker(List<T> items) {
        wheels.removeAllViews();
        wheel = null;
        if (items == null || items.isEmpty()) {
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = addWheel(0, labels, 0);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    void onConfirm() {
        // Nothing to pick from an empty list.
        if (wheel != null) {
            // The view argument is null here, unlike the library, which hands over the clicked
            // confirm button.
            listener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
