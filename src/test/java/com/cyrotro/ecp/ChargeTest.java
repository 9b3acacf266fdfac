package com.cyrotro.ecp;

import static com.cyrotro.ecp.ShellTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The charging tab and the screens behind it (jobs 1.8, 3.1-3.21). */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends AppTestBase {

    /** The app starts at its default point, with no city known yet. */
    @Before
    public void fromTheStart() {
        Constants.currentCityName = "";
        Constants.pickedCityName = null;
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(idleUntil(() -> ((ListView) main.findViewById(R.id.station_lv)).getCount() > 0));
        return main;
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Finds the view showing the text under root and taps it. */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test // 1.1 tab 0, 3.x: the stations around the point, with the point's city
    public void chargingTabShowsNearbyStationsAndTheCity() {
        MainActivity main = start();
        assertTrue(idleUntil(() -> "马鞍山市".contentEquals(((TextView) main.findViewById(R.id.city_tv)).getText())));
        assertEquals(4, ((ListView) main.findViewById(R.id.station_lv)).getCount());
        ViewGroup map = (ViewGroup) ((ViewGroup) main.findViewById(R.id.map_layout)).getChildAt(0);
        assertEquals(4, map.getChildCount());
        assertTrue(idleUntil(() -> screen(main).contains("步行157米")));
        assertFalse(screen(main).contains("成都天府广场充电站"));
    }

    @Test // 1.8: picking another city moves the point there and reloads its stations
    public void pickingACityReloadsItsStations() {
        MainActivity main = start();
        main.findViewById(R.id.city_tv).performClick();
        idleFor(100);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CityPicker");
        assertTrue(tap(picker.getView(), "成都市"));
        assertTrue(idleUntil(() -> screen(main).contains("成都天府广场充电站")));
        assertEquals("成都市", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
        assertEquals(1, ((ListView) main.findViewById(R.id.station_lv)).getCount());
    }
}
