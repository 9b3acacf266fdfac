// Stand-in for the Baidu map SDK (not served by any registry here): a plain map area with no tiles.
// The centre point is a red dot; each marker is a label placed by its position relative to the
// centre, the shorter side spanning RANGE_KM each way; a marker outside the area stays at its edge.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    static final double RANGE_KM = 10;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#E8EFE4"));
        centrePaint.setColor(Color.parseColor("#E53935"));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        double pixelsPerKm = Math.min(w, h) / 2.0 / RANGE_KM;
        LatLng centre = map.centre;
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i);
            LatLng p = ((Marker) label.getTag()).getPosition();
            double east = centre == null ? 0 : (p.longitude - centre.longitude) * 111.32 * Math.cos(Math.toRadians(centre.latitude));
            double north = centre == null ? 0 : (p.latitude - centre.latitude) * 110.57;
            int mw = label.getMeasuredWidth();
            int mh = label.getMeasuredHeight();
            int x = Math.max(0, Math.min((int) (w / 2.0 + east * pixelsPerKm) - mw / 2, w - mw));
            int y = Math.max(0, Math.min((int) (h / 2.0 - north * pixelsPerKm) - mh, h - mh));
            label.layout(x, y, x + mw, y + mh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, centrePaint);
    }
}
