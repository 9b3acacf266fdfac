/*
 * Supplies grid cells from the public mList: one square, centre-cropped image per entry, loaded
 * with Glide. When isForDisplay is false, one more cell at the end shows a plus sign. Callers set
 * the two public fields directly, and as with any BaseAdapter the grid shows changes only after
 * notifyDataSetChanged.
 */
package com.cyrotro.ecp.utils.view.photoview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.util.List;

/**
 * Cells of LEPhotoView's grid: one square thumbnail per image, then a "+" cell at position
 * mList.size() unless isForDisplay.
 */
public class ImageGridViewAdapter extends BaseAdapter {
    public List<ImageModel> mList;
    public boolean isForDisplay;
    private Context mContext;
    private RequestOptions options;

    public ImageGridViewAdapter(Context context) {
        this.mContext = context;
        options = new RequestOptions().centerCrop();
    }

    private int imageCount() {
        // A null list counts as empty, so an editing grid with no list shows only the plus cell.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getCount() {
        // Three images give three cells for display and four while editing, the fourth, at
        // position 3, being the plus cell.
        return isForDisplay ? imageCount() : imageCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The plus position has no item and returns null.
        return position < imageCount() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = cellSize(parent);
        // Positions at or past the image count get the plus cell; a recycled view is reused only
        // when its type fits, since the grid may pass either kind to either position.
        if (position >= imageCount()) {
            // 加号
            TextView plus = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            plus.setText("+");
            plus.setGravity(Gravity.CENTER);
            plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            plus.setTextColor(Color.parseColor("#999999"));
            plus.setBackgroundColor(Color.parseColor("#EEEEEE"));
            plus.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return plus;
        }
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // Glide's into on a reused view replaces that view's earlier request, so a late load
        // cannot land in the wrong cell.
        Glide.with(mContext).load(MyUtil.getImageUrlString(mList.get(position).imageurl)).apply(options).into(imageView);
        return imageView;
    }

    /**
     * Square cells: the column width of the grid, or 80dp before the grid knows it.
     */
    private int cellSize(ViewGroup parent) {
        // Before layout the column width is not known, which is caught by the check for a value
        // above zero.
        if (parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0) {
            return ((GridView) parent).getColumnWidth();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mContext.getResources().getDisplayMetrics());
    }
}
