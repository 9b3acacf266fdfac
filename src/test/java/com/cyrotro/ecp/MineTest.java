/*
 * Robolectric tests of the Mine tab and every screen reached from it, checking each screen against
 * what the backend returns to a direct HTTP request. A typical test logs in, builds MainActivity
 * on the Mine tab through mine(), and taps an entry. next() then turns the intent that screen
 * started into a live activity, and its views are compared with api() results. The tests share the
 * static main controller, the static Constants.pageSize (restored after each test), the
 * MyApplication singleton and the token stored in the database. Taps go through click(), which
 * waits out both click debouncers so that no tap is dropped as a repeat.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.fuctions.charge.ChargeStationDetailActivity;
import com.cyrotro.ecp.fuctions.common.adapter.SearchCenterAdapter;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.personal_center.BindVehicleActivity;
import com.cyrotro.ecp.fuctions.personal_center.CollectionActivity;
import com.cyrotro.ecp.fuctions.personal_center.ModifyPwdActivity;
import com.cyrotro.ecp.fuctions.personal_center.MyCarActivity;
import com.cyrotro.ecp.fuctions.personal_center.MyCouponActivity;
import com.cyrotro.ecp.fuctions.personal_center.RealNameAuthActivity;
import com.cyrotro.ecp.fuctions.personal_center.RechargeRefundActivity;
import com.cyrotro.ecp.fuctions.personal_center.SettingCenterActivity;
import com.cyrotro.ecp.fuctions.personal_center.TxRecordsActivity;
import com.cyrotro.ecp.fuctions.personal_center.about.AboutActivity;
import com.cyrotro.ecp.fuctions.personal_center.about.FeatureActivity;
import com.cyrotro.ecp.fuctions.personal_center.about.PrivacyPolicyActivity;
import com.cyrotro.ecp.fuctions.personal_center.about.UsualProblemActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.fuctions.personal_center.model.SettingBean;
import com.cyrotro.ecp.fuctions.personal_center.model.TxRecords;
import com.cyrotro.ecp.fuctions.personal_center.msgcenter.MsgCenterActivity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.hjm.bottomtabbar.BottomTabBar;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

/** The Mine tab: profile, badge, transactions, cars, favourites, balance, coupons, settings, password, about, messages (jobs 6.0-6.11, 6.29-6.32). */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestBase {

    /** xUtils drops an @Event click within 300 ms (wall clock) of the one before, e.g. the last click of the previous test. */
    @Before
    public void afterTheLastClick() throws InterruptedException {
        // Thread.sleep is used rather than looper idling because only real elapsed time moves a
        // wall clock past the window; 350 ms leaves a 50 ms margin over 300.
        Thread.sleep(350);
    }

    @After
    public void defaultPageSize() {
        // pageSize is static, and the paging tests set it to 1; restoring 10 keeps later tests'
        // list sizes in line with their pageSize=10 api queries.
        Constants.pageSize = 10;
    }

    @Test
    public void profileShowsBalanceCouponsAndTheMenusOfTheUserType() { // 6.0
        // Two accounts are checked in turn: the one ending in 1 must show the sub-account and
        // company-certify rows, and the other must show the company and xian_e_bg rows instead.
        for (String phone : new String[]{"13800000001", "13800000003"}) {
            login(phone);
            View mine = mine();
            JSONObject me = api("customerBaseInfo/getCusInfo").getJSONObject("data");
            // Only the name is polled with idleUntil; the balance and coupon checks below run once
            // the name has appeared, relying on the same profile load having filled them.
            assertTrue(idleUntil(() -> text(mine, R.id.personal_top_user_name).equals(me.getString("customName"))));
            // The balance is rendered with two decimals and a dot separator, e.g. 12.5 becomes
            // "12.50"; Locale.US keeps the dot on any default locale.
            assertEquals(String.format(Locale.US, "%.2f", me.getDoubleValue("acountBalance")), text(mine, R.id.personal_money_text));
            assertEquals(me.getString("couponNum"), text(mine, R.id.personal_coupon_text));
            boolean main = phone.endsWith("1");
            assertEquals(main, shown(mine, R.id.personal_my_sub_account_layout));
            assertEquals(main, shown(mine, R.id.company_certify_layout));
            assertEquals(!main, shown(mine, R.id.personal_my_company_layout));
            assertEquals(!main, shown(mine, R.id.xian_e_bg_layout));
        }
        token("expired"); // the profile fails to load
        // mine() rebuilds and replaces the static controller, so the intent checked next is the
        // one this new MainActivity started, even though its profile did not load.
        click(mine(), R.id.gotoRealNameAuth);
        assertEquals(RealNameAuthActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageCenterListsTheMessagesAndClearsTheBadge() { // 6.0b, 6.32
        // A fresh account is used so that its message list holds exactly one message and its
        // unread count starts above zero.
        login(newAccount());
        View mine = mine();
        assertTrue(idleUntil(() -> MyApplication.getInstance().msgCount > 0));
        assertTrue(spot());
        click(mine, R.id.gotoMsgCenter);
        MsgCenterActivity center = next(main.get(), MsgCenterActivity.class);
        ListView list = center.findViewById(R.id.msg_lv);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        assertTrue(text(row(list, 0), R.id.msg_title).startsWith("欢迎使用新能源充电服务"));
        center.finish();
        // Pausing and resuming the main screen after leaving the message center makes it re-read
        // the unread count, which must now be zero on both the backend and the red spot.
        main.pause().resume();
        idleFor(1000);
        assertEquals(0, api("messegeTipsReceive/getNotReadNumber").getIntValue("data"));
        assertEquals(0, MyApplication.getInstance().msgCount);
        assertFalse(spot());
    }

    @Test
    public void transactionRecordsAreListed() { // 6.1
        login("13800000002");
        click(mine(), R.id.gotoTxRecord);
        TxRecordsActivity records = next(main.get(), TxRecordsActivity.class);
        ListView list = records.findViewById(R.id.tx_records_list);
        // This query uses page size 10, the value @After restores, so its length equals what the
        // screen's first load should show.
        int expected = api("customerUserInfo/getTransDetail?pageNum=1&pageSize=10").getJSONArray("data").size();
        assertTrue(expected > 0);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == expected));
        // Each title must be one of four transaction kinds, followed by a non-empty detail in
        // brackets.
        assertTrue(text(row(list, 0), R.id.title_tv).matches("(余额充值|余额退款|充电付费|停车付费)\\(.+\\)"));

        // This activity is built directly, after pageSize is set to 1, so it reads the new value
        // at creation: one row first, then one more after the refresh layout loads a further page.
        Constants.pageSize = 1;
        TxRecordsActivity paged = Robolectric.buildActivity(TxRecordsActivity.class).setup().get();
        ListView rows = paged.findViewById(R.id.tx_records_list);
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
        failedThenLoaded(paged.findViewById(R.id.refresh_layout));
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        // The appended row must be the single record of backend page 2, compared by orderTime.
        assertEquals(api("customerUserInfo/getTransDetail?pageNum=2&pageSize=1").getJSONArray("data").getJSONObject(0).getString("orderTime"),
                ((TxRecords) rows.getAdapter().getItem(1)).orderTime);
    }

    @Test
    public void carIsBoundWithThePlateKeyboardMadeDefaultAndDeleted() { // 6.2, 6.3, 6.4, 6.5
        login("13800000001");
        click(mine(), R.id.gotoCarView);
        // The car list is kept as a controller because pause().resume() is used later to make it
        // reload.
        ActivityController<MyCarActivity> cars = Robolectric.buildActivity(MyCarActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ListView list = cars.get().findViewById(R.id.car_lists_view);
        // The account starts with one car; the bound car becomes the second row.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        popupMenu(cars.get(), R.id.menu1);
        BindVehicleActivity bind = next(cars.get(), BindVehicleActivity.class);
        EditText plate = bind.findViewById(R.id.text_license_plate);
        // An ACTION_DOWN touch on the plate field opens the plate keyboard; its keys are then
        // found by their text anywhere under the content view.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View keyboard = bind.findViewById(android.R.id.content);
        // The keys are typed in order, and find() matches only a visible TextView whose text is
        // exactly the key.
        for (String key : new String[]{"皖", "A", "5", "N", "6", "P", "7"}) {
            find(keyboard, key).performClick();
        }
        assertEquals("皖A5N6P7", plate.getText().toString());
        ((EditText) bind.findViewById(R.id.text_vehicle_brand)).setText("比亚迪");
        ((EditText) bind.findViewById(R.id.text_vehicle_model)).setText("秦PLUS");
        idleFor(300);
        // Vehicle type and power type are each set by confirming the first entry of their picker.
        pick(bind, R.id.text_vehicle_type_title);
        pick(bind, R.id.text_power_type_title);
        click(bind.findViewById(R.id.button_submit));
        assertTrue(idleUntil(bind::isFinishing));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // After the bind screen finishes, resuming the list reloads it with the new car.
        cars.pause().resume();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        // Making row 1 the default must move the default marker from row 0 to row 1.
        row(list, 1).findViewById(R.id.is_to_default_vehicle).performClick();
        assertTrue(idleUntil(() -> "已设为默认车辆".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> shown(row(list, 1), R.id.is_default_vehicle)));
        assertFalse(shown(row(list, 0), R.id.is_default_vehicle));

        popupMenu(cars.get(), R.id.menu2);
        // Checking all and then tapping row 0's box leaves only row 1 selected; the assertions
        // below expect the original car, 皖E88888, to be what remains.
        click(cars.get().findViewById(R.id.checkbox_all));
        row(list, 0).findViewById(R.id.check_btn).performClick();
        click(cars.get().findViewById(R.id.delete_layout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("皖E88888", text(row(list, 0), R.id.license_plate_tv));
        assertEquals(1, api("carbing/getcar").getJSONArray("data").size());

        // The remaining car is deleted through the backend rather than the screen; the body is a
        // JSON array holding its one carId.
        call("POST", "carbing/deleteCar", "[" + api("carbing/getcar").getJSONArray("data").getJSONObject(0).getString("carId") + "]",
                "Bearer " + MyUtil.getTokenBeanInDb().access_token);
        cars.pause().resume();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    public void plateRuleOfBinding() { // 6.5
        login("13800000001");
        BindVehicleActivity bind = Robolectric.buildActivity(BindVehicleActivity.class).setup().get();
        EditText plate = bind.findViewById(R.id.text_license_plate);
        String[][] cases = {{"", "车牌号不能为空"}, {"皖A1234", "请输入正确的车牌号"}, {"皖AI2345", "请输入正确的车牌号"},
                {"皖a12345", "车辆品牌不能为空"}, {"皖AD12345", "车辆品牌不能为空"}};
        for (String[] c : cases) {
            plate.setText(c[0]);
            // The toast is reset before each tap so that every case reads its own toast and not
            // the previous one; the plate is the assertion message.
            ShadowToast.reset();
            click(bind.findViewById(R.id.button_submit));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void favouriteStationOpensItsDetail() { // 6.6
        login("13800000002");
        click(mine(), R.id.gotoMyCollect);
        CollectionActivity favourites = next(main.get(), CollectionActivity.class);
        ListView list = favourites.findViewById(R.id.collection_layout);
        // The backend list is fetched again on each poll inside the lambda, so the comparison uses
        // its current length.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == api("favorites/list").getJSONArray("data").size()));
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(idleUntil(() -> shadowOf(favourites).peekNextStartedActivity() != null));
        Intent detail = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ChargeStationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("siteInfo"));
        // a parking station's row shows its spaces; recycled for a charging station, it shows none
        SearchCenterAdapter rows = (SearchCenterAdapter) list.getAdapter();
        // The adapter's data is changed in place. Row 0, now a parking station with 12 spaces,
        // shows "12"; reusing that view for row 1 must clear the field, which proves the adapter
        // resets it on recycled views.
        rows.siteList.get(0).stationType = 2;
        rows.siteList.get(0).num = 12;
        View recycled = rows.getView(0, null, list);
        assertEquals("12", text(recycled, R.id.park_space));
        assertEquals("", text(rows.getView(1, recycled, list), R.id.park_space));
    }

    @Test
    public void rechargeEndsUnpaidWithWeChatOrAlipay() { // 6.7
        login("13800000002");
        double before = balance();
        // Both permissions are granted in advance so that recharging goes straight on to payment,
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mine(), R.id.gotoRechargeRefund);
        RechargeRefundActivity recharge = next(main.get(), RechargeRefundActivity.class);
        // The second quick-amount button fills in 100.00.
        row(recharge.findViewById(R.id.fast_charge_grid_view), 1).findViewById(R.id.btn_layout).performClick();
        assertEquals("100.00", text(win(recharge), R.id.recharge_sum_edit));
        click(recharge.findViewById(R.id.recharge_now_btn));
        // The default payment way must end at the alert that the device lacks WeChat; the second
        // way, chosen next, ends in a payment-failed alert, and the balance must not change.
        assertTrue(idleUntil(() -> "您的设备没有安装微信".equals(alertText())));
        ListView ways = recharge.findViewById(R.id.recharge_way_choose_view);
        row(ways, 1).findViewById(R.id.choose_pay_way).performClick();
        click(recharge.findViewById(R.id.recharge_now_btn));
        assertTrue(idleUntil(() -> alertText().startsWith("支付失败")));
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void amountChecksOfRechargeAndRefund() { // 6.7, 6.8
        login("13800000002");
        // Each case is screen, input and expected toast. A leading zero ("05"), three decimals
        // ("1.234") and a missing integer part (".5") are malformed. Zero amounts are invalid, and
        // 99999 exceeds the balance.
        String[][] cases = {{"recharge", "", "请输入充值的金额"}, {"recharge", "05", "请输入正确的金额"}, {"recharge", "1.234", "请输入正确的金额"},
                {"recharge", "0.00", "请输入有效的金额"}, {"refund", "", "请输入退款的金额"}, {"refund", ".5", "请输入正确的金额"},
                {"refund", "0", "请输入有效的金额"}, {"refund", "99999", "退款金额不能大于账户余额"}};
        // As used below, type 1 opens the screen in recharge mode and type 2 in refund mode; each
        // is opened once and reused for all its cases.
        RechargeRefundActivity[] screens = {open(1), open(2)};
        for (String[] c : cases) {
            RechargeRefundActivity screen = screens[c[0].equals("recharge") ? 0 : 1];
            int edit = c[0].equals("recharge") ? R.id.recharge_sum_edit : R.id.refund_sum_edit;
            ((EditText) screen.findViewById(edit)).setText(c[1]);
            ShadowToast.reset();
            click(screen.findViewById(c[0].equals("recharge") ? R.id.recharge_now_btn : R.id.refund_now_btn));
            // The input is the assertion message, so an empty-input failure shows an empty
            // message.
            assertTrue(c[1], idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    @Test
    public void refundIsRequestedAndCancelled() { // 6.8, 6.9
        login("13800000003");
        double before = balance();
        click(mine(), R.id.toRefund);
        RechargeRefundActivity refund = next(main.get(), RechargeRefundActivity.class);
        EditText sum = refund.findViewById(R.id.refund_sum_edit);
        // The refund hint shows the current balance with two decimals, e.g. a balance of 30 shows
        // 余额30.00元.
        assertTrue(idleUntil(() -> sum.getHint().toString().equals(String.format(Locale.US, "余额%.2f元", before))));
        // This tap fills in the whole balance, so once the request is accepted the backend balance
        // reads 0 until the refund is cancelled.
        click(refund.findViewById(R.id.setall_text));
        click(refund.findViewById(R.id.refund_now_btn));
        assertTrue(idleUntil(refund::isFinishing));
        assertEquals("提交成功，请等待审核！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance(), 0.001);

        // Reopening the refund screen must show the pending-refund label, and cancelling through
        // the confirmation alert must restore the full balance.
        RechargeRefundActivity again = open(2);
        TextView button = again.findViewById(R.id.refund_now_btn);
        assertTrue(idleUntil(() -> button.getText().toString().equals("退款中，点击取消退款")));
        button.performClick();
        assertEquals("是否确定取消退款？", alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> button.getText().toString().equals("退款")));
        assertEquals("取消退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void serviceNumberIsCalled() { // 6.10
        login("13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RechargeRefundActivity screen = open(1);
        click(screen.findViewById(R.id.call_phone_text_view));
        // The number is tapped inside the latest dialog; with CALL_PHONE granted, the screen must
        // start a direct call with a tel: URI.
        find(win(ShadowDialog.getLatestDialog()), "400-000-0000").performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void couponsAreListedWithTheirState() { // 6.11
        login("13800000002");
        click(mine(), R.id.gotoMyCoupon);
        MyCouponActivity coupons = next(main.get(), MyCouponActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_list_view);
        int expected = api("couponTrack/list?pageNum=1&pageSize=10").getJSONArray("data").size();
        assertTrue(expected > 0);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == expected));
        assertTrue(text(row(list, 0), R.id.use_status_tv).matches("未使用|已使用|已过期|已废弃"));

        Constants.pageSize = 1;
        // Pages 2 and 3 are read before any deletion, which would shift later pages; they are the
        // expected appended row and the survivor.
        String second = api("couponTrack/list?pageNum=2&pageSize=1").getJSONArray("data").getJSONObject(0).getString("id");
        String third = api("couponTrack/list?pageNum=3&pageSize=1").getJSONArray("data").getJSONObject(0).getString("id");
        MyCouponActivity paged = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ListView rows = paged.findViewById(R.id.coupon_list_view);
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
        failedThenLoaded(paged.findViewById(R.id.refresh_layout));
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
        assertEquals(second, ((MyCoupon) rows.getAdapter().getItem(1)).id);
        // Selecting all selects the two loaded coupons. Once they are deleted, the list must show
        // only the coupon that was third.
        click(paged.findViewById(R.id.checkbox_all)); // the delete bar: select all, delete
        click(paged.findViewById(R.id.delete_layout));
        shownAlert("您即将删除选择的优惠券，是否继续？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1 && third.equals(((MyCoupon) rows.getAdapter().getItem(0)).id)));
    }

    @Test
    public void settingsSwitchesCacheAndLogout() throws Exception { // 6.29
        login("13800000002");
        // 4096 bytes are written to the cache, which the screen must report as 4096 / 1024 =
        // "4.00K".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        MyUtil.updateSettingBeanInDb(new SettingBean(true, false)); // push turned off on an earlier start
        Constants.switchBtnNet = Constants.switchBtnMsg = true; // a new start's defaults
        click(mine(), R.id.gotoSettingCenter);
        SettingCenterActivity settings = next(main.get(), SettingCenterActivity.class);
        assertEquals("4.00K", text(win(settings), R.id.cache_tv));
        SwitchButton network = settings.findViewById(R.id.switch_button_network);
        SwitchButton push = settings.findViewById(R.id.switch_button_msg);
        // Each switch is flipped from whatever state it showed. The saved settings are compared
        // with the switches' final states, so the test does not depend on which start state the
        // screen chose.
        network.toggle();
        push.toggle();
        // Advancing the main looper by a second lets the setting writes run before the stored bean
        // is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SettingBean saved = MyUtil.getSettingBeanInDb();
        assertEquals(network.isChecked(), saved.isShowImgUse2G3G4G);
        assertEquals(push.isChecked(), saved.isApplyMsgNotify);
        click(settings.findViewById(R.id.cache_clear_layout));
        // Clearing must report "0K" and actually delete the file written above.
        assertEquals("0K", text(win(settings), R.id.cache_tv));
        assertFalse(cached.exists());
        // This entry logs out: the login flag clears, the stored token is removed and the screen
        // finishes.
        click(settings.findViewById(R.id.delete_layout));
        assertFalse(MyApplication.getInstance().isLogin);
        assertNull(MyUtil.getTokenBeanInDb());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordIsChangedAndTheNewOneLogsIn() { // 6.30
        // A fresh account is used so that its password is known (123456) and changing it affects
        // no shared test account.
        String phone = newAccount();
        login(phone);
        click(mine(), R.id.gotoSettingCenter);
        SettingCenterActivity settings = next(main.get(), SettingCenterActivity.class);
        click(settings.findViewById(R.id.modify_pwd_layout));
        ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
        ((EditText) modify.findViewById(R.id.password_old)).setText("123456");
        ((EditText) modify.findViewById(R.id.password_et)).setText("654321");
        ((EditText) modify.findViewById(R.id.password_et_r)).setText("654321");
        click(modify.findViewById(R.id.issue_layout));
        // A successful change must finish the screen, log out and open the login screen, where
        // only the new password is then entered.
        assertTrue(idleUntil(modify::isFinishing));
        assertFalse(MyApplication.getInstance().isLogin);
        LoginActivity login = next(modify, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("654321");
        click(login.findViewById(R.id.login_btn));
        assertTrue(idleUntil(() -> MyApplication.getInstance().isLogin));
    }

    @Test
    public void aboutFeaturesManualAndPrivacyPages() { // 6.31
        // Each page is created and destroyed before its text arrives, and the idle below lets the
        // late responses come back to destroyed screens; the test goes on only if that throws
        // nothing.
        Robolectric.buildActivity(FeatureActivity.class).create().destroy(); // left before the text came
        Robolectric.buildActivity(PrivacyPolicyActivity.class).create().destroy();
        idleFor(1000);
        click(mine(), R.id.gotoAboutFragmentNOT);
        AboutActivity about = next(main.get(), AboutActivity.class);
        // The version text is fixed in the form name(code), and the features query below uses the
        // same name.
        assertEquals("3.4.6(346)", text(win(about), R.id.version_text));
        click(about.findViewById(R.id.feature_layout));
        WebView features = next(about, FeatureActivity.class).findViewById(R.id.webview);
        assertTrue(idleUntil(() -> shadowOf(features).getLastLoadDataWithBaseURL() != null));
        // The page loaded into the WebView must contain the version features the backend returns
        // for 3.4.6.
        assertTrue(shadowOf(features).getLastLoadDataWithBaseURL().data.contains(
                api("about/getVersionFeatures?appVersion=3.4.6").getJSONObject("data").getString("versionFeatures")));
        click(about.findViewById(R.id.privacy_layout));
        WebView privacy = next(about, PrivacyPolicyActivity.class).findViewById(R.id.webview);
        assertTrue(idleUntil(() -> shadowOf(privacy).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(privacy).getLastLoadDataWithBaseURL().data.contains(api("about/getPrivacyProtocol").getString("data")));
        click(about.findViewById(R.id.usual_problem_layout));
        WebView manual = next(about, UsualProblemActivity.class).findViewById(R.id.webview);
        // The manual screen loads a static page from the test server by URL rather than loading
        // data.
        assertEquals(server.baseUrl() + "/user_manual/h5.html", shadowOf(manual).getLastLoadedUrl());
    }

    // ---- helpers ----

    private static ActivityController<MainActivity> main;

    /** The main screen started on the Mine tab: the tab's view. */
    private static View mine() {
        // Each call builds a new MainActivity and replaces the static controller, so next() and
        // spot() always work on the latest one.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag extra in a new intent switches the running screen to the Mine tab, whose
        // fragment is tagged "tab3".
        main.newIntent(new Intent().putExtra("flag", 3));
        idleFor(300);
        return main.get().getSupportFragmentManager().findFragmentByTag("tab3").getView();
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** A tap that neither xUtils (300 ms, wall clock) nor AntiShakeUtils (1 s, uptime clock) takes for a repeat. */
    private static void click(View v) {
        // The looper's idleFor advances the uptime clock by 1.1 s, past the 1 s window; the 350 ms
        // before it is for the 300 ms wall-clock window.
        idleFor(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    private static RechargeRefundActivity open(int type) {
        // The type extra selects the screen's mode; idling afterwards lets its first load run
        // before the caller reads views.
        RechargeRefundActivity screen = Robolectric.buildActivity(RechargeRefundActivity.class, new Intent().putExtra("type", type)).setup().get();
        idleFor(300);
        return screen;
    }

    /** The activity that `from` started, created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, with the same intent the
        // app sent, so its extras reach it.
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(400);
        return started;
    }

    /** Opens MyCarActivity's popup menu and taps one of its entries. */
    private static void popupMenu(MyCarActivity cars, int entry) {
        click(cars.findViewById(R.id.btn_more));
        // The menu entries live in the latest popup window's content view, not in the activity's
        // own views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Opens a dictionary picker and confirms its first entry. */
    private static void pick(Activity screen, int id) {
        click(screen.findViewById(id));
        // The picker is confirmed by finding its button by text, and the field must then be
        // non-empty.
        find(win(ShadowDialog.getLatestDialog()), "确定").performClick();
        assertFalse(text(win(screen), id).isEmpty());
    }

    private static View row(AbsListView list, int position) {
        // A list has no child views until it is measured and laid out. It gets 1080 px of width
        // exactly and up to 1920 px of height, so a row below that height returns null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Children are indexed from the first visible position, so the position is offset by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The red spot on the Mine tab. */
    private static boolean spot() {
        BottomTabBar tabs = main.get().findViewById(R.id.mb);
        // The Mine tab is the fourth tab, and its second child view is the red spot.
        return ((ViewGroup) tabs.getTabBar().getChildAt(3)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private static View win(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static View win(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string stands for no alert, so polls that call equals or startsWith on the
        // result do not throw before an alert exists.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** The view showing exactly this text. */
    private static View find(View root, String text) {
        // Only a shown TextView matches, so hidden views carrying the same text are skipped.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched last to first, so the topmost match wins, such as a dialog
            // button drawn over content; no match anywhere gives null.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static double balance() {
        // The balance is read fresh from the backend on each call, not from the screen.
        return api("customerBaseInfo/getCusInfo").getJSONObject("data").getDoubleValue("acountBalance");
    }

    /** What the backend answers the logged-in user (read beside the app, to compare with its screens). */
    private static JSONObject api(String path) {
        TokenBean token = MyUtil.getTokenBeanInDb();
        // With no stored token, the request is sent without an Authorization header.
        return call("GET", path, null, token == null ? null : "Bearer " + token.access_token);
    }

    /** A new account made through the backend (SMS code and registration), password 123456. */
    private static String newAccount() {
        // The phone is 139 followed by eight digits of the microsecond count, e.g. nanoTime
        // 123456789012345 gives 123456789012 µs, mod 10^8 = 56789012, so 13956789012; %08d
        // zero-pads smaller remainders.
        String phone = String.format(Locale.US, "139%08d", (System.nanoTime() / 1000) % 100_000_000);
        call("POST", "code/sms", "{\"mobile\":\"" + phone + "\",\"smsType\":\"13_000001\"}", null);
        JSONObject done = call("POST", "customerUserInfo/regist", "{\"username\":\"" + phone + "\",\"password\":\"123456\",\"smsCode\":\""
                + server.lastSmsCode(phone) + "\"}", null);
        // The full response is the failure message, so a rejected registration shows the backend's
        // reason.
        assertTrue(done.toJSONString(), done.getBooleanValue("success"));
        return phone;
    }

    private static JSONObject call(String method, String path, String body, String token) {
        try {
            // The path is appended to the base URL and nepwap/, with no separator added.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "nepwap/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                // Output must be enabled before the stream is written, and the body is sent as
                // UTF-8 JSON.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP error status, which the catch below turns into a
            // test failure carrying the cause.
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so callers need no throws clause and a
            // failed request fails the test.
            throw new AssertionError(e);
        }
    }
}
