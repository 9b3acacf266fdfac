/*
 * Issues an electronic invoice for an order whose number, invoice type and month come from the
 * launching intent's extras. Saved invoice headers are loaded into a horizontal RecyclerView.
 * Tapping one selects it and copies its title, tax number and email into the form. Submit
 * validates the form and posts it to the create endpoint. A long press deletes a header after
 * confirmation, and coming back from the add screen with result code 200 reloads the list. The
 * list field is replaced on each reload and handed to the adapter, so adapter positions index into
 * it.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.invoice.Entity.InvoiceInfoModel;
import com.cyrotro.ecp.fuctions.personal_center.invoice.adapter.InvoiceInfoListAdapter;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bill_invoice)
public class BillInvoiceActivity extends BaseActivity
        implements BaseQuickAdapter.OnItemClickListener
        ,BaseQuickAdapter.OnItemLongClickListener{

    /**
     * Filled from the intent extras; if the intent has none they stay null, 0 and null, and the
     * create request then sends a null orderNum.
     */
    public  String orderNum;
    public  int invoiceType;
    public  String monthStr;

    @ViewInject(R.id.text_invoice_title)
    private EditText text_invoice_title;

    @ViewInject(R.id.text_nsr_title)
    private EditText text_nsr_title;

    @ViewInject(R.id.text_email_title)
    private EditText text_email_title;

    @ViewInject(R.id.list_lv)
    private RecyclerView list_lv;
    private List<InvoiceInfoModel> list;
    private InvoiceInfoListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("开具发票");

        //获取参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            orderNum = bundle.getString("orderNum");
            invoiceType = bundle.getInt("invoiceType");
            monthStr = bundle.getString("monthStr");
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Headers scroll sideways as a single row of cards.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_lv.setLayoutManager(mLayoutManager);

        // Starts empty so the adapter has a list before the first response; getInvoiceInfoList
        // later swaps in the parsed list.
        list = new ArrayList<>();
        listAdapter = new InvoiceInfoListAdapter(R.layout.item_invoice_info_list,list);
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnItemLongClickListener(this);
        list_lv.setAdapter(listAdapter);


        // The list loads once here; after that it reloads only after a delete or an add result.
        getInvoiceInfoList();
    }

    @Event(R.id.button_invoice_submit)
    private void makeInvoice(View view){
        String invoiceTitle = text_invoice_title.getText().toString().trim();
        // The tax number is optional: it is not checked and is sent even when empty.
        String taxNo = text_nsr_title.getText().toString().trim();
        String email = text_email_title.getText().toString().trim();

        if(StringUtils.isEmpty(invoiceTitle)){
            showError("请输入发票抬头");
            return;
        }

        if(StringUtils.isEmpty(email)){
            showError("请输入电子发票接收电子邮箱");
            return;
        }

        if(!MyUtil.isValidEmail(email)){
            showError("电子邮箱格式不正确，请重新输入");
            return;
        }


        final Map<String,Object> params = new HashMap<>();
        params.put("orderNum",orderNum);
        params.put("invoiceHead",invoiceTitle);
        params.put("taxNo",taxNo);
        params.put("email",email);
        params.put("invoiceType",invoiceType);

        // Only invoiceType 2 carries monthStr; for any other type the key is left out of the
        // request.
        if(invoiceType == 2){
            params.put("monthStr",monthStr);
        }

        mHttpUtil.post("/invoiceCon/create"
                , params
                , new MyHttpListener(mContext,true) {
                    @Override
                    public void onRes(ResultBean bean) {
                        if(bean.success){

                            //显示提示框
                            MyUtil.showAlert(mContext
                                    ,"提示"
                                    ,"电子发票开具中，请等待5分钟左右到开票历史中进行查看或通过提交的电子邮箱查收电子发票"
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            back(null);
                                            }
                                    },"确定",null,null);

                        }else {
                            showError(bean.msg);
                        }
                    }
                });
    }

    /**********获取发票信息列表*********/
    private void getInvoiceInfoList(){
        Map<String,Object> params = new HashMap<>();
        mHttpUtil.get("/invoiceCon/list", params, new MyHttpListener(mContext,true) {
            @Override
            public void onRes(ResultBean bean) {
                // On failure the previous list and selection stay on screen unchanged.
                if (!bean.success) {
                    showError(bean.msg);
                    return;
                }
                // bean.data is written back to JSON and then parsed, which turns the generic
                // payload into typed models.
                // The field and the adapter get the same list instance, so positions from adapter
                // callbacks stay valid for list.get.
                list = JSON.parseArray(JSON.toJSONString(bean.data), InvoiceInfoModel.class);
                listAdapter.setNewData(list);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Single selection: every flag is cleared before one is set. The form fields are only filled
     * in here, so the user can still edit them, and makeInvoice reads the fields, not the selected
     * model.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //把所有selected置为 false
        for(InvoiceInfoModel model : list){
            model.selected = false;
        }

        InvoiceInfoModel model = list.get(position);
        model.selected = true;
        listAdapter.notifyDataSetChanged();

        //为 UI 赋值
        text_invoice_title.setText(model.invoiceHead);
        text_nsr_title.setText(model.taxNumber);
        text_email_title.setText(model.email);
    }

    @Event(R.id.button_invoice_info_add)
    private void toAddInvoiceInfo(View v){
        Intent intent = new Intent(mContext,InvoiceInfoAddActivity.class);
        // Request code 999 must match the check in onActivityResult, or the list will not reload
        // after an add.
        startActivityForResult(intent,999);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        MyUtil.showAlert(mContext
                , "提示"
                , "是否要删除该发票抬头？"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("gj_app","position = "+position);
                        // The header id is read at confirm time, using the position captured at
                        // the long press, from whatever list is current then.
                        String urlstr = "/invoiceCon/del/" + list.get(position).invoiceHeadId;
                        mHttpUtil.post(urlstr, new HashMap<String, Object>(), new MyHttpListener(mContext,true) {
                            @Override
                            public void onRes(ResultBean bean) {
                                if(bean.success){
                                    showSuccess("删除成功！");
                                    // Reloads from the server so the list and its positions match
                                    // the stored headers after the delete.
                                    getInvoiceInfoList();
                                }else {
                                    showError(bean.msg);
                                }
                            }
                        });
                    }
                }
                ,"取消");
        // Returning true marks the long press as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 999){
            // Only result code 200 triggers a reload; any other result leaves the list as it is.
            if(resultCode == 200){
                getInvoiceInfoList();
            }
        }

    }
}
