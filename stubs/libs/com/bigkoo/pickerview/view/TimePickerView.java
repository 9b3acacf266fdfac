// Stand-in for Android-PickerView (not served by any registry here): wheels for the asked date/time parts
// (year, month, day, hour, minute, second); 确定 reports the picked Date, parts not asked are 0 (day 1).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends PickerDialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener listener;
    private final NumberPicker[] parts = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, boolean centred) {
        super(context, "", 16, centred, Color.LTGRAY, Color.BLACK, 16);
        this.listener = listener;
        Calendar now = Calendar.getInstance();
        int[] min = {1900, 1, 1, 0, 0, 0};
        int[] max = {2100, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (i < type.length && type[i]) {
                int value = now.get(FIELDS[i]) + (i == 1 ? 1 : 0);
                parts[i] = addWheel(min[i], labels(min[i], max[i], UNITS[i]), value);
            }
        }
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        if (parts[0] != null) {
            parts[0].setOnValueChangedListener(monthChanged);
        }
        if (parts[1] != null) {
            parts[1].setOnValueChangedListener(monthChanged);
        }
    }

    private static String[] labels(int min, int max, String unit) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (min + i < 10 && !"年".equals(unit) ? "0" : "") + (min + i) + unit;
        }
        return labels;
    }

    /** The day wheel only offers the days of the picked month. */
    private void updateDays() {
        if (parts[2] == null) {
            return;
        }
        int day = parts[2].getValue();
        int days = picked(false).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(parts[2], 1, labels(1, days, UNITS[2]));
        parts[2].setValue(Math.min(day, days));
    }

    private Calendar picked(boolean withDay) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = parts[0] != null ? parts[0].getValue() : now.get(Calendar.YEAR);
        int month = parts[1] != null ? parts[1].getValue() - 1 : now.get(Calendar.MONTH);
        int day = 1;
        if (withDay) {
            day = parts[2] != null ? parts[2].getValue() : (parts[1] != null ? 1 : now.get(Calendar.DAY_OF_MONTH));
        }
        calendar.set(year, month, day);
        for (int i = 3; i < 6; i++) {
            if (parts[i] != null) {
                calendar.set(FIELDS[i], parts[i].getValue());
            }
        }
        return calendar;
    }

    @Override
    void onConfirm() {
        // The second argument is always null here, while the library passes the view that was
        // clicked to confirm.
        listener.onTimeSelect(picked(true).getTime(), null);
    }
}
