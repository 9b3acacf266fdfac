/*
 * Shows a full-screen city chooser built in code. It has a search bar, then a list whose header
 * holds the located city and a three-column hot-city grid, followed by every city read from the
 * asset file. CityPicker calls setup before show; onCreateView loads the cities and builds the
 * views, and filter swaps the list contents as the user types. Locating is handed to the
 * listener's onLocate, and the answer comes back through locationChanged. Any pick is reported to
 * the listener and closes the picker; closing without a pick reports onCancel.
 */
package com.cyrotro.ecp.utils.citypicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrotro.ecp.utils.citypicker.adapter.OnPickListener;
import com.cyrotro.ecp.utils.citypicker.model.City;
import com.cyrotro.ecp.utils.citypicker.model.HotCity;
import com.cyrotro.ecp.utils.citypicker.model.LocatedCity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen picker CityPicker shows, built in code. The city list comes from
 * assets/cities.txt, one city a line: "name,province,code,lat,lng", grouped by province.
 */
public class CityPickerDialogFragment extends DialogFragment {
    private static final String CITIES_ASSET = "cities.txt";
    /** locateComplete 的定位成功状态 */
    private static final int LOCATE_SUCCESS = 132;

    private boolean enableAnim;
    private LocatedCity mLocation;
    /**
     * Stays an empty list when setup receives null, so buildHeader can test isEmpty without a null
     * check.
     */
    private List<HotCity> mHotCities = new ArrayList<>();
    private OnPickListener mOnPickListener;

    /**
     * mAllCities holds every parsed city; mResults is what the adapter shows, either all cities or
     * the current search matches.
     */
    private List<City> mAllCities = new ArrayList<>();
    private List<City> mResults = new ArrayList<>();
    private CityAdapter mAdapter;
    private TextView mLocationView;
    private View mHeaderContent;
    private TextView mEmptyView;
    /**
     * True from locate() until locationChanged, so taps on the location button are ignored while a
     * request is open.
     */
    private boolean mLocating;

    /**
     * Must run before the fragment is shown; the values are plain fields and are not put into the
     * fragment's arguments.
     */
    void setup(boolean enableAnim, LocatedCity location, List<HotCity> hotCities, OnPickListener listener) {
        this.enableAnim = enableAnim;
        this.mLocation = location;
        if (hotCities != null) {
            this.mHotCities = hotCities;
        }
        this.mOnPickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        // A picker recreated by the system has lost its listener: it is closed.
        if (mOnPickListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Cities are read on each view creation; loadCities clears the list first so they are not
        // doubled.
        loadCities(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 搜索栏
        LinearLayout searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        searchBar.setPadding(dp(12), dp(8), 0, dp(8));
        final EditText search = new EditText(context);
        search.setHint("输入城市名或省份查询");
        search.setSingleLine(true);
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        search.setBackgroundColor(Color.parseColor("#F2F2F2"));
        search.setPadding(dp(10), dp(8), dp(10), dp(8));
        searchBar.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = textView(context, "取消", 15, "#333333");
        cancel.setPadding(dp(14), dp(8), dp(14), dp(8));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPickListener != null) {
                    mOnPickListener.onCancel();
                }
                dismiss();
            }
        });
        searchBar.addView(cancel);
        root.addView(searchBar);

        mEmptyView = textView(context, "没有找到该城市", 14, "#999999");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setPadding(0, dp(40), 0, 0);
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView);

        ListView listView = new ListView(context);
        // Added before setAdapter, the header takes list position 0 and its clicks are not
        // reported as item clicks.
        listView.addHeaderView(buildHeader(context), null, false);
        mResults.addAll(mAllCities);
        mAdapter = new CityAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - 1;// 减去表头
                if (index >= 0 && index < mResults.size()) {
                    // The index reported to onPick is the row's place in the filtered results, not
                    // in the full city list.
                    pick(index, mResults.get(index));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again from the full list, with surrounding spaces trimmed from
                // the query.
                filter(s.toString().trim());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no located city given, locating starts as soon as the view exists, so mLocationView
        // is there to show the status.
        if (mLocation == null) {
            locate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is stretched to the whole screen here, once it exists; an animation of
        // 0 shows and hides it without animation.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(enableAnim ? android.R.style.Animation_InputMethod : 0);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached when the dialog is cancelled, e.g. by back. The cancel button calls dismiss,
        // which does not come through here, so that button reports onCancel itself.
        super.onCancel(dialog);
        if (mOnPickListener != null) {
            mOnPickListener.onCancel();
        }
    }

    void locationChanged(LocatedCity location, int state) {
        mLocating = false;
        // A failed or empty result keeps any earlier located city; only a success that carries a
        // city replaces it.
        if (state == LOCATE_SUCCESS && location != null) {
            mLocation = location;
        }
        // On success the city's name is shown; otherwise the failure text invites a tap, and that
        // tap calls locate again only when no city is held.
        showLocation(state == LOCATE_SUCCESS ? null : "定位失败，点击重试");
    }

    private void locate() {
        mLocating = true;
        showLocation("正在定位…");
        if (mOnPickListener != null) {
            mOnPickListener.onLocate();
        }
    }

    /**
     * Shows the located city, or the given status text when there is none.
     */
    private void showLocation(String status) {
        // There is nothing to update before buildHeader has created the view.
        if (mLocationView == null) {
            return;
        }
        if (status == null && mLocation != null) {
            mLocationView.setText(mLocation.getName());
        } else {
            mLocationView.setText(status);
        }
    }

    private void pick(int position, City city) {
        // Position is 0 for the located city, the hot-city index for a hot city and the
        // filtered-list index for a list row.
        if (mOnPickListener != null) {
            mOnPickListener.onPick(position, city);
        }
        dismiss();
    }

    private View buildHeader(Context context) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(12), 0, dp(12), dp(8));
        wrapper.addView(content);
        // Only this inner content is hidden during a search: the wrapper stays in the list, so the
        // header still holds position 0.
        mHeaderContent = content;

        content.addView(sectionTitle(context, "当前定位城市"));
        mLocationView = cityButton(context);
        mLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocating) {
                    return;
                }
                if (mLocation != null) {
                    pick(0, mLocation);
                } else {
                    locate();
                }
            }
        });
        LinearLayout locationRow = new LinearLayout(context);
        locationRow.addView(mLocationView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The empty view takes two of three weight units, so the location button is about as wide
        // as one hot-city column.
        locationRow.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 2));
        content.addView(locationRow);
        // mLocating is not set here; onViewCreated calls locate afterwards when there is no city.
        showLocation(mLocation == null ? "正在定位…" : null);

        if (!mHotCities.isEmpty()) {
            content.addView(sectionTitle(context, "热门城市"));
            LinearLayout row = null;
            for (int i = 0; i < mHotCities.size(); i++) {
                // A new row starts every third city; e.g. seven hot cities make rows starting at
                // indexes 0, 3 and 6.
                if (i % 3 == 0) {
                    row = new LinearLayout(context);
                    content.addView(row);
                }
                final int position = i;
                final HotCity city = mHotCities.get(i);
                TextView button = cityButton(context);
                button.setText(city.getName());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(position, city);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // The first button in a row has no left margin and the others have 8dp, so gaps
                // fall only between buttons.
                params.setMargins(i % 3 == 0 ? 0 : dp(8), dp(4), 0, dp(4));
                row.addView(button, params);
            }
            // 补齐最后一行，使按钮等宽
            for (int i = mHotCities.size() % 3; i != 0 && i < 3; i++) {
                // With seven cities the last row holds one button, so i runs from 1 to 2 and adds
                // two spacers; a full last row (size % 3 == 0) gets none.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1, 1);
                params.setMargins(dp(8), 0, 0, 0);
                row.addView(new View(context), params);
            }
        }
        content.addView(sectionTitle(context, "全部城市"));
        return wrapper;
    }

    private void filter(String query) {
        mResults.clear();
        if (query.isEmpty()) {
            mResults.addAll(mAllCities);
        } else {
            for (City city : mAllCities) {
                // Plain case-sensitive substring match on name or province, so typing a province
                // name lists all of its cities.
                if (city.getName().contains(query) || city.getProvince().contains(query)) {
                    mResults.add(city);
                }
            }
        }
        // While searching only the matches are listed.
        mHeaderContent.setVisibility(query.isEmpty() ? View.VISIBLE : View.GONE);
        // Shown whenever mResults is empty, which also happens with an empty query if no cities
        // were loaded.
        mEmptyView.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void loadCities(Context context) {
        mAllCities.clear();
        // The asset is read as UTF-8; try-with-resources closes the reader even when reading stops
        // early.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITIES_ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                // Lines with fewer than three fields or an empty name are skipped; fields after
                // the code are split off but not used.
                if (parts.length >= 3 && !parts[0].isEmpty()) {
                    mAllCities.add(new City(parts[0].trim(), parts[1].trim(), parts[2].trim()));
                }
            }
        } catch (Exception e) {
            // On a read error the cities parsed so far stay in the list; a missing asset leaves it
            // empty.
            e.printStackTrace();
        }
    }

    private TextView sectionTitle(Context context, String text) {
        TextView title = textView(context, text, 13, "#999999");
        title.setPadding(0, dp(12), 0, dp(6));
        return title;
    }

    private TextView cityButton(Context context) {
        TextView button = textView(context, "", 14, "#333333");
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setBackgroundColor(Color.parseColor("#F2F2F2"));
        button.setPadding(dp(4), dp(9), dp(4), dp(9));
        return button;
    }

    private TextView textView(Context context, String text, int sizeSp, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(Color.parseColor(color));
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels by the screen density and truncates; e.g. at density 2.75, dp(12)
        // gives 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Rows of the city list; the province is shown above the first city of each province.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // Row views are reused: child 0 is always the province label and child 1 the city
            // name, which the code below relies on.
            if (convertView == null) {
                Context context = parent.getContext();
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                TextView province = textView(context, "", 13, "#666666");
                province.setBackgroundColor(Color.parseColor("#F2F2F2"));
                province.setPadding(dp(12), dp(4), dp(12), dp(4));
                row.addView(province);
                TextView name = textView(context, "", 15, "#333333");
                name.setPadding(dp(12), dp(12), dp(12), dp(12));
                row.addView(name);
            } else {
                row = (LinearLayout) convertView;
            }
            City city = mResults.get(position);
            TextView province = (TextView) row.getChildAt(0);
            // Provinces appear as group headings only because the file lists each province's
            // cities together; e.g. results P1, P1, P2 show the heading on rows 0 and 2.
            boolean firstOfProvince = position == 0 || !mResults.get(position - 1).getProvince().equals(city.getProvince());
            province.setText(city.getProvince());
            province.setVisibility(firstOfProvince ? View.VISIBLE : View.GONE);
            ((TextView) row.getChildAt(1)).setText(city.getName());
            return row;
        }
    }
}
