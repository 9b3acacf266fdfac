/*
 * Fills a list of activity rows from mList, one ActivityModel per row, and reuses inflated rows
 * through a ViewHolder kept as the view's tag. Each row gets a fixed label, a Glide-loaded header
 * image, the title and a status line. getView works out that status line from activityStatus and
 * endTimeStr against the current time. mList is read on every call, so after it changes the list
 * needs notifyDataSetChanged to redraw.
 */
package com.cyrotro.ecp.fuctions.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.model.ActivityModel;
import com.cyrotro.ecp.utils.view.MixtureTextView;
import com.shehuan.niv.NiceImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.cyrotro.ecp.utils.util.Constants;

public class ActivityAdapter extends BaseAdapter {
    /**
     * Set from outside; getCount treats null as empty, but getView indexes it without a check.
     */
    public List<ActivityModel> mList;
    private Context mContext;
    private RequestOptions optionsCharge;


    public ActivityAdapter(Context context) {
        this.mContext = context;
        // Center-cropped images, with image_no_ele shown while a load is in progress.
        optionsCharge = new RequestOptions().centerCrop().placeholder(R.mipmap.image_no_ele);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list and for a position equal to the size; any other position
        // goes straight to the list.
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
        ActivityModel activityModel = mList.get(position);
        // Inflates the row and looks up its child views only for a new row; a recycled convertView
        // brings its holder back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_activity_center_item, null);
            holder = new ViewHolder();

            holder.activity_content = view.findViewById(R.id.activity_content);
            holder.head_img = view.findViewById(R.id.head_img);
            holder.activity_title = view.findViewById(R.id.activity_title);
            holder.limit_str = view.findViewById(R.id.limit_str);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.activity_content.setText("优惠券");
        // The image address is URL_IMAGE_GLOBAL followed by the model's headImg path.
        Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + activityModel.headImg).apply(optionsCharge).into(holder.head_img);
        holder.activity_title.setText(activityModel.title);
        // Starts as the ended text, and any exception in the try block leaves it there, so a bad
        // endTimeStr shows as ended.
        String limitStr = "活动已结束";
        if (activityModel.activityStatus == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Formatting and reparsing the current time drops its milliseconds, so both dates
                // are compared at whole-second precision in the same pattern.
                Date now = sdf.parse(sdf.format(new Date()));
                // endTimeStr must match yyyy-MM-dd HH:mm:ss; otherwise parse throws and the catch
                // below keeps the ended text.
                Date endTime = sdf.parse(activityModel.endTimeStr);
                if (now.after(endTime)) {
                    limitStr = "活动已结束";
                } else {
                    long milSecond = endTime.getTime() - now.getTime();
                    // Only reached when now is not after endTime, so zero means the end is this
                    // very second, and the line is left empty.
                    if (milSecond > 0) {
                        // Integer division peels off each unit: 97,500,000 ms gives 1 day, then 27
                        // − 24 = 3 hours, then 1625 − 1440 − 180 = 5 minutes.
                        long days = milSecond / (1000 * 60 * 60 * 24);
                        long hours = (milSecond / (1000 * 60 * 60)) - (days * 24);
                        long minutes = (milSecond / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
                        long seconds = (milSecond / (1000)) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
                        // Whole days win over hours: 1 day 3 hours shows only 1天. Under a day,
                        // hours and minutes are zero-padded, so 3 h 5 min reads 03小时05分钟.
                        if (days > 0) {
                            limitStr = "距离结束 还有" + days + "天";
                        } else {
                            limitStr = "距离结束 还有" + (hours < 10 ? ("0" + hours) : (hours)) + "小时" + (minutes < 10 ? ("0" + minutes) : (minutes)) + "分钟";
                        }
                    } else {
                        limitStr = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            limitStr = "活动已结束";
        }
        holder.limit_str.setText(limitStr);

        return view;
    }

    /**
     * Caches the four child views once per inflated row, so a rebind needs no findViewById.
     */
    class ViewHolder {
        MixtureTextView activity_content;
        NiceImageView head_img;
        TextView activity_title;
        TextView limit_str;
    }
}
