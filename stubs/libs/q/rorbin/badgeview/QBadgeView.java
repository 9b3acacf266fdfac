// Stand-in for BadgeView (not served by any registry here): draws a red number/dot badge in a corner of the target
// view, through the target's overlay (the target stays where it is in its layout).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends Drawable implements Badge {
    private final float density;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;
    private int number;

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        background.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
        offsetX = offsetY = padding = 2 * density;
    }

    public Badge bindTarget(final View target) {
        this.target = target;
        target.getOverlay().add(this);
        target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setBounds(0, 0, right - left, bottom - top);
            }
        });
        setBounds(0, 0, target.getWidth(), target.getHeight());
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return refresh();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        return refresh();
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? padding * density : padding;
        return refresh();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return refresh();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            background.setShadowLayer(2 * density, 0, density, 0x55000000);
        } else {
            background.clearShadowLayer();
        }
        return refresh();
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        return refresh();
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored here and the badge is simply cleared, whereas BadgeView
        // plays a burst animation before hiding when it is true.
        setBadgeNumber(0);
    }

    private Badge refresh() {
        invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (number == 0) {
            return;
        }
        String label = number > 99 ? "99+" : number > 0 ? String.valueOf(number) : "";
        Paint.FontMetrics metrics = text.getFontMetrics();
        float height = label.isEmpty() ? 8 * density : metrics.descent - metrics.ascent + padding * 2;
        float width = Math.max(height, label.isEmpty() ? 0 : text.measureText(label) + padding * 2);
        Rect box = new Rect();
        Gravity.apply(gravity, Math.round(width), Math.round(height), getBounds(), Math.round(offsetX), Math.round(offsetY), box);
        RectF shape = new RectF(box);
        canvas.drawRoundRect(shape, height / 2, height / 2, background);
        if (!label.isEmpty()) {
            canvas.drawText(label, shape.centerX(), shape.centerY() - (metrics.ascent + metrics.descent) / 2, text);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
