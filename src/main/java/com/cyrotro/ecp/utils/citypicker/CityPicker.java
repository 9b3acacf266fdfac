package com.cyrotro.ecp.utils.citypicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyrotro.ecp.utils.citypicker.adapter.OnPickListener;
import com.cyrotro.ecp.utils.citypicker.model.HotCity;
import com.cyrotro.ecp.utils.citypicker.model.LocatedCity;

import java.util.List;

/**
 * Shows the full-screen city picker over a FragmentActivity: the located city, the hot cities, a
 * search box and every city of assets/cities.txt. A later CityPicker.from(activity) reaches the
 * picker that is showing (locateComplete).
 */
public class CityPicker {
    static final String TAG = "CityPicker";

    private FragmentActivity mActivity;
    private boolean enableAnim;
    private LocatedCity mLocation;
    private List<HotCity> mHotCities;
    private OnPickListener mOnPickListener;

    private CityPicker(FragmentActivity activity) {
        mActivity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        this.enableAnim = enable;
        return this;
    }

    /**
     * null shows "正在定位…" and asks the listener to locate (onLocate).
     */
    public CityPicker setLocatedCity(LocatedCity location) {
        this.mLocation = location;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> hotCities) {
        this.mHotCities = hotCities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.mOnPickListener = listener;
        return this;
    }

    public void show() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            fm.beginTransaction().remove(prev).commitAllowingStateLoss();
        }
        CityPickerDialogFragment fragment = new CityPickerDialogFragment();
        fragment.setup(enableAnim, mLocation, mHotCities, mOnPickListener);
        fragment.show(fm, TAG);
    }

    /**
     * Tells the showing picker the result of locating: state 132 = located, anything else = failed.
     */
    public void locateComplete(LocatedCity location, int state) {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof CityPickerDialogFragment) {
            ((CityPickerDialogFragment) fragment).locationChanged(location, state);
        }
    }
}
