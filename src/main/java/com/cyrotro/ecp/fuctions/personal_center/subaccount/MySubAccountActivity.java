/*
 * Lists the user's sub-accounts and lets them open one, call its phone, add a new one or unlink
 * several at once. onResume starts a pull-to-refresh whose listener runs initData, which fetches
 * the list and rebuilds the adapter through setAdapterView. The bar's delete button toggles a
 * delete mode in gotoDelete that shows checkboxes and the delete panel. In that mode selected
 * customId strings collect in checkArr, fed by the select-all box and the adapter's
 * notifyCheckBoxUpdate callback. deleteItem confirms, posts those ids as integers, leaves delete
 * mode and reloads.
 */
package com.cyrotro.ecp.fuctions.personal_center.subaccount;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.SubAccAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButton;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButtonListener;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_sub_account)
public class MySubAccountActivity extends BaseActivity {
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.sub_account_list_view)
    private ListView subAccListView;
    @ViewInject(R.id.delete_layout)
    private RelativeLayout deleteLayout;
    @ViewInject(R.id.checkbox_all)
    private CheckBox checkAllBox;
    private SubAccAdapter adapter;
    private boolean currentStatus;
    /**
     * 0 means the normal list and 1 means delete mode; only gotoDelete and a successful delete
     * change it.
     */
    private int isDel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("我的子账号");
        setRightBarButtonImage(R.mipmap.icon_nav_dele);
        setRightBarButtonImageSecond(R.mipmap.icon_nav_add);

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.i("refresh", "OnRefresh");
                initData();
            }
        });
    }

    @Override
    public void rightBarButtonClicked(View v) {
        int id = v.getId();
        Log.i("Info",""+id);
        // The second icon opens the add screen. The first icon, or the text shown in its place
        // during delete mode, toggles delete mode. gotoDelete has already flipped isDel, so isEdit
        // ends up true when entering delete mode and false when leaving. That blocks row taps from
        // opening details while the user is selecting.
        switch (id) {
            case  R.id.title_iv_right_second:
                gotoAdd(v);
                break;
            case R.id.title_iv_right:
                gotoDelete();
                isEdit = isDel != 0;
                break;
            case R.id.title_tv_right:
                gotoDelete();
                isEdit = isDel != 0;
                break;
        }
    }

    private void gotoDelete(){
        // Leaving delete mode: restore the icon, hide the panel, and clear every selection record
        // (checkArr, the select-all box and each model's flag). The adapter is then rebuilt
        // without checkboxes.
        if (isDel != 0) {
            setRightBarButtonImage(R.mipmap.icon_nav_dele);
            deleteLayout.setVisibility(View.GONE);
            isCheckAll = false;
            isEdit = false;
            checkArr.clear();
            checkAllBox.setChecked(false);
            resetDataStatus();
            setAdapterView(false);
            setRightBarVisble();
            isDel = 0;
        } else {
            // Entering delete mode: the icon is replaced by a text button and the list is rebuilt
            // with checkboxes.
            setRightBarButtonText("完成");
            deleteLayout.setVisibility(View.VISIBLE);
            setRightBarInvisble();
            setAdapterView(true);
            isDel = 1;
            isEdit = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh fires the refresh listener and so initData, so the list reloads each time
        // this screen returns to the front, for example after adding an account.
        refreshLayout.autoRefresh();
        getSwitchStatus();
    }

    private void getSwitchStatus(){

    }

    private boolean isCheckAll = false;
    private boolean isEdit = false;
    @Event(R.id.checkbox_all)
    private void checkAll(View v){
        // The flag is toggled rather than read from the box. checkArr is then rebuilt from
        // scratch: with select-all on it holds every row's customId (3 rows give 3 ids); with it
        // off it is left empty.
        isCheckAll = !isCheckAll;
        checkArr.clear();
        for (SubAccountModel item : dataList) {
            item.isSelected = isCheckAll;
            if (isCheckAll) checkArr.add(item.customId);
        }
        adapter.notifyDataSetChanged();
    }

    private void initData(){
        mHttpUtil.get("/customerUserInfo/getListSubCus", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean result) {
                // The refresh spinner is stopped before checking the result, so it also stops on
                // failure.
                refreshLayout.finishRefresh();
                if ( result.success ){
                    if ( result.data != null ){
                        // The untyped data is turned into typed models through a JSON string round
                        // trip. This replaces dataList, including any isSelected flags, and the
                        // adapter is always rebuilt without checkboxes. If data is null, the old
                        // list is kept.
                        dataList = JSON.parseArray(JSON.toJSONString(result.data),SubAccountModel.class);
                        setAdapterView(false);
                    }
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    private void gotoAdd(View view){
        startActivity(new Intent(mContext,AddSubAccountActivity.class));
    }

    private String phoneNumber;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the phone permission answer.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 9;
    private void callPhone(String phone) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only the first result is checked because a single permission is requested. The
            // number dialled is the one saved in phoneNumber when the sheet was opened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                //用户同意授权
                callPhone(phoneNumber);
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                //用户拒绝授权，提示并跳转到应用设置界面
                MyUtil.showAlertDIY(mContext,"提示","此功能需要获取拨打电话的权限",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appDetailSettingIntent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(appDetailSettingIntent);
                    }
                },"前往设置","取消");
        }
    }


    /**
     * The adapter is given this list, so checkAll's changes to item flags show after
     * notifyDataSetChanged.
     */
    List<SubAccountModel> dataList = new ArrayList<>();
    /**
     * Holds selected customIds as strings. Add paths check for or clear existing entries, so ids
     * are not duplicated.
     */
    List<String> checkArr = new ArrayList<>();

    private void setAdapterView(boolean isShowCheckBox){
            adapter = null;
            // A new adapter is built on every call because checkbox visibility is fixed when it is
            // constructed.
            adapter = new SubAccAdapter(this, R.layout.layout_my_sub_account,dataList,isShowCheckBox);
            adapter.listener = new SubAccountClickListener() {
                @Override
                public void cellphoneCall(String phone) {
                    // Kept in a field so the number is still available after the asynchronous
                    // permission result.
                    phoneNumber = phone;
                    SheetButton callBt = new SheetButton(phoneNumber, new SheetButtonListener() {
                        @Override
                        public void onClick(SheetButton button) {
                            // Below Android M, permissions are granted at install, so no runtime
                            // check is made.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                else callPhone(phoneNumber);
                            } else {
                                callPhone(phoneNumber);
                            }
                        }
                    });
                    callBt.setTextColor(Color.parseColor("#2472E6"));
                    SheetButton cancelBt = new SheetButton("取消", null);
                    sheetDialog.showBottomSheet("", true, cancelBt, callBt);
                }

                @Override
                public void notifyCheckBoxUpdate(String customerId,boolean isSelected) {
                    // Unticking a row turns select-all off and removes its id. Ticking a row adds
                    // its id only if it is absent. When the count matches the list size,
                    // select-all turns back on: with 2 rows, ticking both gives 2 == 2.
                    if ( !isSelected ){
                        isCheckAll = false;
                        checkAllBox.setChecked(false);
                        int idx = checkArr.indexOf(customerId);
                        if (idx >= 0) checkArr.remove(idx);
                    } else {
                        if ((checkArr.indexOf(customerId) < 0)) checkArr.add(customerId);
                    }
                    if (checkArr.size() == dataList.size()) {
                        isCheckAll = true;
                        checkAllBox.setChecked(true);
                    }
                }
            };
            subAccListView.setAdapter(adapter);
            subAccListView.setEmptyView(no_data_layout);
        // Set again on each rebuild. In edit mode taps are ignored; otherwise the row's customId
        // goes as the extra that SubAccountInfoActivity reads.
        subAccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isEdit) {
                    SubAccountModel model = dataList.get(position);
                    Intent intent = new Intent(mContext, SubAccountInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("customId", model.customId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Clears each model's selection flag so the next adapter shows every row unticked.
     */
    private void resetDataStatus(){
        for (SubAccountModel item : dataList) {
            item.isSelected = false;
        }
    }

    @Event(R.id.delete_item_layout)
    private void deleteItem(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        if ( checkArr.size() == 0 ){
            showInfo("没有选择子账号");
            return;
        }
        List<Integer> checkArr_int = new ArrayList<>();
        // Ids are sent to the server as integers. Integer.parseInt throws NumberFormatException on
        // a non-numeric customId.
        for (String item : checkArr) {
            checkArr_int.add(Integer.parseInt(item));
        }

        PromptButton confirmBt = new PromptButton("确定", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // The request body is the bare id list, not a map, and it is sent only after the
                // user confirms.
                mHttpUtil.post("/customerUser2User/delete", checkArr_int, new MyHttpListener(mContext,true) {
                    @Override
                    public void onRes(ResultBean result) {
                        // On success this repeats the leave-delete-mode reset, but reloads through
                        // initData. initData is asynchronous, so resetDataStatus runs on the
                        // current list before the new one arrives.
                        if (result.success) {
                            showSuccess(result.msg);
                            setRightBarButtonImage(R.mipmap.icon_nav_dele);
                            deleteLayout.setVisibility(View.GONE);
                            isCheckAll = false;
                            checkArr.clear();
                            checkAllBox.setChecked(false);
                            initData();
                            isDel = 0;
                            isEdit = false;
                            resetDataStatus();
                            setRightBarVisble();
                        } else {
                            showError(result.msg);
                        }
                    }
                });
            }
        });
        confirmBt.setTextColor(Color.parseColor("#327AE5"));
        PromptButton cancelBt = new PromptButton("取消", null);
        // Shows the unlink warning with cancel and confirm buttons; only confirm sends the
        // request.
        dialog.showAlertSheet("您即将与选择的子账号解除关系，是否继续？", true, cancelBt, confirmBt);
    }
}
