/*
 * Drives the charging tab and the screens it opens through Robolectric against the stub server,
 * whose seed data fixes every expected count, name and message. Each test logs in where it needs a
 * user, starts MainActivity and waits for the station list. It then follows each screen change by
 * taking the intent the current screen started and building that activity from it. Waits go
 * through idleUntil because server replies arrive on the main looper. Taps on xUtils-bound buttons
 * pass through click to outlast the 300 ms drop window, and a repeated tap on one button first
 * waits out the app's 1 s guard with later.
 */
package com.cyrotro.ecp;

import static com.cyrotro.ecp.ShellTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.cyrotro.ecp.fuctions.charge.ChargePieActivity;
import com.cyrotro.ecp.fuctions.charge.ChargeStationDetailActivity;
import com.cyrotro.ecp.fuctions.charge.model.CdzModel;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.common.ActivityCenterActivity;
import com.cyrotro.ecp.fuctions.common.ActivityDetailActivity;
import com.cyrotro.ecp.fuctions.common.GeneralWebActivity;
import com.cyrotro.ecp.fuctions.common.GetCouponCenterActivity;
import com.cyrotro.ecp.fuctions.common.StationListActivity;
import com.cyrotro.ecp.fuctions.order.ChargeAnimationActivity;
import com.cyrotro.ecp.fuctions.order.ChargeOrderActivity;
import com.cyrotro.ecp.utils.dialog.ChargeAndBookConfirmDialog;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The charging tab and the screens behind it (jobs 1.8, 3.1-3.21). */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends AppTestBase {

    /** The app starts at its default point, with no city known yet. */
    @Before
    public void fromTheStart() {
        // These city fields are static and outlive a test, so one test's city pick would otherwise
        // change where the next test starts.
        Constants.currentCityName = "";
        Constants.pickedCityName = null;
    }

    private static MainActivity start() {
        // The wait returns once the first station reply has filled the list, or fails the
        // assertion after idleUntil's 20 s.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(idleUntil(() -> ((ListView) main.findViewById(R.id.station_lv)).getCount() > 0));
        return main;
    }

    /** Starts the screen that the activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once; tests that only wait for a start use peekNextStartedActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent, so its extras arrive as they would from the system;
        // visible() attaches the window so lists and grids lay out their children.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Taps a button bound with xUtils' @Event, which drops a tap within 300 ms of the previous one. */
    private static void click(View view) {
        // Real wall time passes here, since the xUtils window is measured by the wall clock;
        // replies that arrive meanwhile are handled too.
        idleFor(300);
        view.performClick();
    }

    /** Lets the app's clock pass the 1 s within which a second tap on a button is ignored. */
    private static void later() {
        // This advances Robolectric's simulated clock and runs the tasks due by then, so unlike
        // click it returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void enter(EditText text, String value) {
        text.setText(value);
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void tapRow(ListView list, int position) {
        // A fresh row view is built from the adapter and passed with position and id equal, so the
        // row need not be laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Finds the view showing the text under root and taps it. */
    static boolean tap(View root, String text) {
        // contentEquals compares the shown CharSequence, so styled text matches too; a match whose
        // performClick returns false, because it has no click listener, lets the depth-first
        // search go on to later views.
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
        // The map layout's first child holds one child per station marker, matching the four list
        // rows.
        ViewGroup map = (ViewGroup) ((ViewGroup) main.findViewById(R.id.map_layout)).getChildAt(0);
        assertEquals(4, map.getChildCount());
        assertTrue(idleUntil(() -> screen(main).contains("步行157米")));
        // The seed's Chengdu station lies outside this point's area and must not appear.
        assertFalse(screen(main).contains("成都天府广场充电站"));
    }

    @Test // 1.8: picking another city moves the point there and reloads its stations
    public void pickingACityReloadsItsStations() {
        MainActivity main = start();
        click(main.findViewById(R.id.city_tv));
        idleFor(100);
        // The short idle lets the fragment transaction commit, since findFragmentByTag finds a
        // fragment only after that.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CityPicker");
        assertTrue(tap(picker.getView(), "成都市"));
        assertTrue(idleUntil(() -> screen(main).contains("成都天府广场充电站")));
        assertEquals("成都市", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
        assertEquals(1, ((ListView) main.findViewById(R.id.station_lv)).getCount());
    }

    @Test // 3.1-3.5: filter, search, favourites and history tabs show what the server holds
    public void stationListSearchFilterFavouritesAndHistory() {
        // Favourites and history belong to a user, so this test logs in first.
        login("13800000001");
        MainActivity main = start();
        click(main.findViewById(R.id.filter_tv));
        StationListActivity search = next(main, StationListActivity.class);
        ListView rows = search.findViewById(R.id.search_list_layout);
        assertTrue(idleUntil(() -> rows.getCount() == 6));
        // Opening the list from the filter button shows the filter panel at once.
        assertEquals(View.VISIBLE, search.findViewById(R.id.filter_bg_view).getVisibility());
        assertTrue(tap(search.findViewById(R.id.filter_list_view), "1km"));
        click(search.findViewById(R.id.ok));
        // The six unfiltered rows drop to one within 1 km.
        assertTrue(idleUntil(() -> rows.getCount() == 1));
        assertTrue(screen(search).contains("雨山区政务中心充电站"));
        click(search.findViewById(R.id.clear));
        assertTrue(idleUntil(() -> rows.getCount() == 6));
        enter(search.findViewById(R.id.search_text), "万达");
        assertTrue(idleUntil(() -> rows.getCount() == 1 && screen(search).contains("花山区万达广场充电站")));
        tapRow(rows, 0);
        assertTrue(idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null));
        next(search, ChargeStationDetailActivity.class);
        idleFor(300);
        assertTrue(tap(search.findViewById(R.id.segment), "我的收藏"));
        // This account has two favourite stations in the seed.
        assertTrue(idleUntil(() -> rows.getCount() == 2 && screen(search).contains("雨山区政务中心充电站")));
        assertTrue(tap(search.findViewById(R.id.segment), "历史站点"));
        assertTrue(idleUntil(() -> rows.getCount() == 1 && screen(search).contains("花山区万达广场充电站")));
    }

    @Test // 3.6, 3.8-3.11: a station from the map on the tab, its favourite star, the call sheet, navigation
    public void stationDetailFavouriteCallAndNavigate() {
        login("13800000002");
        Site gone = new Site(); // a station the server no longer has: its detail never comes
        gone.id = 99;
        ChargeStationDetailActivity none = Robolectric.buildActivity(ChargeStationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeStationDetailActivity.class).putExtra("siteInfo", gone)).setup().get();
        assertTrue(idleUntil(() -> "站点不存在".equals(ShadowToast.getTextOfLatestToast())));
        none.findViewById(R.id.title_iv_right).performClick(); // the star and the piles do nothing
        // The two taps come within milliseconds, so allowClick between them keeps xUtils from
        // dropping the second.
        allowClick();
        none.findViewById(R.id.gotoCdz).performClick();
        assertEquals(null, shadowOf(none).getNextStartedActivity());
        MainActivity main = start();
        // Markers are found by their station name under the map layout.
        assertTrue(tap(main.findViewById(R.id.map_layout), "雨山区政务中心充电站")); // its marker on the map
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        ChargeStationDetailActivity detail = next(main, ChargeStationDetailActivity.class);
        assertTrue(idleUntil(() -> screen(detail).contains("马鞍山新能源运营公司")));
        assertTrue(screen(detail).contains("0.80元/度"));
        // Either the period label or the peak price counts as the tariff being shown.
        assertTrue(screen(detail).contains("峰时段") || screen(detail).contains("1.08"));
        View star = detail.findViewById(R.id.title_iv_right);
        star.performClick(); // station 1 is already a favourite of this user
        assertTrue(idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
        // Without this wait, the second star tap would fall within the 1 s guard.
        later();
        star.performClick();
        assertTrue(idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast())));

        click(detail.findViewById(R.id.call_phone));
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13955500101"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric shows no permission prompt, so the test grants the permission and hands the
        // screen the system's answer itself; 0 is PackageManager.PERMISSION_GRANTED.
        detail.onRequestPermissionsResult(9, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13955500101", call.getDataString());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Only the first map app's package is installed, so choosing it starts an intent for that
        // package, while choosing the second shows only a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        click(detail.findViewById(R.id.go_nav));
        // The map choices are found in the activity's own window, not in a dialog.
        assertTrue(tap(detail.getWindow().getDecorView(), "高德地图"));
        assertEquals("com.autonavi.minimap", shadowOf(detail).getNextStartedActivity().getPackage());
        click(detail.findViewById(R.id.go_nav));
        assertTrue(tap(detail.getWindow().getDecorView(), "百度地图"));
        assertEquals("请下百度地图", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the station in the given row of the tab, then its piles. */
    private static ChargePieActivity piles(MainActivity main, int row) {
        tapRow(main.findViewById(R.id.station_lv), row);
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        ChargeStationDetailActivity detail = next(main, ChargeStationDetailActivity.class);
        // Waiting for the price text makes sure the detail's reply has arrived before the pile
        // button is tapped.
        assertTrue(idleUntil(() -> screen(detail).contains("元/度")));
        click(detail.findViewById(R.id.gotoCdz));
        ChargePieActivity piles = next(detail, ChargePieActivity.class);
        assertTrue(idleUntil(() -> ((ListView) piles.findViewById(R.id.cdz_list_view)).getCount() > 0));
        return piles;
    }

    private static View pileRow(ChargePieActivity piles, int row) {
        ListView list = piles.findViewById(R.id.cdz_list_view);
        // A fresh row from the adapter, built without a recycled view, so its buttons carry the
        // adapter's listeners without the list being laid out.
        return list.getAdapter().getView(row, null, list);
    }

    @Test // 3.12, 3.13 charge now, 3.15-3.17: the live charge polls socInfo, shows the order, ends
    public void chargeAPileWatchItAndEndIt() {
        login("13800000001");
        MainActivity main = start();
        ChargePieActivity piles = piles(main, 1); // 花山区万达广场充电站
        assertTrue(screen(piles).contains("A区直流快充桩"));
        pileRow(piles, 0).findViewById(R.id.btn_charge).performClick();
        // The confirm screen is an activity, which is why next can build it.
        ChargeAndBookConfirmDialog confirm = next(piles, ChargeAndBookConfirmDialog.class);
        assertEquals("开始充电", ((TextView) confirm.findViewById(R.id.confirm_btn)).getText().toString());
        click(confirm.findViewById(R.id.confirm_btn));
        assertTrue(idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Intent toLive = shadowOf(confirm).getNextStartedActivity();
        // The controller is kept to take the screen through pause, stop and destroy below.
        ActivityController<ChargeAnimationActivity> liveScreen = Robolectric.buildActivity(ChargeAnimationActivity.class, toLive).setup().visible();
        ChargeAnimationActivity live = liveScreen.get();
        // the first poll's amounts replace the layout's "0"
        assertTrue(idleUntil(() -> ((TextView) live.findViewById(R.id.total_cost_val)).getText().toString().contains(".")));

        click(live.findViewById(R.id.more_detail_btn));
        Intent detail = shadowOf(live).getNextStartedActivity();
        assertEquals(ChargeOrderActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries the running order's number, which starts with CD.
        assertTrue(detail.getStringExtra("orderNum").startsWith("CD"));

        click(live.findViewById(R.id.charge_end_btn));
        // Ending needs a yes in the alert that the end button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(live::isFinishing));
        liveScreen.pause().stop().destroy(); // its poll timer stops, as when the system closes it

        // the ended charge waits for payment: no new charge until it is paid
        later();
        // The confirm screen from before is still alive and is tapped again; the charge is refused
        // because the ended one is unpaid.
        click(confirm.findViewById(R.id.confirm_btn));
        assertTrue(idleUntil(() -> "您有未支付的订单，请先支付".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test // 3.7 row buttons, 3.13 book: the chosen port of a pile is booked, then the orders tab
    public void bookAPortFromTheStationList() {
        login("13800000003");
        MainActivity main = start();
        click(main.findViewById(R.id.search_tv));
        StationListActivity search = next(main, StationListActivity.class);
        ListView rows = search.findViewById(R.id.search_list_layout);
        assertTrue(idleUntil(() -> rows.getCount() == 6));
        // The book button of row 3 leads straight to that station's piles, without its detail.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.btn_book).performClick(); // 当涂县城东公交充电站
        ChargePieActivity piles = next(search, ChargePieActivity.class);
        assertTrue(idleUntil(() -> screen(piles).contains("公交快充桩")));
        pileRow(piles, 0).findViewById(R.id.btn_book).performClick();
        ChargeAndBookConfirmDialog confirm = next(piles, ChargeAndBookConfirmDialog.class);
        GridView ports = confirm.findViewById(R.id.port_gv);
        // This pile has two ports; picking the second by its radio button needs a laid-out grid,
        // which visible() in next provides.
        assertEquals(2, ports.getCount());
        ports.getChildAt(1).findViewById(R.id.radio_btn).performClick();
        click(confirm.findViewById(R.id.confirm_btn));
        assertTrue(idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        assertEquals("预约成功，请在15分钟内开始充电", ShadowToast.getTextOfLatestToast());
        Intent orders = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
        // flag 2 in the intent back to MainActivity selects its orders tab, and the confirm screen
        // finishes itself.
        assertEquals(2, orders.getIntExtra("flag", 0));
        assertTrue(confirm.isFinishing());
    }

    @Test // 3.14: an 8-digit pile code finds the pile and leads to charging it; an unknown code does not
    public void pileCodeLeadsToChargingThatPile() {
        login("13800000001");
        MainActivity main = start();
        // Setting the full code on the entry field is enough; no confirm button is tapped.
        enterPileCode(main, "99999999");
        assertTrue(idleUntil(() -> "未找到该充电桩".equals(ShadowToast.getTextOfLatestToast())));
        // Without this wait, the second tap on the code button would fall within the 1 s guard.
        later();
        enterPileCode(main, "34050103");
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        ChargeAndBookConfirmDialog confirm = next(main, ChargeAndBookConfirmDialog.class);
        // The code's pile reaches the confirm screen as the model extra.
        assertEquals(103, ((CdzModel) confirm.getIntent().getSerializableExtra("model")).deviceId);
        assertTrue(screen(confirm).contains("雨山区政务中心充电站"));
        assertEquals(1, ((GridView) confirm.findViewById(R.id.port_gv)).getCount()); // a pile with one port

        confirm.finish(); // a pile of a station outside the loaded ones (another city picked)
        click(main.findViewById(R.id.city_tv));
        idleFor(100);
        assertTrue(tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CityPicker")).getView(), "成都市"));
        assertTrue(idleUntil(() -> screen(main).contains("成都天府广场充电站")));
        later();
        // This code belongs to a station of the first city, which is no longer among the loaded
        // stations after the switch, yet its pile is still found.
        enterPileCode(main, "34050201");
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(screen(next(main, ChargeAndBookConfirmDialog.class)).contains("花山区万达广场充电站"));
    }

    /** Types the code into the pile-code dialog of the charging tab. */
    private static void enterPileCode(MainActivity main, String code) {
        click(main.findViewById(R.id.code_btn));
        idleFor(100);
        // This dialog is a platform DialogFragment held by getFragmentManager, unlike the city
        // picker in the support manager; asking the other manager would return null.
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("CodeInputDialog");
        ((PinEntryEditText) dialog.getDialog().findViewById(R.id.txt_pin_entry)).setText(code);
    }

    @Test // 3.18, 3.19: running and ended activities; an activity's coupon is claimed
    public void activitiesAndTheirCoupons() {
        login("13800000001");
        MainActivity main = start();
        click(main.findViewById(R.id.activity_btn));
        ActivityCenterActivity center = next(main, ActivityCenterActivity.class);
        ListView list = center.findViewById(R.id.get_activity_list_view);
        assertTrue(idleUntil(() -> list.getCount() == 2 && screen(center).contains("周末充电节")));
        // Row 0 is the running activity named in the wait above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityDetailActivity detail = next(center, ActivityDetailActivity.class);
        ListView coupons = detail.findViewById(R.id.coupon_list);
        assertTrue(idleUntil(() -> coupons.getCount() == 2 && screen(detail).contains("新用户充电立减8元")));
        View claim = coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.get_coupon_layout);
        // The same claim view is tapped twice: the first claim succeeds, and the second is refused
        // as already claimed.
        claim.performClick();
        assertTrue(idleUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        claim.performClick();
        assertTrue(idleUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));
        // The ended tab holds one activity in the seed.
        assertTrue(tap(center.findViewById(R.id.segment), "已结束"));
        assertTrue(idleUntil(() -> list.getCount() == 1 && screen(center).contains("春季停车优惠")));
    }

    @Test // 3.20: the coupon center lists the offers; one that costs more points than the user has is refused
    public void couponCenterClaimsNeedEnoughPoints() {
        login("13800000003");
        MainActivity main = start();
        click(main.findViewById(R.id.coupon_btn));
        GetCouponCenterActivity center = next(main, GetCouponCenterActivity.class);
        ListView list = center.findViewById(R.id.get_coupon_list_view);
        assertTrue(idleUntil(() -> list.getCount() == 4));
        // The row's texts come joined by newlines, so title, label and face value appear in that
        // order.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("充电立减3元\n面额：\n3\n"));
        View points = list.getAdapter().getView(3, null, list);
        assertTrue(texts(points).contains("积分兑换满50减10元"));
        // This account's points fall short of the offer's cost.
        points.findViewById(R.id.get_coupon_layout).performClick();
        assertTrue(idleUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test // 3.21: the guide opens in the general web page, loading the server's user manual
    public void guideOpensInTheWebPage() {
        // No login: the guide opens for a visitor too.
        MainActivity main = start();
        click(main.findViewById(R.id.guide_btn));
        GeneralWebActivity web = next(main, GeneralWebActivity.class);
        assertEquals("操作指南", ((TextView) web.findViewById(R.id.title_tv_title)).getText().toString());
        // The shadow WebView records the last URL loaded, which must be the manual page under the
        // H5 base.
        assertEquals(Constants.URL_H5_GLOBAL + "user_manual/h5.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
