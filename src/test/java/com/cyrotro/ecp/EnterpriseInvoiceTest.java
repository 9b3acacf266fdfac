/*
 * Drives the personal-center screens under Robolectric: adding, ringing, limiting and deleting a
 * sub-account; joining and leaving an enterprise; filtering orders to invoice by date, station and
 * tab; asking again for a page refused by an expired token; issuing an invoice with a saved title
 * and downloading it from history; and deleting a saved title. Each test logs in first, then walks
 * from screen to screen with the helpers statically imported from FeedbackVerificationTest,
 * building each started screen from its intent and waiting with idleUntil until server replies
 * reach the views. The tests depend on the accounts' server data, such as ten orders for one
 * account and one saved title for another.
 */
package com.cyrotro.ecp;

import static com.cyrotro.ecp.FeedbackVerificationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotro.ecp.fuctions.personal_center.MyModifyEnterpriseActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.BillInvoiceActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.InvoiceActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.InvoiceHistoryActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.InvoiceInfoAddActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.InvoiceModel;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountModel;
import com.cyrotro.ecp.fuctions.personal_center.subaccount.AddSubAccountActivity;
import com.cyrotro.ecp.fuctions.personal_center.subaccount.MySubAccountActivity;
import com.cyrotro.ecp.fuctions.personal_center.subaccount.SubAccountInfoActivity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** Sub-accounts, joining and leaving an enterprise, invoices (jobs 6.18-6.28). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseInvoiceTest extends AppTestBase {

    @Test
    public void mainAccountAddsCallsSetsQuotaOfAndDeletesSubAccount() { // 6.19, 6.18, 6.20
        // A fresh account is registered to become the sub-account, while the login below uses the
        // main account, whose list must already hold at least one row.
        String phone = newUser();
        login("13800000001");
        MySubAccountActivity list = open(mine(), R.id.gotoMySubAccount, MySubAccountActivity.class);
        ListView rows = list.findViewById(R.id.sub_account_list_view);
        assertTrue(idleUntil(() -> rows.getCount() > 0));
        // The row count before adding; adding must raise it by exactly one and deleting must bring
        // it back.
        int subs = rows.getCount();
        AddSubAccountActivity add = open(list, R.id.title_iv_right_second, AddSubAccountActivity.class);
        type(add, R.id.sub_account, phone);
        click(add.findViewById(R.id.submit_btn));
        toast("添加成功，请等待对方确认");

        // The list is paused and resumed as on a real return, and the wait below relies on the
        // list reloading so that the new row appears.
        backTo(list);
        assertTrue(idleUntil(() -> rows.getCount() == subs + 1));
        int row = 0;
        // The new row is found by username because its position is not fixed; if it were missing,
        // the loop would run past the end and getItemAtPosition would fail the test.
        while (!((SubAccountModel) rows.getItemAtPosition(row)).username.equals(phone)) {
            row++;
        }
        // A sub-account that has not yet accepted shows 未确认 (unconfirmed).
        assertEquals("未确认", text(cell(rows, row), R.id.account_state));
        click(cell(rows, row).findViewById(R.id.dial_phone_btn));
        // The dial button offers the number as a choice, and only tapping that choice starts the
        // tel: intent checked next.
        tap(list, phone);
        assertEquals("tel:" + phone, shadowOf(list).getNextStartedActivity().getDataString());
        rows.performItemClick(cell(rows, row), row, row);
        SubAccountInfoActivity info = started(list, SubAccountInfoActivity.class);
        assertTrue(idleUntil(() -> phone.equals(text(info, R.id.account_number))));
        assertEquals("0.00元", text(info, R.id.xiane_tv));
        // The switch stays pressed across both clicks, and each click is judged by the state read
        // back from a new visit, not by this screen's own switch.
        SwitchCompat quotaOn = info.findViewById(R.id.switch_btn);
        quotaOn.setPressed(true);
        click(quotaOn);
        assertTrue(quotaStored(list, row, phone));
        click(quotaOn); // off again in the same visit
        quotaOn.setPressed(false);
        assertFalse(quotaStored(list, row, phone));
        // The right title text reveals the quota input; typing 200 must come back formatted with
        // two decimals as 200.00元.
        click(info.findViewById(R.id.title_tv_right));
        type(info, R.id.xiane_input_et, "200");
        click(info.findViewById(R.id.add_xiane_btn));
        assertTrue(idleUntil(() -> "200.00元".equals(text(info, R.id.xiane_tv))));
        // Saving an amount must leave the switch as last stored, which is off after the second
        // click.
        assertFalse(quotaOn.isChecked());

        // The right title icon switches the list into delete mode, which shows delete_layout.
        click(list.findViewById(R.id.title_iv_right));
        assertTrue(list.findViewById(R.id.delete_layout).isShown());
        click(cell(rows, row).findViewById(R.id.checkbox_btn));
        click(list.findViewById(R.id.delete_item_layout));
        // Confirming with 确定 deletes the ticked row, so the count drops back to subs.
        tap(list, "确定");
        toast("删除成功");
        assertTrue(idleUntil(() -> rows.getCount() == subs));
        click(list.findViewById(R.id.title_iv_right));
        // Deleting with nothing ticked is refused with 没有选择子账号 (no sub-account selected).
        click(list.findViewById(R.id.delete_item_layout));
        toast("没有选择子账号");
        click(list.findViewById(R.id.checkbox_all)); // select-all ticks every row for the delete
        click(list.findViewById(R.id.delete_item_layout));
        // Cancelling the confirmation deletes nothing, so the ticks from select-all are still set
        // until delete mode is left.
        tap(list, "取消");
        click(list.findViewById(R.id.title_tv_right)); // leaving delete mode forgets the ticks
        click(list.findViewById(R.id.title_iv_right));
        click(list.findViewById(R.id.delete_item_layout));
        toast("没有选择子账号");
        click(list.findViewById(R.id.title_tv_right)); // and rows open their detail again
        rows.performItemClick(cell(rows, 0), 0, 0);
        // started only checks that a SubAccountInfoActivity was started, which shows the list is
        // out of delete mode.
        started(list, SubAccountInfoActivity.class);
    }

    /** The quota switch as the server keeps it, read by a fresh visit to the sub-account. */
    private static boolean quotaStored(MySubAccountActivity list, int row, String phone) {
        // Each call opens a new detail screen over the list, waits until the account number shows
        // (the reply has arrived), reads the switch and finishes that screen; the original info
        // screen stays the one the test keeps working on.
        ListView rows = list.findViewById(R.id.sub_account_list_view);
        rows.performItemClick(cell(rows, row), row, row);
        SubAccountInfoActivity visit = started(list, SubAccountInfoActivity.class);
        assertTrue(idleUntil(() -> phone.equals(text(visit, R.id.account_number))));
        boolean on = ((SwitchCompat) visit.findViewById(R.id.switch_btn)).isChecked();
        visit.finish();
        return on;
    }

    @Test
    public void joinsAndLeavesEnterprise() { // 6.21
        // A fresh user has no enterprise, so the screen opens in its join form.
        login(newUser());
        MainActivity main = mine();
        MyModifyEnterpriseActivity join = open(main, R.id.gotoMyRnterprise, MyModifyEnterpriseActivity.class);
        EditText name = join.findViewById(R.id.enterprise_name_et);
        // Submitting an empty name must toast exactly the field's hint text.
        click(join.findViewById(R.id.submit_button));
        toast(name.getHint().toString());
        // The enterprise is looked up by the main account's phone number.
        name.setText("13800000001");
        click(join.findViewById(R.id.submit_button));
        toast("加入企业成功");
        assertTrue(join.isFinishing());

        MyModifyEnterpriseActivity leave = open(main, R.id.gotoMyRnterprise, MyModifyEnterpriseActivity.class);
        // On the second visit the button text becomes 解除关联关系 (remove the link) once the existing
        // link has loaded, and the name field holds the enterprise's name.
        assertTrue(idleUntil(() -> "解除关联关系".equals(text(leave, R.id.submit_button))));
        assertEquals("马鞍山绿行物流有限公司", text(leave, R.id.enterprise_name_et));
        click(leave.findViewById(R.id.submit_button));
        // confirm answers the dialog with its positive button, after which the link is removed and
        // the screen finishes.
        confirm("您即将解除关联企业，是否确定？");
        toast("已解除与企业的关联");
        assertTrue(leave.isFinishing());
    }

    @Test
    public void ordersToInvoiceByTabAndFilter() { // 6.23, 6.24
        login("13800000002");
        InvoiceActivity invoices = open(mine(), R.id.gotoInvoiceActivity, InvoiceActivity.class);
        ListView rows = invoices.findViewById(R.id.invoice_layout);
        // Ten rows are one full page at Constants.pageSize, which the refusal test sets back to 10
        // after it runs.
        assertTrue(idleUntil(() -> rows.getCount() == 10));
        assertEquals("充电电量：", text(cell(rows, 0), R.id.type_title));

        Calendar day = Calendar.getInstance();
        // Start and end are both set to the same day 45 days back, and the account's data has one
        // order on that day.
        day.add(Calendar.DAY_OF_MONTH, -45);
        click(invoices.findViewById(R.id.site_view));
        for (int view : new int[]{R.id.time_tv, R.id.time_end_tv}) {
            click(invoices.findViewById(view));
            // Calendar.MONTH counts from 0, and the picker wheel takes months 1 to 12: for March
            // MONTH is 2, so the wheel is set to 3.
            pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        }
        // %tF formats the day as yyyy-MM-dd, the form the start label shows.
        assertEquals(String.format("%tF", day), text(invoices, R.id.time_tv));
        click(invoices.findViewById(R.id.bottom_ok_tv));
        assertTrue(idleUntil(() -> rows.getCount() == 1));

        click(invoices.findViewById(R.id.site_view));
        // Cancelling resets the filter: the start label goes back to 开始时间, the list goes back to
        // ten rows, and the station list loads with more than one entry.
        click(invoices.findViewById(R.id.bottom_cancel_tv));
        assertEquals("开始时间", text(invoices, R.id.time_tv));
        ListView stations = invoices.findViewById(R.id.filter_list_view);
        assertTrue(idleUntil(() -> rows.getCount() == 10 && stations.getCount() > 1));
        // Picking the second station must give a shorter list that is still not empty.
        click(cell(stations, 1).findViewById(R.id.tv));
        click(invoices.findViewById(R.id.bottom_ok_tv));
        assertTrue(idleUntil(() -> rows.getCount() > 0 && rows.getCount() < 10));

        // The 按月订单 tab lists rows whose type title is 订单类型 instead of 充电电量.
        tap(invoices, "按月订单");
        assertTrue(idleUntil(() -> rows.getCount() > 0
                && "订单类型：".equals(text(cell(rows, 0), R.id.type_title))));
    }

    /** A refused login: the next page and the station list fail, and neither leaves the screen stuck. */
    @Test
    public void refusedPageIsAskedForAgainAndResetWorksWithoutStations() {
        login("13800000002");
        // A page size of 1 makes each page one row, so two rows prove that the second page
        // arrived; the finally block restores 10 for the other tests.
        Constants.pageSize = 1;
        try {
            InvoiceActivity invoices = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
            ListView rows = invoices.findViewById(R.id.invoice_layout);
            assertTrue(idleUntil(() -> rows.getCount() == 1));
            // token swaps in an expired token and returns the one it replaces, which is put back
            // afterwards.
            String valid = token("expired");
            tap(Robolectric.buildActivity(InvoiceActivity.class).setup().get(), "停车订单"); // no station list came
            token(valid);
            failedThenLoaded(invoices.findViewById(R.id.refresh_layout));
            // Two rows after the refresh layout is driven mean the page refused under the expired
            // token was requested again and loaded.
            assertTrue(idleUntil(() -> rows.getCount() == 2));
        } finally {
            Constants.pageSize = 10;
        }
    }

    @Test
    public void invoicesPaidOrderWithSavedTitleAndFindsItInHistory() throws Exception { // 6.25, 6.26, 6.28
        login("13800000002");
        InvoiceActivity invoices = open(mine(), R.id.gotoInvoiceActivity, InvoiceActivity.class);
        ListView rows = invoices.findViewById(R.id.invoice_layout);
        assertTrue(idleUntil(() -> rows.getCount() == 10));
        int row = 0;
        // Skips orders with a positive status and stops at the first one without; the loop assumes
        // such an order is among the ten.
        while (((InvoiceModel) rows.getItemAtPosition(row)).status > 0) {
            row++;
        }
        click(cell(rows, row).findViewById(R.id.btn_billing));
        BillInvoiceActivity bill = started(invoices, BillInvoiceActivity.class);
        RecyclerView titles = bill.findViewById(R.id.list_lv);

        click(bill.findViewById(R.id.button_invoice_info_add));
        // peek leaves the for-result intent in place, so it must come before started, whose
        // getNextStartedActivity takes it off the queue.
        Intent forTitle = shadowOf(bill).peekNextStartedActivityForResult().intent;
        InvoiceInfoAddActivity add = started(bill, InvoiceInfoAddActivity.class);
        type(add, R.id.text_invoice_title, "张晓明");
        type(add, R.id.text_email_title, "zhangxm@example.com");
        click(add.findViewById(R.id.add_ok_btn));
        assertTrue(idleUntil(add::isFinishing));
        // The two screens are built separately, so the add screen's result code and intent are
        // passed to the bill screen by hand.
        shadowOf(bill).receiveResult(forTitle, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(idleUntil(() -> titles.getAdapter().getItemCount() == 1));
        // Clicking the only saved title fills the email field from it.
        click(first(titles));
        assertEquals("zhangxm@example.com", text(bill, R.id.text_email_title));
        click(bill.findViewById(R.id.button_invoice_submit));
        confirm("电子发票开具中");
        assertTrue(bill.isFinishing());

        backTo(invoices);
        // An effectively final copy of row, so the lambda below can use it.
        int invoiced = row;
        // The invoiced order's button must change to 开票中 (being issued).
        assertTrue(idleUntil(() -> "开票中".equals(text(cell(rows, invoiced), R.id.btn_billing))));
        InvoiceHistoryActivity history = open(invoices, R.id.title_tv_right, InvoiceHistoryActivity.class);
        ListView done = history.findViewById(R.id.invoice_history_layout);
        assertTrue(idleUntil(() -> done.getCount() > 0));
        assertEquals("张晓明", text(cell(done, 0), R.id.type_value));
        done.performItemClick(cell(done, 0), 0, 0);
        confirm("您确定下载发票？");
        // Confirming the download starts an ACTION_VIEW intent whose data is the invoice URL, and
        // the page fetched from it must name the title.
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream page = new URL(view.getDataString()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("抬头：张晓明"));
        }
    }

    @Test
    public void deletesSavedInvoiceTitle() { // 6.27
        // This account has exactly one saved invoice title.
        login("13800000016");
        BillInvoiceActivity bill = Robolectric.buildActivity(BillInvoiceActivity.class).setup().get();
        RecyclerView titles = bill.findViewById(R.id.list_lv);
        assertTrue(idleUntil(() -> titles.getAdapter().getItemCount() == 1));
        // A long press on the title asks whether to delete it; confirming removes it from the
        // strip.
        first(titles).performLongClick();
        confirm("是否要删除该发票抬头？");
        toast("删除成功！");
        assertTrue(idleUntil(() -> titles.getAdapter().getItemCount() == 0));
    }

    /** The first saved title as laid out in the strip. */
    private static View first(RecyclerView titles) {
        // A RecyclerView that is not in a laid-out window has no child views, so it is measured
        // and laid out at exactly 720 by 200 before its first child is taken.
        titles.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        titles.layout(0, 0, 720, 200);
        return titles.getChildAt(0);
    }
}
