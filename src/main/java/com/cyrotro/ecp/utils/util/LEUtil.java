/*
 * Two helpers: a list dialog for choosing one of the user's cars by plate, and an intent that
 * opens the charging animation screen for an order.
 */
package com.cyrotro.ecp.utils.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotro.ecp.fuctions.order.ChargeAnimationActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;
import com.cyrotro.ecp.utils.view.poplistview.listener.PopListListener;

import java.util.List;

/**
 * 弹出选择列表、跳转充电动画页
 */
public class LEUtil {

    /**
     * 车牌列表弹窗，选中后回调下标
     */
    public static void showPopList(Context context, String title, List<CarModel> cars, final PopListListener listener) {
        // The plates keep the list's order, so the index passed to didSelect is also the index
        // into cars.
        String[] plates = new String[cars.size()];
        for (int i = 0; i < cars.size(); i++) {
            plates[i] = cars.get(i).carPlateCode;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(plates, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.didSelect(which);
                    }
                })
                .show();
    }

    /**
     * 打开充电中动画页（订单号、桩编号）
     */
    public static void jumpToOrderAnimationDetailWithOrderNumAndDeviceId(Context context, String orderNum, String deviceId) {
        Intent intent = new Intent(context, ChargeAnimationActivity.class);
        Bundle bundle = new Bundle();
        // The extras are stored under the keys orderNum and deviceId; whatever reads them must use
        // the same strings.
        bundle.putString("orderNum", orderNum);
        bundle.putString("deviceId", deviceId);
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
