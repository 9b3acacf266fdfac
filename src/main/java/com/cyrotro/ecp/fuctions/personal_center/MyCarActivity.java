/*
 * Shows the user's bound cars in a pull-to-refresh list and lets them set a default car, bind a
 * new one, or delete several in an edit mode. Every fetch goes through initData, which replaces
 * carLists and rebinds the adapter, and onResume triggers it through an auto refresh. The adapter
 * reports checkbox changes through a CarClickListener that keeps checkArr, the selected car ids,
 * in step with the select-all box. The popup menu switches into edit mode, and both the finish
 * button and a successful delete switch back and clear every selection.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.zhouwei.library.CustomPopWindow;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.CarAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.CarClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_car)
public class MyCarActivity extends BaseActivity {

    @ViewInject(R.id.title_tv_right)
    private TextView finishTv;

    @ViewInject(R.id.btn_more)
    private ImageView btn_more;

    @ViewInject(R.id.car_lists_view)
    private ListView carListView;

    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    @ViewInject(R.id.delete_layout)
    private RelativeLayout deleteLay;

    @ViewInject(R.id.checkbox_all)
    private CheckBox checkAllBox;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * Backing list shared with the adapter; it is replaced as a whole on each load, so
     * setAdapterView must hand the new reference to the adapter.
     */
    private List<CarModel> carLists = new ArrayList<>();

    private CarAdapter adapter;

    /**
     * Car ids of the ticked rows as strings, without duplicates; deleteItem parses each to an
     * integer, so ids must be numeric.
     */
    private List<String> checkArr = new ArrayList<>();

    /**
     * Mirrors the select-all checkbox; checkAll flips it, and unticking any single row clears it.
     */
    private boolean isCheckAll;

    private CustomPopWindow mCustomPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts out of delete mode and shares carLists by reference until the first
        // load replaces it.
        adapter = new CarAdapter(mContext, false);
        adapter.mList = carLists;
        adapter.listener = new CarClickListener() {
            @Override
            public void notifyCheckBoxUpdate(String carId, boolean isCheck) {
                // Unticking removes the id and clears select-all; ticking adds the id only when
                // absent, so repeated calls from checkAll do not duplicate it.
                if (!isCheck) {
                    isCheckAll = false;
                    checkAllBox.setChecked(false);
                    int index = checkArr.indexOf(carId);
                    if (index >= 0)
                        checkArr.remove(index);
                } else {

                    if (checkArr.indexOf(carId) < 0) {
                        checkArr.add("" + carId);
                    }
                }

                // When every loaded car is ticked, select-all turns on; with 3 cars, ticking the
                // third brings the size to 3 and checks the box.
                if (checkArr.size() == carLists.size()) {
                    isCheckAll = true;
                    checkAllBox.setChecked(true);
                }

            }

            @Override
            public void setDefault(String carId) {

                Map<String, Object> par = new HashMap<>();
                par.put("carId", carId);
                par.put("isDefault", 1);
                mHttpUtil.post("/carbing/isdefault", par, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess(resultBean.msg);
                            initData();
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        };

        carListView.setAdapter(adapter);
        carListView.setEmptyView(no_data_layout);
        //设置 Header 为 经典样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i("refresh", "OnRefresh");
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh starts the header animation and fires the refresh listener, so the list is
        // reloaded each time the screen returns, for example after binding a car.
        refreshLayout.autoRefresh();
    }

    /**
     * Fetches all cars in one request with no paging; success always leaves the adapter out of
     * delete mode, and finishRefresh runs for success and failure alike so the header stops.
     */
    private void initData() {

        mHttpUtil.get("/carbing/getcar", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // Round-trips the raw data through JSON text to turn it into CarModel
                        // objects.
                        carLists = JSON.parseArray(JSON.toJSONString(resultBean.data), CarModel.class);
                    } else {
                        // No data is no cars; the empty list shows the empty view.
                        carLists = new ArrayList<>();
                    }
                    setAdapterView(false);
                } else {
                    showError(resultBean.msg);
                }
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Builds the menu view, wires its two items, then places the popup next to the more button
     * using the measured menu size.
     */
    private void showPopMenu() {

        View contentView = LayoutInflater.from(MyCarActivity.this).inflate(R.layout.popup_menu, null);
        handleLogic(contentView);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(contentView)
                .create();
        int[] location = calculatePopWindowPos(btn_more, contentView);
        // Shifts the popup 30 pixels left of the computed right-edge position.
        location[0] = location[0] - 30;
        mCustomPopWindow.showAtLocation(btn_more, Gravity.TOP | Gravity.START,
                location[0], location[1]);

    }

    @Event(R.id.btn_more)
    private void moreClick(View view) {
        showPopMenu();
    }

    @Event(R.id.btn_back)
    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Both items dismiss the popup first; menu1 opens the bind screen, and menu2 enters edit mode
     * by showing the finish text and delete bar, hiding the more button and redrawing rows in
     * delete mode.
     */
    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.menu1:
                        Intent intent = new Intent(mContext, BindVehicleActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.menu2:
                        finishTv.setVisibility(View.VISIBLE);
                        btn_more.setVisibility(View.GONE);
                        deleteLay.setVisibility(View.VISIBLE);
                        setAdapterView(true);
                        break;
                    default:
                        break;
                }

            }
        };

        contentView.findViewById(R.id.menu1).setOnClickListener(listener);
        contentView.findViewById(R.id.menu2).setOnClickListener(listener);
    }


    @Event(R.id.title_tv_right)
    private void finishBtn(View view) {
        finishTv.setVisibility(View.GONE);
        btn_more.setVisibility(View.VISIBLE);
        deleteLay.setVisibility(View.GONE);
        resetDataStatus();
        setAdapterView(false);
    }

    /**
     * Unticks every car and empties checkArr; the select-all flag and box are left as they are.
     */
    private void resetDataStatus() {
        Iterator i = carLists.iterator();
        while (i.hasNext()) {
            CarModel item = (CarModel) i.next();

            item.isSelected = false;
        }

        checkArr.clear();
    }

    @Event(R.id.checkbox_all)
    private void checkAll(View view) {
        isCheckAll = !isCheckAll;

        Iterator i = carLists.iterator();
        while (i.hasNext()) {
            CarModel item = (CarModel) i.next();

            item.isSelected = isCheckAll;
            adapter.listener.notifyCheckBoxUpdate(item.carId, isCheckAll);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the current carLists reference to the adapter, sets whether rows draw in delete mode,
     * and redraws.
     */
    private void setAdapterView(boolean isToDel) {
        adapter.mList = carLists;
        adapter.isToDel = isToDel;
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的车辆
     */
    @Event(R.id.delete_layout)
    private void deleteItem(View view) {
        // Ignores clicks the helper reports as invalid, then requires at least one selection and
        // asks for confirmation before posting the integer ids.
        if (AntiShakeUtils.isInvalidClick(view))
            return;

        if (checkArr.size() == 0) {
            showInfo("没有选择车辆");
            return;
        }

        final List<Integer> checkArr_int = new ArrayList<>();
        for (String temp : checkArr) {
            checkArr_int.add(Integer.parseInt(temp));
        }

        MyUtil.showAlert(mContext, "提示", "您即将删除选择的车辆，是否继续？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The body of the request is the id list itself rather than a parameter map.
                mHttpUtil.post("/carbing/deleteCar", checkArr_int, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess(resultBean.msg);
                            // Removes deleted cars locally instead of refetching; with cars A, B,
                            // C and A, B selected, A is removed at index 0, B moves into index 0
                            // and is removed next, leaving C.
                            for (int i = 0; i < carLists.size(); i++) {
                                int index = checkArr.indexOf(carLists.get(i).carId);
                                if (index >= 0) {
                                    carLists.remove(i);
                                    // stay on the same position, the next item moved into it
                                    i--;
                                }
                            }
                            // After the local removal the screen leaves edit mode the same way
                            // finishBtn does.
                            finishTv.setVisibility(View.GONE);
                            btn_more.setVisibility(View.VISIBLE);
                            deleteLay.setVisibility(View.GONE);
                            resetDataStatus();
                            setAdapterView(false);
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        }, "确定", null, "取消");
    }


    /**
     * Returns screen x and y for the popup's top-left corner: the popup opens below the anchor
     * when it fits and above it otherwise, right-aligned to the screen edge.
     */
    private static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = MyUtil.getScreenHeight(anchorView.getContext());
        final int screenWidth = MyUtil.getScreenWidth(anchorView.getContext());
        // Measuring with UNSPECIFIED gives the menu's natural size before it is shown, which the
        // position needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // x is the same in both branches: a screen width of 1080 and a menu width of 400 give
            // 680, before showPopMenu subtracts 30.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }


}
