/*
 * Lets the user register a vehicle: a licence-plate field typed on a custom keyboard, a brand
 * field, a model field, and two fields picked from server dictionaries (vehicle type and power
 * type). onCreate starts both dictionary requests. The picker callbacks store the chosen
 * dictionary code and show its name. submit checks every field in a fixed order, then posts the
 * plate, brand, model and the two stored codes. If the post succeeds, the screen closes.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.DictModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.KeyboardUtil;
import com.cyrotro.ecp.utils.util.OnMyIndexSelectListener;
import com.cyrotro.ecp.utils.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_vehicle)
public class BindVehicleActivity extends BaseActivity {
    private EditText mEditText;
    private KeyboardUtil keyboardUtil;
    @ViewInject(R.id.text_license_plate)
    private TextView licensePlate;
    @ViewInject(R.id.text_vehicle_brand)
    private TextView text_vehicle_brand;
    @ViewInject(R.id.text_power_type_title)
    private TextView powerEt;
    @ViewInject(R.id.text_vehicle_type_title)
    private TextView typeEt;
    @ViewInject(R.id.text_vehicle_model)
    private EditText text_vehicle_model;
    /**
     * Dictionary code of the chosen vehicle type, set only when an entry is picked in
     * selectCarType; submit sends it as carType.
     */
    private String typeCode;
    /**
     * Dictionary code of the chosen power type, set only in selectPowerType's callback; submit
     * sends it as powerType.
     */
    private String powerCode;

    /**
     * Starts empty and is replaced when getCarType's reply arrives, so a tap before the reply gets
     * the "no options" message.
     */
    private List<DictModel> carType = new ArrayList<>();
    private List<DictModel> powerType = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("绑定车辆");
        initSoftKeyBoard();

        getCarType();
        getCarPowerType();
    }

    /**
     * The plate field uses the in-app KeyboardUtil keyboard instead of the system input method,
     * and its text changes are only logged.
     */
    private void initSoftKeyBoard() {
        mEditText = findViewById(R.id.text_license_plate);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The keyboard helper is made on the first touch, which is also the only
                        // time hideSoftInputMethod is called; later touches just show it again.
                        if (keyboardUtil == null) {
                            keyboardUtil = new KeyboardUtil(BindVehicleActivity.this, mEditText);
                            keyboardUtil.hideSoftInputMethod();
                            keyboardUtil.showKeyboard();
                        } else {
                            keyboardUtil.showKeyboard();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mEditText.performClick();
                        break;
                    default:
                        break;
                }
                // Returning false lets the EditText still handle the touch itself, so it keeps
                // focus and cursor placement.
                return false;
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i("字符变换前", charSequence + "-" + i + "-" + i1 + "-" + i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i("字符变换中", charSequence + "--" + i + "-" + i1 + "-" + i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("字符变换后", "afterTextChanged");
            }
        });
    }

    //获取车类型
    private void getCarType() {
        Map<String, Object> param = new HashMap<>();
        param.put("tYPECODE", "CustomerCenter_car_type");
        // Both dictionary lists come from the same endpoint, told apart only by the tYPECODE
        // value.
        mHttpUtil.get("/dictionaryBase/list", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    // res.data is serialised back to JSON and parsed again to turn the generic
                    // reply into typed DictModel objects.
                    carType = JSON.parseArray(JSON.toJSONString(res.data), DictModel.class);
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    //获取车动力类型
    private void getCarPowerType() {
        Map<String, Object> param = new HashMap<>();
        param.put("tYPECODE", "CustomerCenter_power_type");
        mHttpUtil.get("/dictionaryBase/list", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    powerType = JSON.parseArray(JSON.toJSONString(res.data), DictModel.class);
                } else {
                    showError(res.msg);
                }
            }
        });
    }


    @Event(value = R.id.text_vehicle_type_title)
    private void selectCarType(View view) {
        // Also covers the reply not having arrived yet, or the request having failed, since the
        // list then stays empty.
        if (carType == null || carType.size() == 0) {
            showInfo("无可供选择的车辆类型");
            return;
        }
        showDictPop(carType, "请选择车辆类型", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                // The index is valid here because showDictPop builds the picker rows in the same
                // order as carType.
                DictModel dictModel = carType.get(index);
                typeCode = dictModel.dictcode;
                typeEt.setText(dictModel.dictname);
            }
        });
    }

    @Event(value = R.id.text_power_type_title)
    private void selectPowerType(View view) {
        if (powerType == null || powerType.size() == 0) {
            showInfo("无可供选择的动力类型");
            return;
        }
        showDictPop(powerType, "请选择动力类型", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                DictModel dictModel = powerType.get(index);
                powerCode = dictModel.dictcode;
                powerEt.setText(dictModel.dictname);
            }
        });
    }

    @Event(R.id.button_submit)
    private void submit(View view) {
        // Repeated taps on the button within a short interval are dropped, so the bind request is
        // not posted twice.
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        String carPlateCode = licensePlate.getText().toString().trim();
        if (StringUtils.isBlank(carPlateCode)) {
            showInfo("车牌号不能为空");
            return;
        }
        // Upper-casing before the match lets lower-case Latin letters pass, because the pattern
        // only lists A-Z.
        carPlateCode = carPlateCode.toUpperCase();
        String regular = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领台A-Z]{1}[A-Z]{1}(([0-9]{5}[DF])|([DF]([A-HJ-NP-Z0-9])[0-9]{4})))|([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领台A-Z]{1}[A-Z]{1}[A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]{1})";
        if (!carPlateCode.matches(regular)) {
            showInfo("请输入正确的车牌号");
            return;
        }
        String brand = text_vehicle_brand.getText().toString().trim();
        if (StringUtils.isBlank(brand)) {
            showInfo("车辆品牌不能为空");
            return;
        }
        String carModel = text_vehicle_model.getText().toString().trim();
        if (StringUtils.isBlank(carModel)) {
            // The field's own hint text is used as the error message.
            showInfo(text_vehicle_model.getHint().toString());
            return;
        }
        // Only the shown names are checked here; the codes sent below come from the picker
        // callbacks.
        String type = typeEt.getText().toString().trim();
        if (StringUtils.isBlank(type)) {
            showInfo("请选择车辆类型");
            return;
        }
        String powerCon = powerEt.getText().toString().trim();
        if (StringUtils.isBlank(powerCon)) {
            showInfo("请选择动力类型");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("carPlateCode", carPlateCode);
        param.put("carBrand", brand);
        param.put("carType", typeCode);
        param.put("carModel", carModel);
        param.put("powerType", powerCode);
        mHttpUtil.post("/carbing/bingdingCar", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess(res.msg);
                    // Closes the screen after a successful bind.
                    onBackPressed();
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Names are added in list order, so the index the picker returns maps straight back to the
     * same DictModel.
     */
    private void showDictPop(List<DictModel> dict, String title, OnMyIndexSelectListener listener) {
        List<String> stringList = new ArrayList<>();
        for (DictModel dictModel : dict) {
            stringList.add(dictModel.dictname);
        }
        showPopView(stringList, title, listener);
    }

    private void showPopView(final List<String> list, String title, final OnMyIndexSelectListener listener) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是选择选项索引
                listener.selectIndex(options1);
            }
        }).setTitleText(title)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(15)
                .build();
        pvOptions.setPicker(list);
        pvOptions.show();
    }
}
