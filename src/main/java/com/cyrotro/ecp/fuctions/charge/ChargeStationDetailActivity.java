/*
 * Shows one charging station's details and lets the user favorite it, call its contact number,
 * open its device list or navigate to it. Each resume posts the station id from the siteInfo
 * extra, plus Constants.Lat and Constants.Lng, to /station/getStation. A successful reply becomes
 * siteDetail, and displayInfo fills the views and the fields the click handlers read later. Until
 * that first reply, siteDetail, phoneNumber and end stay null, and the favorite and device-list
 * handlers return early. The favorite state isCol is set from the server in displayInfo and
 * flipped only after a successful save or delete.
 */
package com.cyrotro.ecp.fuctions.charge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.adapter.TimeSharingAdapter;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.common.ActivityUtil;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButton;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButtonListener;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.IsInstalledApp;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.view.MyListView;
import com.shehuan.niv.NiceImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_charege_station_detail)
public class ChargeStationDetailActivity extends BaseActivity
{
    /**
     * Null until the first successful station reply; each later reply replaces it.
     */
    private Site siteDetail;
    @ViewInject(R.id.time_sharing_charge_layout)
    private MyListView tsmView;
    @ViewInject(R.id.no_stc_text_tip)
    private TextView showTip;
    private TimeSharingAdapter adapter;
    @ViewInject(R.id.low_interface)
    private TextView slowTv;
    @ViewInject(R.id.fast_interface)
    private TextView fastTv;
    @ViewInject(R.id.carrier_text)
    private TextView operName;
    @ViewInject(R.id.address_tv)
    private TextView address;
    @ViewInject(R.id.serve_fee)
    private TextView serveFee;
    @ViewInject(R.id.explain)
    private TextView explain;
    @ViewInject(R.id.station_image)
    private NiceImageView station_img;
    @ViewInject(R.id.station_name)
    private TextView stationName;
    @ViewInject(R.id.distance_in_detail)
    private TextView distance_tv;
    @ViewInject(R.id.park_fee_tv)
    private TextView park_fee_tv;
    /**
     * e_str, phoneNumber, lat, lng, distance and end are all copied from siteDetail in
     * displayInfo.
     */
    private String e_str;
    private String phoneNumber;
    private double lat, lng;
    private String distance;
    /**
     * Mirrors whether the station is in the user's favorites and picks which endpoint the toggle
     * calls; every station reply overwrites it.
     */
    private boolean isCol = false;
    /**
     * A Site built only from the station's coordinates, handed to the map helpers as the
     * destination.
     */
    private Site end;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("站点详情");
        setRightBarButtonImage(R.mipmap.icon_nav_col);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getData();
    }

    @Override
    public void rightBarButtonClicked(View view)
    {
        // Ignores taps before the station has loaded and taps that AntiShakeUtils.isInvalidClick
        // rejects; needLogin returning true also stops here.
        if (siteDetail == null || AntiShakeUtils.isInvalidClick(view)) return;
        if (ActivityUtil.getInstance(mContext).needLogin()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("stationId", siteDetail.id);
        map.put("favoritesType", siteDetail.stationType);
        // The same stationId and favoritesType body goes to /favorites/save when not yet favorited
        // and to /favorites/delete otherwise. The icon and isCol change only in the success
        // branch, so a failed request leaves both as they were.
        if (!isCol)
        {
            mHttpUtil.post("/favorites/save", map, new MyHttpListener(mContext, false)
            {
                @Override
                public void onRes(ResultBean resultBean)
                {
                    if (resultBean.success)
                    {
                        setRightBarButtonImage(R.mipmap.icon_nav_col_b);
                        isCol = true;
                        showSuccess("已收藏");
                    }
                    else
                    {
                        showError(resultBean.msg);
                    }
                }
            });
        }
        else
        {
            mHttpUtil.post("/favorites/delete", map, new MyHttpListener(mContext, false)
            {
                @Override
                public void onRes(ResultBean resultBean)
                {
                    if (resultBean.success)
                    {
                        setRightBarButtonImage(R.mipmap.icon_nav_col);
                        isCol = false;
                        showSuccess("已取消收藏");
                    }
                    else
                    {
                        showError(resultBean.msg);
                    }
                }
            });
        }
    }

    @Event(R.id.call_phone)
    private void callPhone(View view)
    {
        // The sheet's action button is labelled with the phone number itself; tapping it either
        // places the call or first asks for the call permission.
        SheetButton button = new SheetButton(phoneNumber, new SheetButtonListener()
        {
            @Override
            public void onClick(SheetButton button)
            {
                // Below Android 6.0 permissions are granted at install time, so no runtime check
                // is made. From 6.0 on, a missing CALL_PHONE grant starts a request whose answer
                // arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        return;
                    }
                    else
                    {
                        // Resolves to the String overload below, not to the View-taking click
                        // handler.
                        callPhone(phoneNumber);
                    }
                }
                else
                {
                    callPhone(phoneNumber);
                }
            }
        });
        button.setTextColor(Color.parseColor("#2472E6"));
        SheetButton cancel = new SheetButton("取消", null);
        sheetDialog.showBottomSheet("", true, cancel, button);
    }

    /**
     * Request code that ties the permission result back to this call request.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 9;

    private void callPhone(String phone)
    {
        // ACTION_CALL dials at once instead of opening the dialer, which is why the CALL_PHONE
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE)
        {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before the first entry is read; a grant retries the call with the stored number.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                callPhone(phoneNumber);
                return;
            }
            else
            {
                showTip("授权失败");
                return;
            }
        }
    }

    @Event(R.id.gotoCdz)
    private void gotoCdzList(View view)
    {
        // Passes the station's id and name under the keys ChargePieActivity reads back when it
        // fetches devices.
        if (siteDetail == null) return;
        Intent intent = new Intent(mContext,ChargePieActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id",siteDetail.id);
        bundle.putString("stationName",siteDetail.stationName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Event(R.id.go_nav)
    private void navigate(View view)
    {
        // Each button checks this package list, gathered once when the sheet opens. On a match it
        // hands end to the matching MyUtil navigation helper; otherwise it shows a toast asking to
        // install that app.
        final List<String> hasInstall = IsInstalledApp.hasMap(mContext);
        PromptButton bdNavigation = new PromptButton("百度地图", new PromptButtonListener()
        {
            @Override
            public void onClick(PromptButton button)
            {
                if (hasInstall.contains("com.baidu.BaiduMap"))
                {
                    MyUtil.toBaidu(mContext, end);
                }
                else
                {
                    Toast.makeText(mContext, "请下百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
        PromptButton gdNavigation = new PromptButton("高德地图", new PromptButtonListener()
        {
            @Override
            public void onClick(PromptButton button)
            {
                if (hasInstall.contains("com.autonavi.minimap"))
                {
                    MyUtil.toGaodeNavi(mContext, end);
                }
                else
                {
                    Toast.makeText(mContext, "请下载高德地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
        PromptButton cancel = new PromptButton("取消", null);
        dialog.showAlertSheet("", true, cancel, gdNavigation, bdNavigation);
    }

    private void getData()
    {
        Bundle bundle = getIntent().getExtras();
        // The siteInfo extra supplies only the id; the full record comes from the server.
        Site site = (Site) bundle.getSerializable("siteInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("lat", Constants.Lat);
        map.put("lng", Constants.Lng);
        map.put("id", site.id);
        // The second listener argument is true only on the first load, while siteDetail is still
        // null, and false on later resumes.
        mHttpUtil.post("/station/getStation", map, new MyHttpListener(mContext, siteDetail == null)
        {
            @Override
            public void onRes(ResultBean resultBean)
            {
                if (resultBean.success)
                {
                    siteDetail = JSON.parseObject(JSON.toJSONString(resultBean.data), Site.class);
                    displayInfo();
                }
                else
                {
                    showError(resultBean.msg);
                }
            }
        });
    }

    private void displayInfo()
    {
        if (siteDetail == null) return;
        if (siteDetail.favorites)
        {
            isCol = true;
            setRightBarButtonImage(R.mipmap.icon_nav_col_b);
        }
        else
        {
            isCol = false;
            setRightBarButtonImage(R.mipmap.icon_nav_col);
        }
        // lat and lng feed both the navigation target end and the distance label.
        lat = siteDetail.lat;
        lng = siteDetail.lng;
        e_str = siteDetail.explain;
        end = new Site(lat,lng);
        // A null splitHourDTOs shows the tip text instead of the time-of-day price list; otherwise
        // a new adapter is built over the server's list.
        if (siteDetail.splitHourDTOs == null)
        {
            showTip.setVisibility(View.VISIBLE);
        }
        else
        {
            adapter = new TimeSharingAdapter(this, R.layout.sharing_charge_item, siteDetail.splitHourDTOs);
            tsmView.setAdapter(adapter);
        }
        distance = MyUtil.getDistance(new Site(lat, lng));
        distance_tv.setText(distance);
        stationName.setText(siteDetail.stationName);
        // The image URL is Constants.URL_IMAGE_GLOBAL followed by stationPic; centerCrop fills the
        // view and the placeholder shows while the image loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.image_no_ele);
        Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + siteDetail.stationPic).apply(options).into(station_img);
        // Each count reads idle over total, so 3 idle out of 8 fast connectors shows as 3/8.
        fastTv.setText(siteDetail.fastIdleNumber + "/" + siteDetail.fastTotalNumber);
        slowTv.setText(siteDetail.slowIdleNumber + "/" + siteDetail.slowTotalNumber);
        address.setText(siteDetail.address);
        phoneNumber = siteDetail.leaderPhone;
        operName.setText(siteDetail.operName);
        // The fee number is joined to a per-unit price suffix, so a serviceFee of 0.8 shows as
        // 0.8元/度.
        serveFee.setText(siteDetail.serviceFee+"元/度");
        explain.setText(siteDetail.explain != null ? siteDetail.explain : e_str);
        // After each successful reply, the loaded station is handed to MyUtil.saveObjectToDb.
        MyUtil.saveObjectToDb(siteDetail);
        park_fee_tv.setText(siteDetail.parkMoney);
    }
}
