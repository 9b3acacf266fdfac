// Stand-in for MySegmentView (not served by any registry here): a row of segment buttons, one selected (filled blue);
// tapping another one selects it and tells the listener.
package cn.gjbigdata.mysegment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MySegmentView extends LinearLayout {
    private static final int BLUE = Color.parseColor("#2472E6");
    private int selectedIndex;
    private MySegmentListener listener;

    public MySegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addButtonWithTitles(List<String> titles) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(14);
            button.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            button.setText(titles.get(i));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selectedIndex) {
                        setSelectedIndex(index);
                        if (listener != null) {
                            listener.onSegmentChanged(index);
                        }
                    }
                }
            });
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedIndex(Math.min(selectedIndex, Math.max(0, titles.size() - 1)));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects without telling the listener. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            GradientDrawable background = new GradientDrawable();
            background.setColor(i == index ? BLUE : Color.WHITE);
            background.setStroke((int) Math.max(1, density), BLUE);
            background.setCornerRadius(4 * density);
            button.setBackground(background);
            button.setTextColor(i == index ? Color.WHITE : BLUE);
        }
    }

    public void setOnSegmentChangedListener(MySegmentListener listener) {
        this.listener = listener;
    }
}
