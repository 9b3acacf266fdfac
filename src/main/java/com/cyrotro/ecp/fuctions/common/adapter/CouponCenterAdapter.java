/*
 * Shows claimable coupons from mList and sends a claim request when a row's get_coupon_layout is
 * tapped. getView turns each MyCoupon into text and images. appliedRange 1 picks the charging
 * label, amount and red artwork, and any other value picks the parking ones. couponContent 1 adds
 * a spend-threshold line. A tap calls getCoupon, which posts the coupon id with the shared
 * activityId field through HttpUtil; on success it shows a toast and redraws the list. mList must
 * be non-null before the list asks for its count.
 */
package com.cyrotro.ecp.fuctions.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.model.CouponClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCenterAdapter extends BaseAdapter {
    
    public CouponClickListener listener;
    public List<MyCoupon> mList;
    /**
     * Sent with every claim in getCoupon, so it must hold the current activity before any row is
     * tapped; a null value goes into the request map as is.
     */
    public String activityId;

    public RequestOptions chargeImg;
    public RequestOptions parkImg;
    private Context mContext;

    public CouponCenterAdapter(Context context) {
        this.mContext = context;
        chargeImg = new RequestOptions().centerCrop().placeholder(R.mipmap.coupon_new);
        parkImg = new RequestOptions().centerCrop().placeholder(R.mipmap.coupon_green);

    }

    @Override
    public int getCount() {
        // Unlike getItem, there is no null check here, so mList must be assigned before the count
        // is requested.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null || mList.size() == position) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Taken through getItem, which returns null only at position == size; the list view asks
        // only for positions below getCount.
        final MyCoupon coupon = (MyCoupon) getItem(position);
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.coupon_center_list_view_to_get, null);
            holder = new ViewHolder();

            holder.limit_tag = view.findViewById(R.id.limit_tag);
            holder.get_coupon_layout = view.findViewById(R.id.get_coupon_layout);
            holder.coupon_val = view.findViewById(R.id.coupon_val);
            holder.coupon_type = view.findViewById(R.id.coupon_type);
            holder.coupon_type_str = view.findViewById(R.id.coupon_type_str);
            holder.coupon_val_real = view.findViewById(R.id.coupon_val_real);
            holder.condition_text = view.findViewById(R.id.condition_text);
            holder.limit_time = view.findViewById(R.id.limit_time);
            holder.condition = view.findViewById(R.id.condition);
            holder.image_type = view.findViewById(R.id.image_type);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String appStr = "";
        // appliedRange 1 selects the charging label, and every other value falls to parking.
        if (coupon.appliedRange == 1) {
            appStr = "充电";
        } else {
            appStr = "停车";
        }
        String typeStr = appStr + (coupon.couponContent == 1 ? "满减券" : "立减券");
        holder.coupon_type.setText(appStr);
        holder.coupon_type_str.setText(coupon.couponName);
        String faceMoneyStr = "";
        // Uses the same split as above: charging coupons show minusAmount1, the rest show
        // minusAmount2, and both value views get the same string.
        if (coupon.appliedRange == 1) {
            faceMoneyStr = coupon.minusAmount1;
        } else {
            faceMoneyStr = coupon.minusAmount2;
        }
        holder.coupon_val.setText(faceMoneyStr);
        holder.coupon_val_real.setText(faceMoneyStr);
        // couponContent 1 is the threshold kind: the condition row appears with satisfyAmount, so
        // 50 gives 满50元立减. Other kinds hide the row with GONE, which also resets a recycled row
        // that showed it.
        if (coupon.couponContent == 1) {
            holder.condition.setVisibility(View.VISIBLE);
            String condStr = "满" + coupon.satisfyAmount + "元立减";
            holder.condition_text.setText(condStr);
        } else {
            holder.condition.setVisibility(View.GONE);
        }
        // Images are set on every bind, so a recycled row from the other range cannot keep stale
        // artwork.
        if (coupon.appliedRange == 1) {
            holder.image_type.setImageResource(R.mipmap.coupon_new);
            holder.get_coupon_layout.setBackgroundResource(R.mipmap.coupon_red);
        } else {
            holder.image_type.setImageResource(R.mipmap.coupon_green);
            holder.get_coupon_layout.setBackgroundResource(R.mipmap.coupon_yellow);
        }

        String useTimeEndStr = coupon.useTimeEndStr;
        String result = "";
        // With no fixed end date the validity is relative: effectiveDays 7 gives 领取后7天, counted
        // from claiming.
        if (StringUtils.isEmpty(useTimeEndStr)) {
            result = "领取后" + coupon.effectiveDays + "天";
        } else {
            result = useTimeEndStr;
        }
        String limitStr = "有效期至:" + result;
        holder.limit_time.setText(limitStr);

        // A new listener on each bind captures this row's coupon and replaces the one left from
        // the row's previous position.
        holder.get_coupon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCoupon(coupon.couponId);
            }
        });
        return view;
    }

 

    class ViewHolder {
        RelativeLayout limit_tag;
        RelativeLayout get_coupon_layout;
        TextView coupon_val;
        TextView coupon_type;
        TextView coupon_type_str;
        TextView coupon_val_real;
        TextView condition_text;
        TextView limit_time;
        RelativeLayout condition;
        ImageView image_type;
    }

    /**
     * Builds the request from the tapped coupon's id and the adapter's activityId and posts it to
     * /couponTrack/save. The response handler branches on result.success.
     */
    private void getCoupon(String couponId) {
        HttpUtil httpUtil = HttpUtil.getInstance(mContext);
        Map<String, Object> params = new HashMap<>();
        params.put("couponId", couponId);
        params.put("activityId", activityId);
        httpUtil.post("/couponTrack/save", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                // On success only a toast and notifyDataSetChanged follow; mList is not changed
                // here, so rows redraw from the same data. On failure the server's msg is shown as
                // a warning.
                if (result.success) {
                    Toasty.success(mContext, "领取成功", Toast.LENGTH_SHORT, true).show();
                    notifyDataSetChanged();
                } else {
                    Toasty.warning(mContext, result.msg, Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }
}
