/*
 * Drives a picture grid with one cell per URL in mList, loaded with Glide, plus a trailing cell
 * holding the upload button and a count text while fewer than eight pictures are present. Each tap
 * goes to the public InspectImgClickListener with the cell position: the upload button to
 * openPopUp, the remove icon to removeImg and the picture to preView. isForWhat sets the mode: 0
 * and 1 show the remove icon and the trailing upload layout, while 2 hides the remove icon and
 * leaves the trailing cell empty. getView reads mList and every tap reads listener with no null
 * check, so the owner sets both first.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgClickListener;

import java.util.List;

public class InspectImgAdapter extends BaseAdapter {

    public List<String> mList;
    /**
     * The cap on pictures: getCount drops the trailing cell once the list reaches it, and the
     * count text reads the list size over this value.
     */
    private static int MAX_SELECT_PIC_NUM = 8;

    /**
     * 0:featrue 1:detail 2:previews
     * */
    public int isForWhat;
    public InspectImgClickListener listener;

    private Context mContext;

    public InspectImgAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // With 3 URLs num is 4, so 3 pictures plus the trailing cell show; with 8 URLs num is 9,
        // above the cap, and only the 8 pictures show; a null list gives one cell.
        int num = mList != null ? mList.size() + 1 : 1;
        if (num > MAX_SELECT_PIC_NUM) {
            return mList.size();
        } else {
            return num;
        }
    }

    @Override
    public Object getItem(int position) {
        // The trailing cell sits at the position equal to the list size, so it maps to null rather
        // than to a URL.
        if (null == mList || mList.size() == position) {
            return null;
        } else {
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.issue_item_img, null);
            holder = new ViewHolder();
            holder.upload_img_layout = convertView.findViewById(R.id.upload_img_layout);
            holder.img_item = convertView.findViewById(R.id.img_item);
            holder.valid_num_img = convertView.findViewById(R.id.valid_num_img);
            holder.img_layout = convertView.findViewById(R.id.img_layout);
            holder.remove_image = convertView.findViewById(R.id.remove_image);
            holder.upload_img_btn = convertView.findViewById(R.id.upload_img_btn);
            convertView.setTag(holder);
        } else {
            // The listeners below are created again on every bind, so a recycled cell reports its
            // current position and not the one it was first built for.
            holder = (ViewHolder) convertView.getTag();
        }

        /*
         * 上传图片按钮
         * */
        holder.upload_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openPopUp(position);
            }
        });

        /*
         * 删除按钮
         * */
        switch (isForWhat) {
            // A value other than 0, 1 or 2 matches no case and leaves the icon as the recycled
            // cell had it.
            case 0:
                holder.remove_image.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.remove_image.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.remove_image.setVisibility(View.GONE);
                break;
        }

        holder.remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.removeImg(position);
            }
        });

        /*
         * 跳转图片预览页面
         * */
        holder.img_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.preView(position);
            }
        });

        /*
         * 设置图片样式
         * */
        if (isForWhat == 2) {
            // Positions below the size are pictures; the one at the size is the trailing cell.
            if (position < mList.size()) {
                holder.img_layout.setVisibility(View.VISIBLE);
                holder.upload_img_layout.setVisibility(View.GONE);

                String imgUrl = mList.get(position);

                // Glide loads into the reused ImageView, so the new URL replaces whatever the
                // recycled cell showed before.
                Glide.with(mContext)
                        .load(imgUrl)
                        .into(holder.img_item);
            } else {
                holder.upload_img_layout.setVisibility(View.GONE);
                holder.img_layout.setVisibility(View.GONE);
                // In preview mode both layouts are gone and only the count text is refreshed, for
                // example 5/8 with five URLs.
                holder.valid_num_img.setText(mList.size() + "/" + MAX_SELECT_PIC_NUM);
            }
        } else {
            if (position < mList.size()) {
                holder.img_layout.setVisibility(View.VISIBLE);
                holder.upload_img_layout.setVisibility(View.GONE);

                String imgUrl = mList.get(position);

                Glide.with(mContext)
                        .load(imgUrl)
                        .into(holder.img_item);
            } else {
                // In editing modes the trailing cell shows the upload layout, and with 3 URLs the
                // count reads 3/8.
                holder.upload_img_layout.setVisibility(View.VISIBLE);
                holder.img_layout.setVisibility(View.GONE);
                holder.valid_num_img.setText(mList.size() + "/" + MAX_SELECT_PIC_NUM);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout upload_img_layout;
        ImageView img_item;
        RelativeLayout img_layout;
        TextView valid_num_img;
        ImageView remove_image;
        ImageView upload_img_btn;
    }
}
