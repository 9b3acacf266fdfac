/*
 * Shows one sub-account's details and its consumption records, and edits its spending quota.
 * initTxRecords reads the customId extra, fetches the detail into accountDetails, and fills the
 * text views, record list and quota switch. Both edits post to the same updateQuota endpoint keyed
 * by accountDetails.username. The switch sends startQuota; the panel opened by the right bar
 * button sends a typed amount. After a successful amount update the details reload and the panel
 * hides.
 */
package com.cyrotro.ecp.fuctions.personal_center.subaccount;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.TxRecordsAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountDetail;
import com.cyrotro.ecp.fuctions.personal_center.model.TxRecords;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sub_account_info)
public class SubAccountInfoActivity extends BaseActivity {

    @ViewInject(R.id.sub_account_consume_list_view)
    private ListView txListView;
    @ViewInject(R.id.account_number)
    private TextView account_number;
    @ViewInject(R.id.account_name)
    private TextView account_name;
    @ViewInject(R.id.contact_number)
    private TextView contactNum;
    @ViewInject(R.id.consume_value)
    private TextView consume_fee;
    @ViewInject(R.id.add_xiane_layout)
    private RelativeLayout add_xiane_layout;
    @ViewInject(R.id.xiane_tv)
    private TextView xiane_tv;
    @ViewInject(R.id.xiane_input_et)
    private EditText xiane_input_et;
    @ViewInject(R.id.switch_btn)
    private SwitchCompat switch_btn;
    /**
     * Replaced by the loaded record list on each successful load.
     */
    private List<TxRecords> txLists = new ArrayList<TxRecords>();
    private TxRecordsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("子账号信息");
        setRightBarButtonText("限额设置");
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out programmatic setChecked calls, such as the one in the load
                // callback, so only a user toggle posts an update. Details must also be loaded,
                // since username comes from them.
                if ( buttonView.isPressed() && accountDetails != null ){
                    Log.i("gj_app","listener"+buttonView.isPressed());
                    Map<String,Object> params = new HashMap<>();
                    // Sends the switch's own state: on is sent as 1, and off as 0.
                    params.put("startQuota",isChecked?1:0);
                    params.put("sUsername",accountDetails.username);

                    mHttpUtil.post("customerUser2User/updateQuota", params, new MyHttpListener(mContext,true) {
                        @Override
                        public void onRes(ResultBean result) {
                            // A successful switch update shows nothing.
                            if ( !result.success ){
                                showError(result.msg);
                            }
                        }
                    });
                }

            }
        });

        initTxRecords();
    }

    private SubAccountDetail accountDetails;
    private void initTxRecords(){
        Bundle bundle= getIntent().getExtras();
        // Without extras nothing is fetched, accountDetails stays null, and both edit paths return
        // early.
        if ( bundle != null ){
            String customId = bundle.getString("customId");
            Map<String,Object> params = new HashMap<>();
            params.put("customId",customId);
            mHttpUtil.get("/customerUserInfo/getSubCusDetail", params, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean result) {
                    if (result.success) {
                        if (result.data != null) {

                            // A JSON string round trip turns the untyped data into a
                            // SubAccountDetail.
                            accountDetails = JSON.parseObject(JSON.toJSONString(result.data),SubAccountDetail.class);
                            txLists = accountDetails.consumDetail;
                            // A new adapter is made on each load; its records are handed over
                            // through the mList field.
                            adapter = new TxRecordsAdapter(mContext,R.layout.layout_tx_record_sub_for_person);
                            adapter.mList = txLists;
                            txListView.setAdapter(adapter);
                            account_number.setText(accountDetails.username);
                            account_name.setText(accountDetails.customName);
                            contactNum.setText(accountDetails.username);
                            // The pattern always gives two decimals and at least one integer
                            // digit: 1234.5 becomes 1234.50 and 0.5 becomes 0.50, followed by the
                            // yuan sign.
                            DecimalFormat df = new DecimalFormat("#0.00");
                            consume_fee.setText(df.format(accountDetails.totalCost)+"元");
                            xiane_tv.setText(df.format(accountDetails.quota)+"元");

                            Log.i("gj_app","before set");
                            // This programmatic set leaves isPressed false, so the switch listener
                            // does not post it back.
                            switch_btn.setChecked(accountDetails.startQuota);
                            Log.i("gj_app","after set");
                        }
                    } else showError(result.msg);
                }
            });
        }
    }

    @Override
    public void rightBarButtonClicked(View v) {
        // The button only reveals the amount panel; it is hidden again after a successful save.
        add_xiane_layout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.add_xiane_btn)
    private void addXiane(View v){
        // details not loaded yet
        if (accountDetails == null) {
            return;
        }
        String quota = xiane_input_et.getText().toString().trim();
        Map<String,Object> params = new HashMap<>();
        // Sent as the trimmed text, not parsed to a number.
        params.put("quota",quota);
        params.put("sUsername",accountDetails.username);
        mHttpUtil.post("customerUser2User/updateQuota", params, new MyHttpListener(mContext,true) {
            @Override
            public void onRes(ResultBean result) {
                if ( result.success ){
                    // Reloading refreshes the shown quota. On failure showTip is used and the
                    // panel stays open.
                    initTxRecords();
                    add_xiane_layout.setVisibility(View.GONE);
                } else showTip(result.msg);
            }
        });
    }
}
