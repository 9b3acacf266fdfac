/*
 * Renders feedback entries as rows showing the topic, the date, the user's text, an optional reply
 * and an optional horizontal strip of attached images. For a row with images, getView builds a
 * fresh ImageListAdapter over that entry's imageList and sizes the grid through changeGridView so
 * all the images sit in one row. It also sets a preview callback that prefixes each image path
 * with Constants.URL_IMAGE_GLOBAL and opens the Mango viewer at the tapped position. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageListClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionImgModel;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionModel;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.view.MyGridView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.cyrotro.ecp.utils.util.Constants;

public class OpinionAdapter extends BaseAdapter {
    public List<OpinionModel> mList;
    private Context mContext;

    public OpinionAdapter(Context mContext) {
        mList = new ArrayList<>();
        this.mContext = mContext;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when position equals the list size; other indexes are passed straight
        // to List.get.
        if ((this.mList != null) && (this.mList.size() != position)) {
            return this.mList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int clickPosition = position;
        ViewHolder holder;
        // Reads mList directly, so position has to be within the list.
        final OpinionModel opinionModel = mList.get(clickPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_opinion_list, null);
            holder = new ViewHolder();
            holder.topics = convertView.findViewById(R.id.topics);
            holder.commit_date = convertView.findViewById(R.id.commit_date);
            holder.opinion_text = convertView.findViewById(R.id.opinion_text);
            holder.response_text = convertView.findViewById(R.id.response_text);
            holder.opinion_img_grid = convertView.findViewById(R.id.opinion_img_grid);
            holder.reply_layout = convertView.findViewById(R.id.reply_layout);
            holder.horizontal_scrollView = convertView.findViewById(R.id.horizontal_scrollView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.topics.setText(opinionModel.opinionTypeStr);
        holder.commit_date.setText(opinionModel.feedbackTimeStr);
        // Visibility is set on both branches because a recycled row may have been hidden for an
        // earlier entry.
        if (StringUtils.isBlank(opinionModel.opinionContent)) {
            holder.opinion_text.setVisibility(View.GONE);
        } else {
            holder.opinion_text.setVisibility(View.VISIBLE);
            holder.opinion_text.setText(opinionModel.opinionContent);
        }

        // A blank reply hides the whole reply block, not just the text.
        if (StringUtils.isBlank(opinionModel.replyContent)) {
            holder.reply_layout.setVisibility(View.GONE);
        } else {
            holder.reply_layout.setVisibility(View.VISIBLE);
            holder.response_text.setText(opinionModel.replyContent);
        }
        // imageList has to be non-null here; an empty list hides the image strip.
        if ((opinionModel.imageList.size() == 0)) {
            holder.horizontal_scrollView.setVisibility(View.GONE);
        } else {
            holder.horizontal_scrollView.setVisibility(View.VISIBLE);
            // 进行渲染
            ImageListAdapter adapter = new ImageListAdapter(mContext);
            adapter.mList = opinionModel.imageList;
            final List<MultiplexImage> images = new ArrayList<>();
            // Image paths are copied into maps under the key imageurl at bind time; the preview
            // callback reads them later, when a tap happens.
            final List<Map<String, Object>> imageUrl = new ArrayList<>();
            for (OpinionImgModel img : opinionModel.imageList) {
                Map<String, Object> item = new HashMap<>();
                item.put("imageurl", img.imageurl);
                imageUrl.add(item);
            }
            changeGridView(mContext, holder.opinion_img_grid, opinionModel.imageList);
            adapter.listener = new ImageListClickListener() {
                @Override
                public void preView(int pos) {
                    // images is cleared on every tap so that repeated previews do not pile up
                    // duplicate entries.
                    images.clear();
                    for (Map<String, Object> item : imageUrl) {
                        // Concatenating with an empty string turns a null path into the text null
                        // instead of throwing.
                        String url = "" + item.get("imageurl");
                        MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL
                                + url, 1);
                        images.add(image);
                    }
                    if (images.size() > 0) {
                        // The image list and the start position are handed to Mango before open is
                        // called.
                        Mango.setImages(images);
                        Mango.setPosition(pos);
                        Mango.open(mContext);
                    } else {
                        Toasty.info(mContext, "没有可以查看的图片").show();
                    }
                }
            };
            holder.opinion_img_grid.setAdapter(adapter);
        }
        return convertView;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Multiplying by density and adding 0.5 before truncation rounds to the nearest pixel; for
        // example, 50 dp at density 2.75 is 137.5 + 0.5 = 138 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Forces the grid into one row: its width is (itemWidth + spacing) times the image count, and
     * its column count equals the image count. At density 2, three images give item 100 px and
     * spacing 26 px, so (100 + 26) × 3 = 378 px.
     */
    private void changeGridView(Context context, GridView gridView, List<OpinionImgModel> infos) {
        // 每个item 照片的w和h 是 50
        int itemWidth = dip2px(context, 50);
        int spacing = dip2px(context, 13);

        // 在每个item的宽度基础上，增加值为spacing的间距
        int allWidth = (int) ((itemWidth + spacing) * infos.size());

        // 总宽度为所有item的宽度和间距之和
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);

        // 设置列宽和间距
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(spacing);

        // NO_STRETCH keeps each column at itemWidth instead of widening the columns to fill the
        // grid.
        gridView.setStretchMode(GridView.NO_STRETCH);

        // 设置列的数量为列表数
        gridView.setNumColumns(infos.size());

        // 设置不获取焦点
        gridView.setFocusable(false);
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView topics;
        TextView commit_date;
        TextView opinion_text;
        TextView response_text;
        MyGridView opinion_img_grid;
        RelativeLayout reply_layout;
        HorizontalScrollView horizontal_scrollView;
    }

}
