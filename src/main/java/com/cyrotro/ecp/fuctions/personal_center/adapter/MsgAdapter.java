/*
 * Binds message entries to rows with the message text, its creation time and an unread marker.
 * getCount treats a null list as empty, and getView reads mList directly for positions below that
 * count.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.MsgModel;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Context mContext;

    public List<MsgModel> mList;

    public MsgAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int pos) {
        // Returns null when the list is missing or pos equals its size.
        return mList != null && mList.size() != pos ? mList.get(pos) : null;
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MsgModel model = mList.get(position);
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            viewHolder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
            viewHolder.red_spot = (ImageView) convertView.findViewById(R.id.red_spot);
             convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An iSREAD of 0 marks the message as unread and shows the red spot. Any other value hides
        // the spot with INVISIBLE, which keeps its space in the row.
        if (model.iSREAD==0){
            viewHolder.red_spot.setVisibility(View.VISIBLE);
        }else {
            viewHolder.red_spot.setVisibility(View.INVISIBLE);
        }
        viewHolder.msg_title.setText(model.mESSCONTENT);
        viewHolder.msg_time.setText(model.createdAtStr);
        return convertView;
    }

    private class ViewHolder {
        TextView msg_time,msg_title;
        ImageView red_spot;
    }
}
