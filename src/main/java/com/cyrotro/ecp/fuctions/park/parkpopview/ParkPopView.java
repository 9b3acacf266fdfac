/*
 * Plate-entry popup for paying a parking fee. A transparent EditText holds the typed plate, and
 * each edit is uppercased, capped at eight characters and spread one character per cell across an
 * eight-column grid. At seven or more characters, the plate and parkNum are posted to fetch a
 * temporary order; its fee or error message is shown, and the resulting orderModel gates the pay
 * and detail buttons. Saved cars load into a list and a selection popup, and picking one writes
 * its plate into the EditText, which drives the same path. Closing, or a successful payment,
 * resets every field and hides the view.
 */
package com.cyrotro.ecp.fuctions.park.parkpopview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.ParkOrderDetailActivity;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.fuctions.park.parkpopview.adapter.ParkPopViewAdapter;
import com.cyrotro.ecp.fuctions.park.parkpopview.adapter.ParkPopViewPlateListAdapter;
import com.cyrotro.ecp.fuctions.personal_center.BindVehicleActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.LEUtil;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.view.poplistview.listener.PopListListener;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkPopView extends RelativeLayout implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    private Context mContext;
    private EditText et;
    private RecyclerView cellsView;
    private ParkPopViewAdapter adapter;
    private TextView tip_tv;
    private HttpUtil mHttpUtil;
    private TextView error_info_tv;
    /**
     * Sent with every order lookup and read when the request is built, so set it through
     * setParkNum before a plate reaches seven characters.
     */
    private String parkNum;
    /**
     * Non-null only after a successful lookup for the plate now entered. It is cleared below seven
     * characters and on close; while null, pay shows an error toast and detail does nothing.
     */
    private OrderChargeModel orderModel;
    private RecyclerView list_lv;
    private TextView plate_tv;
    private ParkPopViewPlateListAdapter listAdapter;
    /**
     * Null until the first successful getCars reply, which the plate selector treats like an empty
     * list.
     */
    private List<CarModel> carModels;
    public void setParkNum(String parkNum) {
        this.parkNum = parkNum;
    }
    public ParkPopView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ParkPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ParkPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        textChanged();
    }
    /**
     * Reloads saved cars so one added elsewhere appears in the list and selector.
     */
    public void refresh(){
        getCars();
    }
    public void hide() {
        setVisibility(View.GONE);
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_park_pop, this);
        et = findViewById(R.id.et);
        tip_tv = findViewById(R.id.tip_tv);
        cellsView = findViewById(R.id.tv_lv);
        ImageView question_iv=findViewById(R.id.question_iv);
        question_iv.setOnClickListener(this);
        ImageView bg_iv=findViewById(R.id.bg_iv);
        // bg_iv has no case in onClick, so its taps are consumed by the now clickable view and do
        // nothing else.
        bg_iv.setOnClickListener(this);
        ImageView close_iv=findViewById(R.id.close_iv);
        close_iv.setOnClickListener(this);
        TextView pay_button=findViewById(R.id.pay_button);
        pay_button.setOnClickListener(this);
        error_info_tv=findViewById(R.id.error_info_tv);
        list_lv=findViewById(R.id.list_lv);
        plate_tv=findViewById(R.id.plate_tv);
        // Characters are drawn transparent so they appear only through the grid cells.
        et.setTextColor(Color.TRANSPARENT);
        disableCopyAndPaste(et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits reach textChanged only when the field is set to freeze its text.
                if (et.getFreezesText()==true)
                {
                    textChanged();
                }
            }
        });
        // Eight columns make one row matching the eight-character cap in textChanged.
        cellsView.setLayoutManager(new GridLayoutManager(mContext, 8));
        adapter=new ParkPopViewAdapter(R.layout.item_park_pop_view,null);
        cellsView.setAdapter(adapter);
        textChanged();
        list_lv.setLayoutManager(new LinearLayoutManager(mContext));
        listAdapter=new ParkPopViewPlateListAdapter(R.layout.item_park_pop_view_plate_list,null);
        list_lv.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);


        plate_tv.setOnClickListener(this);

        mHttpUtil=HttpUtil.getInstance(mContext);

        getCars();
    }
    private void getCars(){
        mHttpUtil.get("carbing/listCarPlateCode", new HashMap<>(), new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success)
                {
                    // Round-trips the untyped data through JSON text to turn it into a CarModel
                    // list.
                    carModels= JSON.parseArray(JSON.toJSONString(result.data), CarModel.class);
                    listAdapter.setNewData(carModels);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Example: "ab12" becomes cells A, B, 1, 2 plus four empty strings, so the grid always shows
     * eight cells, and no lookup starts because it has fewer than seven characters.
     */
    private void textChanged(){
        String text=et.getText().toString().toUpperCase();
        if (text.length()>8)
        {
            text=text.substring(0,8);
            // If the watcher re-enters here, the text is already eight characters long, so no
            // further truncation happens.
            et.setTextKeepState(text);
        }
        List<String> datas=new ArrayList<>();
        for (int i=0;i<text.length();i++)
        {
            datas.add(text.substring(i,i+1));
        }
        List<String> newDatas=new ArrayList<>(datas);
        for (int i=0;i<8-datas.size();i++)
        {
            newDatas.add("");
        }
        adapter.setNewData(newDatas);
        adapter.notifyDataSetChanged();
        // Shorter input drops the current order so pay and detail stop acting on it.
        if (text.length()>=7)
        {
            getTempOrder(text);
        }
        else
        {
            orderModel=null;
        }
    }
    private void getTempOrder(String carPlateCode) {
        Map<String,String> param=new HashMap<>();
        param.put("parkNum",parkNum);
        param.put("carPlateCode",carPlateCode);
        mHttpUtil.post("app/parkOrder/getTempOrder", param, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean result) {
                // A reply for a plate no longer entered is dropped.
                if (!carPlateCode.equals(et.getText().toString().toUpperCase())) return;
                if (result.success)
                {
                    // The same JSON round-trip as in getCars, here producing one order whose
                    // shouldPayMoney is shown as the fee.
                    orderModel= JSON.parseObject(JSON.toJSONString(result.data), OrderChargeModel.class);
                    tip_tv.setText("停车费用 "+orderModel.shouldPayMoney+" 元");
                    error_info_tv.setText("");
                }
                else
                {
                    // The server message is kept in error_info_tv, and the pay button reuses it as
                    // its toast when no order exists.
                    tip_tv.setText("");
                    error_info_tv.setText(result.msg);
                }
            }
        });
    }
    /**
     * Blocks the copy/paste menu by consuming long clicks, cancelling every selection action mode
     * and switching off editor handles on each touch-down. A null field is ignored.
     */
    public  void disableCopyAndPaste(final EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            editText.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setInsertionDisabled(editText);
                    }
                    // Returning false leaves the touch to the EditText, so focus and cursor
                    // placement still work.
                    return false;
                }
            });
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }

                // Returning false cancels creation of the action mode, so no cut/copy/paste bar
                // appears.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Turns off the editor's insertion and selection handles through reflection
    private void setInsertionDisabled(EditText editText) {
        try {
            // Reads private framework fields; any lookup or access failure is only logged, and the
            // handles stay as they were.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);
            Class editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);
            Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            mSelectionControllerEnabledField.set(editorObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CarModel carModel=carModels.get(position);
        list_lv.setVisibility(GONE);
        plate_tv.setText(carModel.carPlateCode);
        // The position indexes carModels directly, and setting the text sends the chosen plate
        // through the watcher into textChanged.
        et.setText(carModel.carPlateCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_iv:
                onClose();
                break;
            case R.id.plate_tv:
                // With at least one saved car, a selection popup opens; otherwise the user is
                // asked whether to open BindVehicleActivity to add one.
                if(carModels!=null&&carModels.size()>=1){

                    LEUtil.showPopList(mContext, "请选择车辆", carModels, new PopListListener() {
                        @Override
                        public void didSelect(int position) {
                            CarModel carModel=carModels.get(position);
                            plate_tv.setText(carModel.carPlateCode);
                            et.setText(carModel.carPlateCode);
                        }
                    });
                }else {
                    MyUtil.showAlertDIY(mContext, "提示", "暂无车辆，是否前往添加车辆？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent=new Intent(mContext, BindVehicleActivity.class);
                                    mContext.startActivity(intent);
                                }
                            }, "添加", "取消");
                }


                break;
            case R.id.question_iv:
                // Details need an order number, so taps are ignored until a lookup has succeeded.
                if (orderModel!=null)
                {
                    Intent intent=new Intent(mContext, ParkOrderDetailActivity.class);
                    intent.putExtra("orderNum",orderModel.orderNum);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.pay_button:
                if (orderModel!=null){
                    Map<String,String> param=new HashMap<>();
                    param.put("orderNum",orderModel.orderNum);
                    // Posts only the order number. On success the server message is toasted and
                    // the popup is reset and hidden; on failure the message is toasted and the
                    // state is kept.
                    mHttpUtil.post("app/parkOrder/updatemoeny", param, new MyHttpListener(mContext, true) {
                        @Override
                        public void onRes(ResultBean result) {
                            if (result.success){
                                Toasty.success(mContext,result.msg).show();
                                onClose();

                            }else {
                                Toasty.error(mContext, result.msg).show();
                            }
                        }
                    });
                }else {
                    String errorMessage = "";
                    // Under seven raw characters means no plate is chosen. Otherwise the lookup's
                    // error text is shown, which is empty while that lookup is still pending.
                    if (et.getText().toString().length() < 7) {
                        errorMessage =  "请选择车辆进行支付";
                    } else {
                        errorMessage = error_info_tv.getText().toString();
                    }
                    Toasty.error(mContext , errorMessage).show();
                }
                break;
        }

    }
    /**
     * Clearing et empties the cells through the watcher when it is active, and orderModel is
     * nulled directly so pay cannot reuse the old order.
     */
    private void onClose() {
        orderModel=null;
        plate_tv.setText("选择车辆");
        et.setText("");
        tip_tv.setText("");
        error_info_tv.setText("");
        hide();
    }
}
