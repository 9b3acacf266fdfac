// Stand-in for the Baidu map SDK (not served by any registry here): the map of a MapView, holding
// its centre and its markers (shown as labels that call the marker click listener when tapped).
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private OnMarkerClickListener markerClickListener;
    LatLng centre;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        centre = update.target;
        view.requestLayout();
    }

    public void clear() {
        view.removeAllViews();
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView label = new TextView(view.getContext());
        label.setText(options.title);
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.parseColor("#327AE5"));
        label.setPadding(8, 4, 8, 4);
        label.setTag(marker);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }
}
