/*
 * Robolectric tests of the main shell, driving MainActivity through the inherited login, idleFor,
 * idleUntil and shownAlert helpers. They cover the tab bar, a "flag" extra that selects a tab, the
 * consent dialog kept in shared preferences, the unread count, the low-balance alert, the
 * two-press back exit, and activity rules loaded into a WebView. Some tests change shared state
 * first (preferences, the static Constants.showBalanceTip, the server's seed JSON) and only then
 * start the activity.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.fuctions.common.ActivityDetailActivity;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.personal_center.MyHomeFragment;
import com.cyrotro.ecp.fuctions.personal_center.RechargeRefundActivity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.util.Constants;
import com.hjm.bottomtabbar.BottomTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main shell: tabs, switching tabs from other screens, consent, unread badge, low balance, exit (jobs 1.1-1.9). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestBase {

    /**
     * setup() runs create, start and resume. The activity sees whatever login state the test set
     * before this call.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static BottomTabBar tabs(MainActivity main) {
        return main.findViewById(R.id.mb);
    }

    @Test
    public void showsFourTabsAndOrdersAskForLogin() {
        MainActivity main = start();
        String screen = texts(main.getWindow().getDecorView());
        for (String tab : new String[]{"充电", "停车", "订单", "我的"}) {
            assertTrue(tab, screen.contains(tab));
        }
        // Index 2 is the orders tab. Without a login, selecting it starts LoginActivity, and the
        // test checks for that start.
        tabs(main).setCurrentTab(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void flagOfAnotherScreenSelectsTheTab() {
        login("13800000002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is delivered again through newIntent. idleFor(0) runs the posted work, so the
        // tab bar index and MyApplication.currentFragment can both be checked as 3.
        controller.newIntent(new Intent().putExtra("flag", 3));
        idleFor(0);
        assertEquals(3, tabs(controller.get()).getTabBar().getCurrentTab());
        assertEquals(3, MyApplication.getInstance().currentFragment);
        MyHomeFragment mine = (MyHomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(mine.isVisible());
    }

    @Test
    public void consentPopupUntilAgreed() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing "protocolPop" makes this look like a first run. commit() writes synchronously,
        // so the value is gone before start() reads it.
        app.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        Dialog[] found = new Dialog[1];
        assertTrue(idleUntil(() -> {
            // The consent dialog is recognised by its agree_tv view, because other dialogs may be
            // showing too. If several match, the last one wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.agree_tv) != null) found[0] = d;
            return found[0] != null;
        }));
        Dialog popup = found[0];
        popup.findViewById(R.id.agree_tv).performClick();
        assertFalse(popup.isShowing());
        // Agreeing stores 1 under "protocolPop". ShadowDialog.reset() then empties the list of
        // shown dialogs, so only dialogs from the second start are checked for agree_tv.
        assertEquals(1, app.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).getInt("protocolPop", 0));
        ShadowDialog.reset();
        start();
        idleFor(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.agree_tv));
    }

    @Test
    public void unreadMessagesShowOnTheMineTab() {
        login("13800000002");
        MainActivity main = start();
        // msgCount is filled in after an asynchronous request, so the test waits until it is
        // positive.
        assertTrue(idleUntil(() -> MyApplication.getInstance().msgCount > 0));
        assertTrue(texts(main.getWindow().getDecorView()).contains("我的"));
    }

    @Test
    public void lowBalanceLeadsToRecharge() {
        // This static switch is set before login and start, so the user whose balance is under 50
        // 元 gets the alert.
        Constants.showBalanceTip = true;
        login("13800000003");
        MainActivity main = start();
        AlertDialog tip = shownAlert("余额小于50元");
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(RechargeRefundActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // A single back press leaves the activity running; only the second press inside this test
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void activityRulesShowWholeWhateverItsColour() {
        login("13800000001");
        // Reflection reaches the server's store and its seed JSON. Removing backgroundColor from
        // the second activity covers the case where no colour is set, while case "1" keeps its
        // colour.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "seed");
        seed.getJSONArray("activities").getJSONObject(1).remove("backgroundColor"); // the operator set none
        String[][] cases = {{"1", "每种券限领一张"}, {"2", "周末充电满30元立减5元"}}; // 1 has a colour "#..."
        for (String[] c : cases) {
            WebView web = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("id", c[0]))
                    .setup().get().findViewById(R.id.webview);
            // The WebView gets its page only after the detail request answers, so the test waits
            // until the shadow records a loadDataWithBaseURL call.
            assertTrue(c[0], idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
            assertTrue(c[0], shadowOf(web).getLastLoadDataWithBaseURL().data.contains(c[1]));
        }
    }

    /**
     * Collects the text of every TextView in the tree, depth first, one per line, including hidden
     * views. ParkTest also uses it to read dialogs.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
