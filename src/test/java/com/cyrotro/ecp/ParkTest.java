package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.fuctions.order.ParkOrderDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.BindVehicleActivity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.hjm.bottomtabbar.BottomTabBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The parking tab (jobs 4.1-4.5) against the seed's lots: MAS001 (rule type 2: 15 min free, 3 元 the first hour,
 * 2 元 each started hour after), MAS002 (type 1: 30 min free, 5 元, 3 元/h), CD001 (type 1: 20 min free, 6 元, 4 元/h).
 * Each test pays or looks up its own plate, so the order of the tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkTest extends AppTestBase {

    private MainActivity main;
    private View pop;

    /** Logs in, opens the parking tab and taps the lot: the popup shows and reloads the user's cars. */
    private void openLot(String phone, String parkNum) {
        login(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(1);
        idleFor(0);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab1");
        ListView lots = tab.getView().findViewById(R.id.park_lv);
        assertTrue(idleUntil(() -> lots.getAdapter().getCount() >= 3));
        int i = 0;
        while (!parkNum.equals(((Map<?, ?>) lots.getAdapter().getItem(i)).get("parkNum"))) {
            i++;
        }
        lots.performItemClick(lots.getAdapter().getView(i, null, lots), i, i);
        pop = tab.getView().findViewById(R.id.park_pop_view);
        assertEquals(View.VISIBLE, pop.getVisibility());
        idleFor(300);
    }

    private String text(int id) {
        return ((TextView) pop.findViewById(id)).getText().toString();
    }

    /** The plate as the 8 cells of the grid show it (the EditText's own text is transparent). */
    private String cells() {
        RecyclerView grid = pop.findViewById(R.id.tv_lv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv)).getText());
        }
        return sb.toString();
    }

    private void type(String plate) {
        ((EditText) pop.findViewById(R.id.et)).setText(plate);
        idleFor(0);
    }

    private void pickFromList(String plate) {
        RecyclerView cars = pop.findViewById(R.id.list_lv);
        assertTrue(idleUntil(() -> cars.getAdapter().getItemCount() > 0));
        pop.findViewById(R.id.plate_tv).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int i = 0;
        while (!plate.equals(list.getItems()[i].toString())) {
            i++;
        }
        list.clickOnItem(i);
    }

    private void awaitFee(String fee) {
        assertTrue(idleUntil(() -> !text(R.id.tip_tv).isEmpty()));
        assertEquals("停车费用 " + fee + " 元", text(R.id.tip_tv));
    }

    /** The popup's 详情 button opens the order's detail; returns the order number it carries. */
    private String openDetailNum() {
        pop.findViewById(R.id.question_iv).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra("orderNum");
    }

    private static ParkOrderDetailActivity detail(String orderNum) {
        ParkOrderDetailActivity d = Robolectric.buildActivity(ParkOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParkOrderDetailActivity.class).putExtra("orderNum", orderNum))
                .setup().get();
        assertTrue(idleUntil(() -> ((RecyclerView) d.findViewById(R.id.park_info_lv)).getChildCount() > 0));
        return d;
    }

    /** "title value unit" of every row of a detail list. */
    private static String rows(View list) {
        ViewGroup g = (ViewGroup) list;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View row = g.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.title_tv)).getText())
                    .append(((TextView) row.findViewById(R.id.value_tv)).getText())
                    .append(((TextView) row.findViewById(R.id.unit_tv)).getText()).append('\n');
        }
        return sb.toString();
    }

    private static double balance() {
        double[] b = {-1};
        Map<String, Object> none = new HashMap<>();
        HttpUtil.getInstance(RuntimeEnvironment.getApplication()).get("/customerBaseInfo/getCusInfo", none,
                new MyHttpListener(RuntimeEnvironment.getApplication(), false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        b[0] = ((JSONObject) JSON.toJSON(resultBean.data)).getDoubleValue("acountBalance");
                    }
                });
        assertTrue(idleUntil(() -> b[0] >= 0));
        return b[0];
    }

    // 4.1 + 4.2: the plate picked from the list fills the cells and looks up its fee (400 min in MAS002: 5 + 6 × 3)
    @Test
    public void job41_pickedPlateShowsInCellsWithItsFee() {
        openLot("13800000002", "MAS002");
        pickFromList("皖E6Q789");
        assertEquals("皖E6Q789", text(R.id.plate_tv));
        awaitFee("23.0");
        assertEquals("皖E6Q789", cells());
    }

    // 4.1: no cars → 暂无车辆 → BindVehicleActivity
    @Test
    public void job41_noCarsLeadsToBindingOne() {
        openLot("13800000004", "MAS001");
        pop.findViewById(R.id.plate_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ShellTest.texts(ask.getWindow().getDecorView()).contains("暂无车辆"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(BindVehicleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // 4.2: a typed plate is shown upper-case and looked up (300 min in MAS001: 3 + 4 × 2)
    @Test
    public void job42_typedPlateIsLookedUp() {
        openLot("13800000002", "MAS001");
        type("皖a7c520");
        assertEquals("皖A7C520", cells());
        awaitFee("11.0");
    }

    // 4.3 plate checks: under 7 characters, and a plate with no order in the lot
    @Test
    public void job43_payWithoutAnOrderTellsWhy() {
        openLot("13800000002", "MAS001");
        type("皖E12");
        pop.findViewById(R.id.pay_button).performClick();
        assertEquals("请选择车辆进行支付", ShadowToast.getTextOfLatestToast());
        EditText et = pop.findViewById(R.id.et);
        et.setText("皖A7C520");
        et.setText("皖A7C52"); // shortened before the full plate's lookup answers: that answer is stale
        idleFor(1000);
        assertEquals("", text(R.id.tip_tv));
        type("皖E99999");
        assertTrue(idleUntil(() -> !text(R.id.error_info_tv).isEmpty()));
        assertEquals("", text(R.id.tip_tv));
        pop.findViewById(R.id.pay_button).performClick();
        assertEquals("未查询到车辆皖E99999的在场记录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pop.getVisibility());
    }

    // 4.3: 135 min in MAS001 → 7.0 元 paid from the balance; paid in the detail and in the orders tab
    @Test
    public void job43_payFromThePopupThenPaidEverywhere() {
        openLot("13800000002", "MAS001");
        pickFromList("皖E12345");
        awaitFee("7.0");
        String orderNum = openDetailNum();
        double before = balance();
        pop.findViewById(R.id.pay_button).performClick();
        assertTrue(idleUntil(() -> pop.getVisibility() == View.GONE));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 7.0, balance(), 0.001);

        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(2);
        idleFor(0);
        View orders = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        RefreshLayout refresh = orders.findViewById(R.id.refresh_layout);
        assertTrue(idleUntil(() -> refresh.getState() == RefreshState.None)); // the charge orders first
        ((ViewGroup) orders.findViewById(R.id.segment)).getChildAt(1).performClick();
        RecyclerView list = orders.findViewById(R.id.list_lv);
        View[] row = new View[1];
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title_tv); // null on the empty view while loading
                if (title != null && orderNum.equals(title.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        assertEquals("付款时间：", ((TextView) row[0].findViewById(R.id.title_3_tv)).getText().toString());
        assertEquals("7.00元", ((TextView) row[0].findViewById(R.id.content_2_tv)).getText().toString());
        row[0].performClick();
        assertEquals(orderNum, shadowOf(main).getNextStartedActivity().getStringExtra("orderNum"));

        ParkOrderDetailActivity d = detail(orderNum);
        assertTrue(rows(d.findViewById(R.id.order_info_lv)).contains("已付款金额：7.0元"));
        assertEquals(View.GONE, d.findViewById(R.id.pay_button).getVisibility());
        assertEquals(R.mipmap.image_paid, shadowOf(((ImageView) d.findViewById(R.id.status_iv)).getDrawable()).getCreatedFromResId());
    }

    // 4.4: an unpaid order's detail with the lot's type-2 fee rules (40 min in MAS001: 3.0 元)
    @Test
    public void job44_detailShowsOrderAndFeeRules() {
        openLot("13800000001", "MAS001");
        pickFromList("皖E88888");
        awaitFee("3.0");
        ParkOrderDetailActivity d = detail(openDetailNum());
        String order = rows(d.findViewById(R.id.order_info_lv));
        assertTrue(order, order.contains("车牌号码：皖E88888"));
        assertTrue(order, order.contains("停车场名称：雨山区政务中心停车场"));
        assertTrue(order, order.contains("待付款金额：3.0元"));
        assertEquals("减免类型：充电电量减免\n减免条件满：5度\n每度减免金额：0.5元\n固定减免时长：15分钟\n1小时内收费：3.0元\n超过1小时收费标准：2.0元/小时\n",
                rows(d.findViewById(R.id.park_info_lv)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.pay_button).getVisibility());
    }

    // 4.5: pay from the detail (60 min in CD001, type-1 rule: 6.0 元); the reloaded detail reads paid
    @Test
    public void job45_payFromTheDetail() {
        openLot("13800000002", "CD001");
        type("川A12345");
        awaitFee("6.0");
        ParkOrderDetailActivity d = detail(openDetailNum());
        assertFalse(rows(d.findViewById(R.id.park_info_lv)).contains("减免条件满"));
        d.findViewById(R.id.pay_button).performClick();
        assertTrue(idleUntil(() -> d.findViewById(R.id.pay_button).getVisibility() == View.GONE));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> rows(d.findViewById(R.id.order_info_lv)).contains("已付款金额：6.0元")));
    }
}
