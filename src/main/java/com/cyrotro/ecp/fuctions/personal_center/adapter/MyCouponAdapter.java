/*
 * Turns the coupon records in mList into list rows: one layout is inflated per row, and its child
 * views are cached in a ViewHolder stored as the row's tag. Callers fill the public mList, and the
 * list view then calls getCount, getItem and getView. getView works out each row's range label,
 * amount, condition line, validity text and status label from the coupon's appliedRange,
 * couponContent, useTimeEndStr and useStatus codes. The row background is set twice, first by
 * range and then by use status, so the status choice is what shows.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCouponClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

    public List<MyCoupon> mList;
    public MyCouponClickListener listener;
    private Context mContext;
    /**
     * Glide options that centre-crop an image and show the charging or parking coupon picture as a
     * placeholder while it loads.
     */
    private RequestOptions chargeImg;
    private RequestOptions parkImg;

    public MyCouponAdapter(Context context) {
        mList = new ArrayList<>();
        this.mContext = context;
        chargeImg = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.coupon_new);
        parkImg = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.coupon_green);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MyCoupon getItem(int position) {
        // Returns null only when position equals the list size; any other index goes straight to
        // List.get, where an index past the end throws IndexOutOfBoundsException.
        if ((mList != null) && (mList.size() != position)) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        final MyCoupon coupon = getItem(position);
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its children are looked up once; recycled rows take the holder back from their tag
        // instead.
        if (converView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.layout_coupon_sub_list_view, null);
            holder = new ViewHolder();
            holder.limit_tag = converView.findViewById(R.id.limit_tag);  // 限制标签
            holder.get_coupon_layout = converView.findViewById(R.id.get_coupon_layout);
            holder.coupon_val = converView.findViewById(R.id.coupon_val);
            holder.coupon_type = converView.findViewById(R.id.coupon_type);
            holder.coupon_type_str = converView.findViewById(R.id.coupon_type_str);
            holder.coupon_val_real = converView.findViewById(R.id.coupon_val_real);
            holder.condition_text = converView.findViewById(R.id.condition_text);
            holder.limit_time = converView.findViewById(R.id.limit_time);
            holder.condition = converView.findViewById(R.id.condition);
            holder.image_type = converView.findViewById(R.id.image_type);
            holder.use_status_tv = converView.findViewById(R.id.use_status_tv);
            converView.setTag(holder);

        } else {
            holder = (ViewHolder) converView.getTag();
        }

        String typeStr;
        // appliedRange 1 is labelled charging; every other value, unknown codes included, is
        // treated as parking.
        if (coupon.appliedRange == 1) {
            typeStr = "充电";
        } else {
            typeStr = "停车";
        }

        String titleStr;
        // couponContent 1 is a spend-threshold coupon; any other value is a flat discount.
        if (coupon.couponContent == 1) {
            titleStr = "满减券";
        } else {
            titleStr = "立减券";
        }
        String couponTitle = typeStr + titleStr;
        holder.coupon_type.setText(typeStr);
        holder.coupon_type_str.setText(coupon.couponName);
        // set coupon value
        String couponVal;
        // The amount comes from minusAmount1 for range 1 and from minusAmount2 otherwise, and the
        // same text fills both value views.
        if (coupon.appliedRange == 1) {
            couponVal = coupon.minusAmount1;
        } else {
            couponVal = coupon.minusAmount2;
        }
        holder.coupon_val.setText(couponVal);
        holder.coupon_val_real.setText(couponVal);
        // 如果是满减券 需要判断 否则隐藏
        if (coupon.couponContent == 1) {
            // Visibility is set on both branches because a recycled row may carry the state of a
            // different coupon.
            holder.condition.setVisibility(View.VISIBLE);
            // For example, satisfyAmount 100 produces 满100元立减.
            String valStr = "满" + coupon.satisfyAmount + "元立减";
            holder.condition_text.setText(valStr);
        } else {
            holder.condition.setVisibility(View.GONE);
        }
        // 设置底部背景图片和样式
        if (coupon.appliedRange == 1) {
            // The icon set here stays, but the background set on the next line is replaced at the
            // end of getView by the one chosen from the use status.
            holder.image_type.setImageResource(R.mipmap.coupon_new);
            holder.get_coupon_layout.setBackgroundResource(R.mipmap.coupon_red);
        } else {
            holder.image_type.setImageResource(R.mipmap.coupon_green);
            holder.get_coupon_layout.setBackgroundResource(R.mipmap.coupon_yellow);
        }
        // 设置有效期字符串
        // 如果时间为空
        String couponTime = coupon.useTimeEndStr;
        String validTimeStr = "有效期至:";
        // With no end date (null or empty), validity counts from when the coupon is claimed; for
        // example, effectiveDays 30 gives 有效期至:领取后30天.
        if (StringUtils.isEmpty(couponTime)) {
            validTimeStr += "领取后" + coupon.effectiveDays + "天";
        } else {
            validTimeStr += couponTime;
        }
        holder.limit_time.setText(validTimeStr);

        // 0：未使用；1：已使用；2：已过期；3：已废弃
        int statusId = 0;
        // For an unknown status, statusId stays 0, and setBackgroundResource(0) then removes the
        // row background.
        int status = coupon.useStatus;
        switch (status) {
            case 0:
                statusId = R.mipmap.coupon_red;
                // typeStr is reused from here on and now holds the status label, not the range
                // label.
                typeStr = "未使用";
                break;
            case 1:
                statusId = R.mipmap.coupon_bg_green;
                typeStr = "已使用";
                break;
            case 2:
                // 设置为黄色的券
                statusId = R.mipmap.coupon_yellow;
                typeStr = "已过期";
                break;
            case 3:
                // 设置为灰色
                statusId = R.mipmap.coupon_bg_gray;
                typeStr = "已废弃";
                break;
            default:
                typeStr = "未知";
                break;
        }
        holder.use_status_tv.setText(typeStr);
        holder.get_coupon_layout.setBackgroundResource(statusId);
        return converView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout limit_tag;
        RelativeLayout get_coupon_layout;
        TextView coupon_val; // 券内容
        TextView coupon_type; // 券类型
        TextView coupon_type_str; // 类型名称
        TextView coupon_val_real; // 真实券内容
        TextView condition_text; // 条件内容
        RelativeLayout condition;
        TextView limit_time; // 有效期..至..
        ImageView image_type; // 图片类型
        TextView use_status_tv;
    }
}
