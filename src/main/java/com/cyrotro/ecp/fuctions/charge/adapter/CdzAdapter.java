/*
 * Binds a list of CdzModel charging devices to ListView rows. Each row shows a status icon, a
 * Glide-loaded device picture, and the name, power, port type and voltage text. The caller fills
 * the public mList and stationName fields and then refreshes the list; getCount reports zero while
 * mList is null. Rows are recycled through a ViewHolder kept in the view tag. The button row
 * appears only for status 20_000001, and both of its buttons start ChargeAndBookConfirmDialog with
 * the same model and station name, differing only in the isWhich flag.
 */
package com.cyrotro.ecp.fuctions.charge.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.CdzModel;
import com.cyrotro.ecp.utils.dialog.ChargeAndBookConfirmDialog;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.shehuan.niv.NiceImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CdzAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Set by the caller. getItem indexes it directly, which is only reached for positions below
     * getCount, and getCount reports zero while this is null.
     */
    public List<CdzModel> mList = null;

    /**
     * Read when a button is clicked rather than when the row is bound, so a value assigned after
     * binding still reaches the dialog.
     */
    public String stationName;

    private RequestOptions optionsCharge;
    private RequestOptions optionsPark;

    public CdzAdapter(Context context) {
        this.mContext = context;

        // Both option sets crop the image to fill the view and show a local placeholder until the
        // network image is ready. Glide ties each load to its target ImageView, so a recycled
        // row's older request is replaced.
        optionsCharge = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.image_no_ele);
        optionsPark = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.image_no_park);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final CdzModel cdzM = (CdzModel) getItem(i);
        ViewHolder viewHolder;

        // Only a freshly inflated row does the findViewById lookups; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cdz_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.free_state_img = view.findViewById(R.id.free_state_img);
            viewHolder.cdz_image = view.findViewById(R.id.cdz_image);
            viewHolder.cdz_number = view.findViewById(R.id.cdz_number);
            viewHolder.power_value = view.findViewById(R.id.power_value);
            viewHolder.equipment_type = view.findViewById(R.id.equipment_type);
            viewHolder.btn_charge = view.findViewById(R.id.btn_charge);
            viewHolder.btn_book = view.findViewById(R.id.btn_book);

            viewHolder.tools_btn_layout = view.findViewById(R.id.tools_btn_layout);
            viewHolder.voltage_val = view.findViewById(R.id.voltage_val);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is set in both branches because a recycled row may still carry the state of
        // its previous item. currentStatus must be non-null, since equals is called on it.
        if (!cdzM.currentStatus.equals("20_000001")) {
            viewHolder.tools_btn_layout.setVisibility(View.GONE);
        } else {
            viewHolder.tools_btn_layout.setVisibility(View.VISIBLE);
        }

        //设置图片状态
        Map<String, Integer> cdzStateMaps = new HashMap<>();
        cdzStateMaps.put("20_000001",R.mipmap.icon_stake_status_20_000001);
        cdzStateMaps.put("20_000002",R.mipmap.icon_stake_status_20_000002);
        cdzStateMaps.put("20_000003",R.mipmap.icon_stake_status_20_000003);
        cdzStateMaps.put("20_000004",R.mipmap.icon_stake_status_20_000004);
        cdzStateMaps.put("20_000005",R.mipmap.icon_stake_status_20_000005);
        cdzStateMaps.put("20_000006",R.mipmap.icon_stake_status_20_000006);
        // The map is rebuilt on every bind. A status outside its six keys makes get return null,
        // and unboxing that into resId throws NullPointerException.
        int resId = cdzStateMaps.get(cdzM.currentStatus);

        viewHolder.free_state_img.setImageResource(resId);

        //load service image..
        Glide.with(mContext).load(MyUtil.getImageUrlString(cdzM.devicePic)).apply(optionsCharge).into(viewHolder.cdz_image);

        viewHolder.cdz_number.setText(cdzM.deviceName);
        viewHolder.power_value.setText(cdzM.power);
        viewHolder.equipment_type.setText(cdzM.devicePortTypeStr);

        viewHolder.voltage_val.setText(cdzM.voltage);

        // cdzM is final so the anonymous listener captures this row's model. A new listener
        // replaces the old one on each bind, so a recycled row never opens the dialog for its
        // previous item.
        viewHolder.btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到充电预订弹窗
                Intent intent = new Intent(mContext, ChargeAndBookConfirmDialog.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("model", cdzM);
                bundle.putBoolean("isWhich",true); //true表示预定，false表示充电
                bundle.putString("name", stationName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });

        // Carries the same extras as the booking listener except isWhich, so the dialog tells the
        // two actions apart by that flag alone.
        viewHolder.btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到充电确认弹窗
                Intent intent = new Intent(mContext, ChargeAndBookConfirmDialog.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("model", cdzM);
                bundle.putBoolean("isWhich",false); //true表示预定，false表示充电
                bundle.putString("name", stationName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return view;

    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        NiceImageView cdz_image;
        ImageView free_state_img;
        TextView cdz_number;
        TextView power_value;
        TextView equipment_type;
        TextView btn_charge;
        TextView btn_book;

        RelativeLayout tools_btn_layout;
        TextView voltage_val;
    }
}
