/*
 * Drives an image-picking grid: one cell for each selected image path in mList, plus a trailing
 * add cell while the count is under MAX_SELECT_PIC_NUM. Each cell passes taps to the
 * OpinionImgClickListener with its own position: the add button opens the picker popup, the remove
 * icon removes an image, and the image itself opens a preview. mList has to be set before the grid
 * renders, because getView reads its size, and listener has to be set before any tap.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionImgClickListener;

import java.util.List;

public class OpinionImgAdapter extends BaseAdapter {
    /**
     * The cap on selected images, also shown as the denominator of the counter in the add cell.
     */
    private static  int MAX_SELECT_PIC_NUM = 8;
    public List<String> mList;
    private Context mContext;
    public OpinionImgClickListener listener;

    public OpinionImgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Counts the images plus one add cell and drops the add cell once the total would pass the
        // cap. With 7 images this returns 8, add cell included; with 8 images it would be 9, so it
        // returns 8 and no add cell appears.
        int count = 1;
        if (mList != null) {
            count = 1 + mList.size();
        }
        if (count > MAX_SELECT_PIC_NUM) {
            return mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The add cell sits at position mList.size(), so it gets null here.
        if ((this.mList != null) && (this.mList.size() != position)) {
            return this.mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("info", "postion" + position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_opinion_item, null);
            holder = new ViewHolder();
            holder.upload_img_layout = convertView.findViewById(R.id.upload_img_layout);
            holder.img_item = convertView.findViewById(R.id.img_item);
            holder.valid_num_img = convertView.findViewById(R.id.valid_num_img);
            holder.img_layout = convertView.findViewById(R.id.img_layout);
            holder.remove_image = convertView.findViewById(R.id.remove_image);
            holder.upload_img_btn = convertView.findViewById(R.id.upload_img_btn);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three click listeners are set again on every bind so that a recycled cell reports
        // its current position.
        holder.upload_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.openPopUp(position);
            }
        });
        holder.remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImg(position);
            }
        });

        holder.img_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.preView(position);
            }
        });
        // Positions below the list size are images; the position equal to the size is the add
        // cell, whose counter reads, for example, 3/8 with three images chosen.
        if (position < mList.size()) {
            holder.img_layout.setVisibility(View.VISIBLE);
            holder.upload_img_layout.setVisibility(View.GONE);

            String imagePath = mList.get(position);
            // Glide loads the stored path string into the cell's image view.
            Glide.with(mContext).load(imagePath).into(holder.img_item);
        } else {
            holder.upload_img_layout.setVisibility(View.VISIBLE);
            holder.img_layout.setVisibility(View.GONE);
            holder.valid_num_img.setText(mList.size() + "/" + MAX_SELECT_PIC_NUM);
        }

        return convertView;
    }


    private class ViewHolder {
        RelativeLayout upload_img_layout;
        ImageView img_item;
        TextView valid_num_img;
        RelativeLayout img_layout;
        ImageView remove_image;
        ImageView upload_img_btn;
    }

}
