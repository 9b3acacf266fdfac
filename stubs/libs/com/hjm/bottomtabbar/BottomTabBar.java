// Stand-in for BottomTabBar (not served by any registry here): a fragment container above a row of tabs (icon + name);
// each tab's fragment is created from its class on first selection, then shown/hidden as the tabs switch.
package com.hjm.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends LinearLayout {
    /** Fixed, so that fragments restored by the FragmentManager find their container again. */
    private static final int CONTAINER_ID = 0x0b07ab00;
    private final View divider;
    private final TabBar tabBar;
    private final List<String> names = new ArrayList<>();
    private final List<int[]> icons = new ArrayList<>();
    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private float fontSize = 12;
    private float imgWidth = 24;
    private float imgHeight = 24;
    private int selectedColor = Color.parseColor("#2472E6");
    private int normalColor = Color.GRAY;
    private OnTabChangeListener listener;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout container = new FrameLayout(context);
        container.setId(CONTAINER_ID);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabBar = new TabBar(context);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BottomTabBar init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /** Tab name size in sp. */
    public BottomTabBar setFontSize(float size) {
        fontSize = size;
        updateTabs();
        return this;
    }

    /** Tab icon size in dp. */
    public BottomTabBar setImgSize(float width, float height) {
        imgWidth = width;
        imgHeight = height;
        updateTabs();
        return this;
    }

    /** Name colours of the selected tab and of the others. */
    public BottomTabBar setChangeColor(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        updateTabs();
        return this;
    }

    /** The first tab added is selected at once (without telling the listener). */
    public BottomTabBar addTabItem(String name, int selectedIcon, int normalIcon, Class<? extends Fragment> fragmentClass) {
        final int index = names.size();
        names.add(name);
        icons.add(new int[]{selectedIcon, normalIcon});
        fragmentClasses.add(fragmentClass);
        fragments.add(null);
        Context context = getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setPadding(0, dp(4), 0, dp(4));
        column.addView(new ImageView(context));
        TextView text = new TextView(context);
        text.setText(name);
        column.addView(text);
        View spot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        spot.setBackground(red);
        spot.setVisibility(INVISIBLE);
        FrameLayout tab = new FrameLayout(context);
        tab.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.addView(spot, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (index == 0) {
            showTab(0);
        } else {
            updateTabs();
        }
        return this;
    }

    /** A thin line between the fragments and the tabs. */
    public BottomTabBar isShowDivider(boolean showDivider) {
        divider.setVisibility(showDivider ? VISIBLE : GONE);
        return this;
    }

    /** Told after the user (or setCurrentTab) switched to another tab. */
    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public void setCurrentTab(int index) {
        if (index == tabBar.currentTab || index < 0 || index >= names.size()) {
            return;
        }
        showTab(index);
        if (listener != null) {
            listener.onTabChange(index, names.get(index), tabBar.getChildAt(index));
        }
    }

    /** A red dot on the tab's icon. */
    public void setSpot(int index, boolean isShow) {
        if (index >= 0 && index < tabBar.getChildCount()) {
            ((ViewGroup) tabBar.getChildAt(index)).getChildAt(1).setVisibility(isShow ? VISIBLE : INVISIBLE);
        }
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    private void showTab(int index) {
        tabBar.currentTab = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i) != null ? fragments.get(i) : fragmentManager.findFragmentByTag("tab" + i);
            fragments.set(i, fragment);
            if (fragment != null && i != index) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            try {
                fragment = fragmentClasses.get(index).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("无法创建 " + fragmentClasses.get(index).getName(), e);
            }
            fragments.set(index, fragment);
            transaction.add(CONTAINER_ID, fragment, "tab" + index);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabBar.getChildAt(i);
            ViewGroup column = (ViewGroup) tab.getChildAt(0);
            ImageView icon = (ImageView) column.getChildAt(0);
            icon.setLayoutParams(new LayoutParams(dp(imgWidth), dp(imgHeight)));
            icon.setImageResource(icons.get(i)[i == tabBar.currentTab ? 0 : 1]);
            TextView text = (TextView) column.getChildAt(1);
            text.setTextSize(fontSize);
            text.setTextColor(i == tabBar.currentTab ? selectedColor : normalColor);
            FrameLayout.LayoutParams spot = (FrameLayout.LayoutParams) tab.getChildAt(1).getLayoutParams();
            spot.leftMargin = dp(imgWidth);
            spot.topMargin = dp(4);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The row of tabs. */
    public static class TabBar extends LinearLayout {
        private int currentTab = -1;

        TabBar(Context context) {
            super(context);
        }

        public int getCurrentTab() {
            return currentTab;
        }
    }

    public interface OnTabChangeListener {
        void onTabChange(int index, String name, View view);
    }
}
