/*
 * Lists charging and parking sites from siteList. Each row shows the name, a distance from MyUtil,
 * fast and slow idle/total counts and a station picture. stationType decides the placeholder and
 * whether a parking space count appears. Constants.switchBtnNet decides whether the picture is
 * fetched by URL or replaced by a local image. Both row buttons are rebound on every getView: one
 * opens ChargePieActivity for the station, the other opens a sheet for navigating with an
 * installed map app. siteList must be non-null before the count is read.
 */
package com.cyrotro.ecp.fuctions.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.ChargePieActivity;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.IsInstalledApp;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.text.DecimalFormat;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class SearchCenterAdapter extends BaseAdapter {
    /**
     * Assigned from outside; getCount reads size() with no null check.
     */
    public List<Site> siteList;
    private Context mContext;
    private RequestOptions optionsCharge;
    private RequestOptions optionsPark;

    public SearchCenterAdapter(Context context) {
        this.mContext = context;
        // Each station kind has its own placeholder: image_no_ele for charging and image_no_park
        // for parking, chosen in getView by stationType.
        optionsCharge = new RequestOptions().centerCrop().placeholder(R.mipmap.image_no_ele);
        optionsPark = new RequestOptions().centerCrop().placeholder(R.mipmap.image_no_park);
    }

    @Override
    public int getCount() {
        return siteList.size();
    }

    @Override
    public Object getItem(int position) {
        if (siteList == null || siteList.size() == position) {
            return null;
        }
        return siteList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // getItem returns null only at position == size, a position the list view does not bind.
        final Site station = (Site) getItem(position);
        if (convertView == null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.search_center, null);
            holder = new ViewHolder();
            holder.station_image = view.findViewById(R.id.station_image);
            holder.station_name = view.findViewById(R.id.station_name);
            holder.distance = view.findViewById(R.id.station_distance);
            holder.fastInterface = view.findViewById(R.id.fast_interface);
            holder.lowInterface = view.findViewById(R.id.low_interface);
            holder.parkSpace = view.findViewById(R.id.park_space);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.station_name.setText(station.stationName);

        DecimalFormat df = new DecimalFormat("#0.00");
        // Only the station's coordinates are passed, wrapped in a new Site; the shown text is
        // whatever MyUtil.getDistance returns.
        String disStr = MyUtil.getDistance(new Site(station.lat, station.lng));


        holder.distance.setText(disStr);


        // Shows idle count over total, so 3 free of 8 fast connectors reads 3/8; slow connectors
        // use the same form below.
        String fastStr = station.fastIdleNumber + "/" + station.fastTotalNumber;
        holder.fastInterface.setText(fastStr);

        String lowStr = station.slowIdleNumber + "/" + station.slowTotalNumber;

        holder.lowInterface.setText(lowStr);
        // stationType 2 is a parking station and fills the space count; other types clear it and
        // use the charging placeholder.
        if (station.stationType == 2) {
            holder.parkSpace.setText(station.num + "");
            // With switchBtnNet false no network load is made, and the local no-park image is
            // shown instead.
            if (Constants.switchBtnNet) {
                Glide.with(mContext).load(MyUtil.getImageUrlString(station.stationPic)).apply(optionsPark).into(holder.station_image);
            } else {
                Glide.with(mContext).load(R.mipmap.image_no_park).into(holder.station_image);
            }
        } else {
            // Cleared so a recycled parking row does not keep its space count on a charging
            // station.
            holder.parkSpace.setText("");
            if (Constants.switchBtnNet) {
                Glide.with(mContext).load(MyUtil.getImageUrlString(station.stationPic)).apply(optionsCharge).into(holder.station_image);
            } else {
                Glide.with(mContext).load(R.mipmap.image_no_ele).into(holder.station_image);
            }
        }
        // The button is looked up on each bind rather than kept in the holder, and the new
        // listener captures this row's station.
        view.findViewById(R.id.btn_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that AntiShakeUtils flags as invalid are dropped before any activity
                // starts.
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }
                Intent intent = new Intent(mContext, ChargePieActivity.class);
                // The next screen receives the station id and name as extras under the keys id and
                // stationName.
                Bundle bundle = new Bundle();
                bundle.putInt("id", station.id);
                bundle.putString("stationName", station.stationName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Site site = station;
                // Installed map packages are read once when the sheet opens, and the buttons below
                // check that list when tapped.
                final List<String> hasInstall = IsInstalledApp.hasMap(mContext);
                // Casts the adapter's context, so the adapter must be built with an Activity for
                // this tap to work.
                final PromptDialog promptDialog = new PromptDialog((Activity) mContext);

                PromptButton baiduButton = new PromptButton("百度地图", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Navigation starts only when the Baidu map package is in the list;
                        // otherwise a toast asks the user to install it.
                        if (hasInstall.contains("com.baidu.BaiduMap")) {
                            MyUtil.toBaidu(mContext, station);
                        } else {
                            Toast.makeText(mContext, "请下百度地图", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                PromptButton gaodeButton = new PromptButton("高德地图", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        if (hasInstall.contains("com.autonavi.minimap")) {
                            MyUtil.toGaodeNavi(mContext, station);
                        } else {
                            Toast.makeText(mContext, "请下载高德地图", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Buttons are passed as cancel, Gaode, Baidu, and cancel carries no listener.
                promptDialog.showAlertSheet("", true,
                        new PromptButton("取消", null), gaodeButton, baiduButton);
            }
        });
        return view;
    }

    /**
     * Caches the six child views once per inflated row; the two buttons are looked up separately
     * on each bind.
     */
    class ViewHolder {
        ImageView station_image;
        TextView station_name;
        TextView distance;
        TextView fastInterface;
        TextView lowInterface;
        TextView parkSpace;
    }
}
