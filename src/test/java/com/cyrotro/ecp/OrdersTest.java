/*
 * Drives the orders tab of MainActivity, the order detail screens and the payment popup under
 * Robolectric, against the backend that the app's own HttpUtil reaches. A test logs in, often
 * makes an order through call(), then openOrders builds MainActivity, switches the bottom bar to
 * tab 2 and waits on the refresh layout before rows are read. row and rowText scroll the
 * RecyclerView first so that a view holder exists for the position. Payment checks read balance()
 * from tab 3 before and after, and compare two-decimal strings built by money(). Popups come from
 * the application shadow's latest PopupWindow and dialogs from ShadowDialog.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.fuctions.common.adapter.MyCouponList;
import com.cyrotro.ecp.fuctions.order.ChargeAnimationActivity;
import com.cyrotro.ecp.fuctions.order.ChargeOrderActivity;
import com.cyrotro.ecp.fuctions.order.OrderFragment;
import com.cyrotro.ecp.fuctions.order.ParkOrderDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.hjm.bottomtabbar.BottomTabBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders tab, the order screens and the payment popup (jobs 1.7, 5.1-5.9). Orders in the states a test needs are
 * made through the app's HttpUtil (the endpoints the charge and book dialog calls) or come from the seed
 * (13800000006 holds three unpaid charges); a test that charges or books settles its order again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersTest extends AppTestBase {
    /**
     * Set by openOrders; tests reach activity starts through shadowOf(main) and switch tabs
     * through its bottom bar.
     */
    private MainActivity main;
    /**
     * Root view of the tab2 fragment, captured once in openOrders; if that fragment's view is
     * rebuilt, this field still points at the old view.
     */
    private View page;

    @Test
    public void job5_1_bothSegmentsArePaged() {
        login("13800000002");
        // A temporary parking order for this plate gives the parking segment the single row
        // asserted further down.
        call("app/parkOrder/getTempOrder", "parkNum", "MAS002", "carPlateCode", "皖E6Q789");
        openOrders();
        // The first load must fill exactly ten rows, so the pull-up below can only pass by adding
        // at least one more.
        assertEquals(10, list().getAdapter().getItemCount());
        // rowWith throws if no loaded row holds the text, so this asserts that a paid order is on
        // the first page.
        rowWith("已付金额");
        // Brings the tenth row into view so the list is at its end before the upward drag.
        row(9);
        drag(-600);
        loaded();
        assertTrue(list().getAdapter().getItemCount() >= 11);
        EventBus.getDefault().post(new OrderFragment.RefreshEvent("ok")); // as a payment does: page 1 anew
        // Getting back to exactly ten shows that the list was replaced by page 1, not appended to.
        assertTrue(idleUntil(() -> list().getAdapter().getItemCount() == 10));

        ((ViewGroup) page.findViewById(R.id.segment)).getChildAt(1).performClick();
        // Child 1 of the segment is the parking orders; loaded waits for its first page.
        loaded();
        assertEquals(1, list().getAdapter().getItemCount());
        String park = rowText(0);
        assertTrue(park, park.contains("万达广场地下停车场") && park.contains("停车时长"));
        assertEquals(View.GONE, row(0).findViewById(R.id.charge_last_time_tip_tv).getVisibility());
        // job 5.3: a parking order opens its detail
        row(0).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so later reads see only
        // newer starts.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(park.contains(detail.getStringExtra("orderNum")));
        // Only created, so the pay click below lands while the order detail is still loading; the
        // test just needs it not to throw.
        ActivityController<ParkOrderDetailActivity> parkScreen = Robolectric.buildActivity(ParkOrderDetailActivity.class, detail).create();
        allowClick();
        parkScreen.get().findViewById(R.id.pay_button).performClick(); // before the detail has come
        // The rest of the lifecycle runs after that early click; the screen must then show the
        // plate used when the parking order was made.
        View parkDetail = parkScreen.start().resume().visible().get().getWindow().getDecorView();
        assertTrue(idleUntil(() -> ShellTest.texts(parkDetail).contains("皖E6Q789")));
        // the parking row's pay button pays from the balance and reloads the list
        row(0).findViewById(R.id.right_button).performClick();
        // The paid state appears only after the list reloads, hence the wait rather than a direct
        // read.
        assertTrue(idleUntil(() -> rowText(0).contains("付款时间")));
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab2"); // its view made anew
        // commitNow on a detach and then an attach destroys and rebuilds the fragment view at
        // once; exactly two segment children afterwards means the rebuild did not add the segments
        // a second time.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(2, ((ViewGroup) tab.getView().findViewById(R.id.segment)).getChildCount());
    }

    @Test
    public void job5_2_filtersByDateAndStation() {
        login("13800000002");
        openOrders();
        // click waits first, so this tap is not swallowed by the one before it.
        click(page.findViewById(R.id.filter_layout));
        // The station list is searched only once it holds more than two children.
        assertTrue(idleUntil(() -> ((ViewGroup) page.findViewById(R.id.filter_list_view)).getChildCount() > 2));
        // Start 20 days before today and end 5 days before; pickDate works the dialog wheels from
        // the current calendar.
        pickDate(R.id.time_tv, -20);
        pickDate(R.id.time_end_tv, -5);
        // find matches the whole text, so the station name must equal a list entry exactly.
        find(page.findViewById(R.id.filter_list_view), "花山区万达广场充电站").performClick();
        click(page.findViewById(R.id.ok_filter_btn));
        loaded();
        // With the date range and the station set, only one order matches.
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(rowText(0).contains("花山区万达广场充电站"));
        drag(600); // a pull-down keeps the station
        loaded();
        assertEquals(1, list().getAdapter().getItemCount());

        // Clearing resets the start label to its placeholder and reloads the unfiltered first page
        // of ten.
        click(page.findViewById(R.id.clear_filter_btn));
        loaded();
        assertEquals("开始时间", ((TextView) page.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(10, list().getAdapter().getItemCount());
    }

    @Test
    public void job5_4_endsARunningChargeAndPaysIt() {
        login("13800000002");
        // Starts a charge on device 101, port 1; orderNum pulls the number out of the reply's
        // data.
        String orderNum = orderNum(call("chargeOrder/startCharge", "deviceId", 101, "chargePort", 1, "chargeType", 1));
        openOrders();
        // balance switches to tab 3, which is why the next line switches back to the orders tab
        // before rows are read.
        String before = balance();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(2);
        // The running order just made is expected at the top of the list.
        assertTrue(rowText(0).contains(orderNum));
        assertEquals("结束", text(row(0), R.id.right_button));
        // job 5.3: a running charge opens the live view
        row(0).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeAnimationActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(orderNum, live.getStringExtra("orderNum"));

        // On a running row the right button ends the charge; confirm taps the dialog's positive
        // button, and the payment popup then opens.
        row(0).findViewById(R.id.right_button).performClick();
        confirm();
        assertTrue(idleUntil(() -> popup() != null));
        // The extra 500 ms lets the popup fill in its amounts after it first shows.
        idleFor(500);
        assertTrue(rowText(0).contains("待付金额"));
        // The account selector stays hidden for this account, so payment is from the own balance.
        assertEquals(View.GONE, popup().findViewById(R.id.account_select_bg_layout).getVisibility());
        String due = text(popup(), R.id.pay_electricity_fee_value);
        popup().findViewById(R.id.payment_submit_btn).performClick();
        assertTrue(idleUntil(() -> rowText(0).contains("已付金额")));
        // The balance must fall by exactly the amount shown; e.g. a before of 100.00 and a due of
        // 12.34 must read "87.66".
        assertEquals(money(Double.parseDouble(before) - Double.parseDouble(due)), balance());
    }

    /** Job 1.7: a threshold coupon is offered only from its amount on, after the no-coupon row; a choice is not carried to the next payment. */
    @Test
    public void paymentPopupFollowsTheCouponRules() {
        login("13800000006");
        openOrders();
        String before = balance();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(2);
        // Positions of two unpaid orders, picked by pile name; they are reused after paying, so
        // each row must stay at the same index across reloads.
        int big = rowWith("2号直流快充桩"), small = rowWith("3号交流慢充桩");

        openPopup(big);
        List<String> coupons = coupons();
        // Three entries (the no-coupon row first, then both coupons) mean this order's due is at
        // least the threshold of the 30-yuan coupon.
        assertEquals(3, coupons.size());
        assertEquals("不使用优惠券", coupons.get(0));
        assertTrue(coupons.contains("充电满30减5元") && coupons.contains("充电立减3元"));
        double due = Double.parseDouble(text(popup(), R.id.pay_electricity_fee_value));
        chooseCoupon("充电立减3元");
        // Trace: choosing the 3-yuan coupon shows due - 3, choosing none restores due, and the
        // 30-minus-5 coupon shows due - 5 and its name in the selector.
        assertEquals(money(due - 3), text(popup(), R.id.pay_electricity_fee_value));
        chooseCoupon("不使用优惠券");
        assertEquals(money(due), text(popup(), R.id.pay_electricity_fee_value));
        chooseCoupon("充电满30减5元");
        assertEquals("充电满30减5元", text(popup(), R.id.pay_coupon_selector));
        assertEquals(money(due - 5), text(popup(), R.id.pay_electricity_fee_value));
        popup().findViewById(R.id.payment_submit_btn).performClick();
        assertTrue(idleUntil(() -> rowText(big).contains("已付金额")));

        // The second order is below the threshold, so only the no-coupon row and the 3-yuan coupon
        // are offered.
        openPopup(small);
        coupons = coupons();
        assertEquals(2, coupons.size());
        assertEquals("不使用优惠券", coupons.get(0));
        assertEquals("充电立减3元", coupons.get(1));
        double rest = Double.parseDouble(text(popup(), R.id.pay_electricity_fee_value));
        // Going back without ticking a coupon pays the full rest; the 3-yuan choice made on the
        // first order is not carried over.
        popup().findViewById(R.id.back_to_info).performClick();
        popup().findViewById(R.id.payment_submit_btn).performClick();
        assertTrue(idleUntil(() -> rowText(small).contains("已付金额")));
        // Trace: the balance ends at before - (due - 5) - rest.
        assertEquals(money(Double.parseDouble(before) - (due - 5) - rest), balance());
    }

    @Test
    public void job5_4_cancelsABookingAndStartsABookedCharge() {
        login("13800000002");
        // A booking on device 201, port 2; the list shows it with its booking time.
        call("appointment/save", "deviceId", 201, "chargePort", 2);
        openOrders();
        assertTrue(rowText(0).contains("预约时间"));
        // The middle button cancels a booking; after confirm the row shows its expiry time
        // instead.
        row(0).findViewById(R.id.middle_button).performClick();
        confirm();
        assertTrue(idleUntil(() -> rowText(0).contains("预约失效时间")));

        // A second booking; the pull-down refresh brings it to the top row.
        String booked = orderNum(call("appointment/save", "deviceId", 201, "chargePort", 2));
        drag(600);
        loaded();
        assertTrue(rowText(0).contains(booked));
        row(0).findViewById(R.id.right_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeAnimationActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(booked, live.getStringExtra("orderNum"));
        // The booked row has turned into a running charge with an end button, which settle then
        // closes and pays.
        assertEquals("结束", text(row(0), R.id.right_button));
        settle(booked);
    }

    @Test
    public void job5_5_and_5_7_detailShowsRowsAndTimeOfUseAndPays() {
        login("13800000006");
        openOrders();
        // The row's text is kept before the click so the order number can be matched against the
        // detail screen.
        String row = rowText(rowWith("A区直流快充桩"));
        row(rowWith("A区直流快充桩")).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeOrderActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the order detail request goes out at
        // once.
        ActivityController<ChargeOrderActivity> detail = Robolectric.buildActivity(ChargeOrderActivity.class, intent).setup();
        View screen = detail.get().getWindow().getDecorView();
        assertTrue(idleUntil(() -> ShellTest.texts(screen).contains("待付金额")));
        String texts = ShellTest.texts(screen);
        assertTrue(texts, texts.contains(intent.getStringExtra("orderNum")) && row.contains(intent.getStringExtra("orderNum")));
        assertTrue(texts, texts.contains("花山区万达广场充电站") && texts.contains("15.00") && texts.contains("无折扣"));
        // Both time-of-use periods of the station must be listed on the detail.
        assertTrue(texts, texts.contains("13:00 ~ 17:00") && texts.contains("17:00 ~ 22:00"));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_layout).getVisibility());
        // Neither the empty state nor the end button shows for a finished, unpaid order.
        assertEquals(View.GONE, screen.findViewById(R.id.finish_charge_button).getVisibility());

        click(screen.findViewById(R.id.pay_order_btn));
        assertTrue(idleUntil(() -> popup() != null));
        idleFor(500);
        // The popup must offer the same 15.00 the detail shows as due.
        assertEquals("15.00", text(popup(), R.id.pay_electricity_fee_value));
        popup().findViewById(R.id.payment_submit_btn).performClick();
        assertEquals(1f, detail.get().getWindow().getAttributes().alpha, 0f); // no longer dimmed
        // Pausing and resuming the screen is what the test relies on to get it to show the paid
        // state and hide the pay button.
        detail.pause().resume();
        assertTrue(idleUntil(() -> ShellTest.texts(screen).contains("付款时间")));
        assertEquals(View.GONE, screen.findViewById(R.id.pay_order_btn).getVisibility());
    }

    @Test
    public void job5_6_detailEndsARunningCharge() {
        login("13800000002");
        String orderNum = orderNum(call("chargeOrder/startCharge", "deviceId", 102, "chargePort", 1, "chargeType", 1));
        // Built directly with the order number and device id as string extras, the way detail()
        // describes.
        ChargeOrderActivity detail = detail(orderNum, "102");
        View screen = detail.getWindow().getDecorView();
        // The end button shows only once the running order has loaded.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.finish_charge_button).getVisibility() == View.VISIBLE));
        assertTrue(ShellTest.texts(screen).contains("开始时间"));
        click(screen.findViewById(R.id.finish_charge_button));
        confirm();
        // After ending, the screen finishes and starts MainActivity with the extra flag set to 2.
        assertTrue(idleUntil(detail::isFinishing));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("flag", 0));
        settle(orderNum);
    }

    @Test
    public void job5_8_detailCancelsABooking() {
        login("13800000002");
        // A booking on device 201, port 1, opened straight in the detail screen.
        String orderNum = orderNum(call("appointment/save", "deviceId", 201, "chargePort", 1));
        ChargeOrderActivity detail = detail(orderNum, "201");
        View screen = detail.getWindow().getDecorView();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.booked_order_tools_layout).getVisibility() == View.VISIBLE));
        assertTrue(ShellTest.texts(screen).contains("充电口1"));
        click(screen.findViewById(R.id.booked_order_tools_layout));
        // The confirm text is searched in the screen's own view tree, not through ShadowDialog.
        find(screen, "确定").performClick();
        assertTrue(idleUntil(detail::isFinishing));
        // A fresh detail screen for the same order must show the user-cancelled reason.
        View again = detail(orderNum, "201").getWindow().getDecorView();
        assertTrue(idleUntil(() -> ShellTest.texts(again).contains("用户取消预约")));
    }

    @Test
    public void job5_9_detailStartsABookedCharge() {
        login("13800000002");
        String orderNum = orderNum(call("appointment/save", "deviceId", 201, "chargePort", 1));
        ChargeOrderActivity detail = detail(orderNum, "201");
        View screen = detail.getWindow().getDecorView();
        View start = screen.findViewById(R.id.start_charge_btn);
        // isShown needs the button and all its ancestors to be visible, not just the button.
        assertTrue(idleUntil(() -> start.isShown()));
        click(start);
        // Starting a booked charge finishes the detail and opens the live view for the same order.
        assertTrue(idleUntil(detail::isFinishing));
        Intent live = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChargeAnimationActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(orderNum, live.getStringExtra("orderNum"));
        settle(orderNum);
    }

    /** The enterprise account is offered to a sub account whose quota is on, and pays instead of the own balance. */
    @Test
    public void enterpriseAccountPaysForItsSubAccount() {
        login("13800000003");
        // The charge is started and ended at once, so the order is finished but unpaid.
        String orderNum = orderNum(call("chargeOrder/startCharge", "deviceId", 301, "chargePort", 2, "chargeType", 1));
        call("chargeOrder/endCharge", "orderNum", orderNum);
        openOrders();
        String before = balance();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(2);
        openPopup(rowWith(orderNum));
        assertEquals(View.VISIBLE, popup().findViewById(R.id.account_select_bg_layout).getVisibility());
        // The own account is preselected; the group account must be chosen by hand.
        assertTrue(((RadioButton) popup().findViewById(R.id.current_account_pay_rb)).isChecked());
        popup().findViewById(R.id.group_account_pay_rb).performClick();
        popup().findViewById(R.id.payment_submit_btn).performClick();
        assertTrue(idleUntil(() -> rowText(rowWith(orderNum)).contains("已付金额")));
        // The unchanged balance shows the enterprise account paid instead of the own balance.
        assertEquals(before, balance());
    }

    // ---- helpers ----

    /** MainActivity on the orders tab, its first page loaded. */
    private void openOrders() {
        // A new MainActivity each call; setup runs it up to visible.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(2);
        // The fragment is added only after the tab switch is processed, so its tag is waited for.
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab2") != null));
        page = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        loaded();
    }

    private void loaded() {
        // State None means no refresh and no load-more is running; the 200 ms after it lets the
        // adapter's posted updates land.
        RefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        assertTrue(idleUntil(() -> refresh.getState() == RefreshState.None));
        idleFor(200);
    }

    private int rowWith(String text) {
        // Scans adapter positions in order, scrolling each into view, and returns the first row
        // that contains the text.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            if (rowText(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The order detail as the live view and the order list open it. */
    private static ChargeOrderActivity detail(String orderNum, String deviceId) {
        // The device id goes in as a String extra, as in the other detail launches.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeOrderActivity.class)
                .putExtra("orderNum", orderNum).putExtra("deviceId", deviceId);
        return Robolectric.buildActivity(ChargeOrderActivity.class, intent).setup().get();
    }

    /** Ends and pays an order the test made, so that the account can charge again. */
    private static void settle(String orderNum) {
        // Ends the order, then pays it with an empty coupon id and without the group account.
        call("chargeOrder/endCharge", "orderNum", orderNum);
        call("apporder/updatemoeny", "orderNum", orderNum, "couponId", "", "isUseGroupAccount", 0);
    }

    private RecyclerView list() {
        return page.findViewById(R.id.list_lv);
    }

    private View row(int position) {
        // scrollToPosition followed by idleFor(0) lays the row out; without it
        // findViewHolderForAdapterPosition returns null for an off-screen row.
        list().scrollToPosition(position);
        idleFor(0);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        return ShellTest.texts(row(position));
    }

    /** Drags the list by dy pixels (negative: up, to load more). */
    private void drag(int dy) {
        View refresh = page.findViewById(R.id.refresh_layout);
        // Trace for dy -600: down at y 700, a move to 550, a move to 100, up at 100, 10 ms apart;
        // positive dy pulls down for a refresh.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 700 + dy / 4, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700 + dy, 0));
    }

    /** xUtils drops a click that follows another one within 300 ms. */
    private static void click(View view) {
        // Waits 350 ms, past the 300 ms window, before tapping.
        idleFor(350);
        view.performClick();
    }

    private void pickDate(int label, int days) {
        click(page.findViewById(label));
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, so a negative day count can land in an earlier
        // month.
        day.add(Calendar.DAY_OF_MONTH, days);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are gathered depth-first and taken by index as year, month and day.
        collect(picker, NumberPicker.class, wheels);
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        // Calendar months start at 0, while the dialog's month wheel is set one higher.
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        find(picker, "确定").performClick();
    }

    private void openPopup(int position) {
        row(position).findViewById(R.id.right_button).performClick();
        assertTrue(idleUntil(() -> popup() != null));
        idleFor(500);
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup exists or the latest one is dismissed, so waits on popup() != null
        // see only a shown popup.
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** Opens the coupon list of the popup and reads its rows. */
    private static List<String> coupons() {
        // Opens the coupon list; idleFor(0) lets its rows be added before they are read.
        popup().findViewById(R.id.coupon_click).performClick();
        idleFor(0);
        ViewGroup list = popup().findViewById(R.id.coupon_list_in_payment);
        List<String> rows = new ArrayList<>();
        // Each child of the list is one coupon row, read by its name view, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.coupon_full_name));
        }
        return rows;
    }

    private static void chooseCoupon(String name) {
        popup().findViewById(R.id.coupon_click).performClick();
        idleFor(0);
        ((View) find(popup().findViewById(R.id.coupon_list_in_payment), name).getParent()).findViewById(R.id.coupon_check).performClick();
        popup().findViewById(R.id.back_to_info).performClick();
    }

    private static void confirm() {
        // The cast fails if the latest dialog is not an AlertDialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The balance the Mine tab shows. */
    private String balance() {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("tab3");
        if (shown != null) {
            ((TextView) shown.getView().findViewById(R.id.personal_money_text)).setText("");
        }
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(3);
        assertTrue(idleUntil(() -> {
            Fragment mine = main.getSupportFragmentManager().findFragmentByTag("tab3");
            // A decimal point marks a loaded amount.
            return mine != null && text(mine.getView(), R.id.personal_money_text).contains("."); // "#0.00", not the layout's "0"
        }));
        return text(main.getSupportFragmentManager().findFragmentByTag("tab3").getView(), R.id.personal_money_text);
    }

    private static String money(double value) {
        // Two decimals, so amounts are compared as the screens show them.
        return String.format("%.2f", value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView view : all) {
            // contentEquals compares the whole text; the first match in depth-first order wins.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <V> void collect(View view, Class<V> type, List<V> into) {
        // Pre-order depth-first walk, so a parent is added before its children.
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** Calls an endpoint through the app's HttpUtil, as the app's own screens do. */
    private static ResultBean call(String path, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-slot array lets the listener hand back its reply from inside the anonymous class.
        ResultBean[] reply = new ResultBean[1];
        HttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(path, params, new MyHttpListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onRes(ResultBean resultBean) {
                reply[0] = resultBean;
            }
        });
        assertTrue(idleUntil(() -> reply[0] != null));
        // A failed call ends the test with the server's message.
        assertTrue(reply[0].msg, reply[0].success);
        return reply[0];
    }

    private static String orderNum(ResultBean reply) {
        // data is written back to JSON and parsed again to read orderNum, whatever type data
        // holds; a missing key gives null.
        return JSON.parseObject(JSON.toJSONString(reply.data)).getString("orderNum");
    }

    @Test // a row of a coupon that cannot be used, recycled from a chosen coupon's, is blank, unticked and chooses nothing
    public void invalidCouponRowKeepsNothingOfTheRowBefore() {
        MyCouponList adapter = new MyCouponList(RuntimeEnvironment.getApplication());
        MyCoupon invalid = new MyCoupon("满100减20元", false);
        invalid.isValid = false;
        // Row 0 is the no-coupon entry, row 1 a coupon that cannot be used.
        adapter.mList = Arrays.asList(new MyCoupon("不使用优惠券", false), invalid);
        List<Integer> chosen = new ArrayList<>();
        adapter.listener = chosen::add;
        // Row 0 is built fresh and ticked, which reports position 0 to the listener.
        View row = adapter.getView(0, null, null);
        RadioButton check = row.findViewById(R.id.coupon_check);
        check.performClick();
        // The same view is rebound to the invalid coupon, as a ListView recycles it.
        adapter.getView(1, row, null);
        assertEquals("", text(row, R.id.coupon_full_name));
        assertFalse(check.isChecked());
        check.performClick();
        // The second tap on the recycled row adds nothing, so only the first choice is recorded.
        assertEquals(List.of(0), chosen);
    }
}
