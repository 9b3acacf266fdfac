/*
 * Shows titled image slots that switch between an upload button and a preview with a delete
 * button, depending on whether the slot's imageurl is empty. Taps on the preview and on the upload
 * button go to the public listener with the row position. Delete clears the URL in the model
 * itself and refreshes the list, so the slot goes back to the upload state. The listener must be
 * assigned before any tap, because the handlers call it without a null check.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImgUploadClickListener;

import java.util.List;

public class UploadIMGWithTitleAdapter extends ArrayAdapter<ImageModel> {
    private Context mContext;
    private int resourceId;

    /**
     * Assigned by the caller; preView and openPopUp are invoked on it directly from the click
     * handlers.
     */
    public ImgUploadClickListener listener;

    public UploadIMGWithTitleAdapter(Context context, int textViewResourceId, List<ImageModel> objectList) {
        super(context, textViewResourceId, objectList);
        mContext = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ImageModel img = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.img_btn_upload = (ImageView) convertView.findViewById(R.id.img_btn_upload);
            viewHolder.img_uploaded_preview = (ImageView) convertView.findViewById(R.id.img_uploaded_preview);
            viewHolder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
            viewHolder.img_title = (TextView) convertView.findViewById(R.id.img_title);

            viewHolder.upload_layout = (RelativeLayout) convertView.findViewById(R.id.upload_layout);
            viewHolder.preview_layout= (RelativeLayout) convertView.findViewById(R.id.preview_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Handlers are set again on every bind, so a recycled row reports its current position and
        // not the one it was first created for.
        viewHolder.img_uploaded_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.preView(position);
            }
        });

        viewHolder.img_title.setText(img.imgTitle);

        // Only an empty string counts as "no image"; a null imageurl fails the equals check and so
        // takes the preview branch.
        if (!"".equals(img.imageurl)) {
            viewHolder.upload_layout.setVisibility(View.GONE);
            viewHolder.preview_layout.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(img.imageurl)
                    .into(viewHolder.img_uploaded_preview);
        } else {
            viewHolder.upload_layout.setVisibility(View.VISIBLE);
            viewHolder.preview_layout.setVisibility(View.GONE);
            // Loading null into the preview clears any image a recycled row showed for an earlier
            // slot.
            Glide.with(mContext)
                    .load((Drawable) null)
                    .into(viewHolder.img_uploaded_preview);
        }
        viewHolder.img_btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openPopUp(position);
            }
        });

        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only the in-memory model; notifyDataSetChanged reruns getView, which now
                // takes the empty-URL branch and shows the upload button again.
                img.imageurl = "";
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView img_btn_upload;
        ImageView img_uploaded_preview;
        ImageView img_delete;
        TextView img_title;

        RelativeLayout upload_layout;
        RelativeLayout preview_layout;
    }
}
