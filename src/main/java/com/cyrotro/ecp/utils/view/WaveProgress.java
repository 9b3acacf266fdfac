/*
 * Draws a circular gauge: a pale disc, water clipped to the disc whose level rises with the value,
 * a round-capped arc whose sweep grows with the value, and the rounded percentage with a hint line
 * above it. Two animators drive redraws. One moves the stored value to a new target, and the other
 * loops a 0..1 wave offset. Each only writes a field and calls invalidate, and onDraw derives all
 * geometry from the view size on every pass.
 */
package com.cyrotro.ecp.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyrotro.ecp.utils.util.Constants;

/**
 * A circle filled up to the value (0..100) with a moving wave, an arc around it for the same
 * value, and the percentage in the middle. setValue may animate from the old value to the new one;
 * the wave keeps moving until stopWaveAnimator is called or the view leaves the window.
 */
public class WaveProgress extends View {
    private static final String HINT = "当前电量";

    private Paint mBgCirclePaint;
    private Paint mArcPaint;
    private Paint mWavePaint;
    private Paint mValuePaint;
    private Paint mUnitPaint;
    private Paint mHintPaint;
    private Path mWavePath = new Path();
    private Path mClipPath = new Path();
    private RectF mArcRect = new RectF();

    private float mValue = Constants.DEFAULT_VALUE;
    // Horizontal shift of the wave, 0..1 of a wavelength.
    private float mWaveOffset;
    /**
     * Kept so a later setValue or detaching can cancel a value animation that is still running.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Null when no wave loop exists; stopWaveAnimator resets it so the next setValue builds a new
     * loop.
     */
    private ValueAnimator mWaveAnimator;

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgCirclePaint = new Paint();
        mBgCirclePaint.setAntiAlias(Constants.ANTI_ALIAS);
        mBgCirclePaint.setColor(Color.parseColor("#E8F4FF"));

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(Constants.ANTI_ALIAS);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(dp(Constants.DEFAULT_ARC_WIDTH));
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#1E88E5"));

        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(Constants.ANTI_ALIAS);
        mWavePaint.setColor(Color.parseColor("#8064B5F6"));

        mValuePaint = textPaint(Constants.DEFAULT_UNIT_SIZE, "#0D47A1");
        mUnitPaint = textPaint(Constants.DEFAULT_VALUE_SIZE, "#0D47A1");
        mHintPaint = textPaint(Constants.DEFAULT_HINT_SIZE, "#333333");
    }

    private Paint textPaint(int sizeSp, String color) {
        Paint paint = new Paint();
        paint.setAntiAlias(Constants.ANTI_ALIAS);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor(color));
        return paint;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(Constants.DEFAULT_SIZE);
        // resolveSize keeps the default size under wrap_content, takes an exact size as given, and
        // caps it by an AT_MOST limit; width and height are resolved apart, so the view may be
        // non-square.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float arcWidth = dp(Constants.DEFAULT_ARC_WIDTH);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The arc stroke is centred on this radius, so half its width stays as margin inside the
        // smaller side; a view too small for that draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcWidth;
        if (radius <= 0) {
            return;
        }
        // With a max of 100, a value of 130 draws as 1.0 and -5 as 0.
        float percent = Math.max(0, Math.min(mValue, Constants.DEFAULT_MAX_VALUE)) / Constants.DEFAULT_MAX_VALUE;

        canvas.drawCircle(cx, cy, radius, mBgCirclePaint);

        // The water line rises with the value; the wave flattens towards empty and full, so 0 shows
        // no water and 100 a full circle.
        float inner = radius - arcWidth / 2;
        // inner is the arc's inner edge, so water never runs under the arc; with cy 150, inner 100
        // and percent 0.25, the water line sits at 200, a quarter of the way up from the bottom.
        float waterY = cy + inner - 2 * inner * percent;
        // Full height is capped at a quarter of inner, then scaled by the distance to the nearer
        // end: percent 0.5 gives 4*0.5 capped at 1, 0.1 gives 0.4, and 0 or 1 give a flat line.
        float amplitude = Math.min(Constants.DEFAULT_WAVE_HEIGHT / 2f, inner / 4) * Math.min(1f, 4 * Math.min(percent, 1 - percent));
        float waveLength = 2 * inner;
        float left = cx - inner;
        mWavePath.reset();
        // The path starts one wavelength left of the circle and ends one wavelength right of it,
        // both at the bottom edge, so the closed shape covers the disc below the wave for any
        // offset.
        mWavePath.moveTo(left - waveLength, cy + inner);
        // Offset 0..1 moves the wave start right by up to one wavelength; the sine repeats every
        // wavelength, so offset 1 looks like 0 and the loop restart does not jump.
        float startX = left - waveLength + mWaveOffset * waveLength;
        mWavePath.lineTo(startX, waterY);
        for (float x = startX; x <= cx + inner + waveLength; x += 4) {
            double phase = (x - startX) / waveLength * 2 * Math.PI;
            mWavePath.lineTo(x, (float) (waterY + amplitude * Math.sin(phase)));
        }
        mWavePath.lineTo(cx + inner + waveLength, cy + inner);
        mWavePath.close();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, inner, Path.Direction.CW);
        // save and restore keep the circular clip to the water only, so the arc and the text are
        // not clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        canvas.drawPath(mWavePath, mWavePaint);
        canvas.restore();

        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mArcRect, Constants.DEFAULT_START_ANGLE, Constants.DEFAULT_SWEEP_ANGLE * percent, false, mArcPaint);

        // The number is the rounded clamped value, so it matches the fill and the arc rather than
        // the raw input.
        String value = String.valueOf(Math.round(percent * Constants.DEFAULT_MAX_VALUE));
        float valueWidth = mValuePaint.measureText(value);
        float unitWidth = mUnitPaint.measureText("%");
        // ascent is negative, so this baseline puts the middle of the digits' height on the centre
        // line.
        float baseline = cy - (mValuePaint.ascent() + mValuePaint.descent()) / 2;
        float valueX = cx - (valueWidth + unitWidth) / 2;
        canvas.drawText(value, valueX, baseline, mValuePaint);
        canvas.drawText("%", valueX + valueWidth, baseline, mUnitPaint);
        canvas.drawText(HINT, cx - mHintPaint.measureText(HINT) / 2, baseline - mValuePaint.getTextSize() - dp(4), mHintPaint);
    }

    /**
     * Shows value (0..100). With animate the fill moves from the current value over
     * Constants.DEFAULT_ANIM_TIME; the wave is started if it is not running.
     */
    public void setValue(float value, boolean animate) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        value = Math.max(0, Math.min(value, Constants.DEFAULT_MAX_VALUE));
        if (animate) {
            // Starts from mValue, which holds where any cancelled animation stopped, so the fill
            // never jumps back.
            mValueAnimator = ValueAnimator.ofFloat(mValue, value);
            mValueAnimator.setDuration(Constants.DEFAULT_ANIM_TIME);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mValueAnimator.start();
        } else {
            mValue = value;
            invalidate();
        }
        // Called on both paths; a loop that is already running is left alone.
        startWaveAnimator();
    }

    private void startWaveAnimator() {
        if (mWaveAnimator != null && mWaveAnimator.isRunning()) {
            return;
        }
        mWaveAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Linear and repeated without end, so the wave moves at constant speed, one wavelength per
        // half of the value animation time.
        mWaveAnimator.setDuration(Constants.DEFAULT_ANIM_TIME / 2);
        mWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaveAnimator.setInterpolator(new LinearInterpolator());
        mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mWaveAnimator.start();
    }

    public void stopWaveAnimator() {
        if (mWaveAnimator != null) {
            mWaveAnimator.cancel();
            mWaveAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both animators call invalidate on every frame; cancelling them stops that work once the
        // view is off screen.
        stopWaveAnimator();
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }
}
