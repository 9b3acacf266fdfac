/*
 * Displays a list of image thumbnails that Glide loads from Constants.URL_IMAGE_GLOBAL joined with
 * each OpinionImgModel's imageurl, and forwards taps to listener.preView with the row position.
 * Callers set mList and listener directly; getCount tolerates a null list, and getView only runs
 * for positions below that count.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageListClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionImgModel;
import com.shehuan.niv.NiceImageView;

import java.util.List;
import com.cyrotro.ecp.utils.util.Constants;

public class ImageListAdapter extends BaseAdapter {
    private Context mContext;

    public List<OpinionImgModel> mList;
    public ImageListClickListener listener;

    private RequestOptions optionsCharge;

    public ImageListAdapter(Context c) {
        mContext = c;
        // Built once and shared by every load: images are centre-cropped, and the image_no_ele
        // placeholder shows until loading finishes.
        optionsCharge = new RequestOptions().centerCrop().placeholder(R.mipmap.image_no_ele);
    }

    public Object getItem(int pos) {
        return mList != null && mList.size() != pos ? mList.get(pos) : null;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        OpinionImgModel model = mList.get(position);
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_image_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (NiceImageView) convertView.findViewById(R.id.img);
             convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 每次绑定都更新点击位置，复用的视图不会沿用旧的位置
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.preView(position);
             }
        });
        // Loading into a recycled ImageView makes Glide replace any earlier request for that view,
        // so an old image does not land in a reused row.
        Glide.with(mContext)
                .load(Constants.URL_IMAGE_GLOBAL + model.imageurl)
                .apply(optionsCharge)
                .into(viewHolder.img);
         return convertView;
    }

    private class ViewHolder {
        NiceImageView img;
    }
}
