/*
 * Draws a charging indicator: a white, semi-transparent wave is clipped to a circle the width of
 * the view, with a percentage and a fixed status line centred over it. onSizeChanged sizes the
 * paths and works out how many wave periods to draw. onDraw rebuilds the wave from mOffset on
 * every frame. startAnimation drives mOffset through one wave length per second, forever, and
 * redraws on each step. onSizeChanged must run before onDraw, because the paths are created there.
 */
package com.cyrotro.ecp.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

    private static final String statusStr = "正在充电中";
    private Context mContext;
    private int mWidth;//当前View的宽高
    private int mHeight;
    private int mCenterX, mCenterY;
    private Paint mPaintBezier;
    private Paint mPaintText;
    private int mScreenWidth, mScreenHeight;//抛物线宽度的屏幕宽度
    private int mWaveLength;//抛物线波长
    private Path mPath;//绘制波浪的轨迹--二阶贝塞尔曲线
    private Path limitPath; //限制圆形范围内的轨迹
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private PorterDuffXfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    /**
     * Only the text uses this value; the wave line stays at mCenterY whatever the amount is.
     */
    private float mAmount = 99;//当前的百分比

    /**
     * Enough periods to cover the width after a shift of up to one wave length, plus the period
     * that starts off-screen to the left.
     */
    private int mWaveCount;//控制view中抛物线的个数,保证铺满整个画布
    /**
     * Runs from 0 to mWaveLength. The path repeats every mWaveLength, so a shift of mWaveLength
     * looks the same as 0 and the animation loops without a jump.
     */
    private int mOffset;//抛物线移动的偏移
    private ValueAnimator mAnimator;//正在运行的动画

    // Every constructor needs the paints and the wave length.
    {
        mPaintBezier = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBezier.setColor(Color.argb(200,255,255,255));
        mPaintBezier.setStrokeWidth(0);//设置抛物线的粗细
        mPaintBezier.setStyle(Paint.Style.FILL_AND_STROKE);//设置样式为填充并描边

        mWaveLength = 800;//设置波长为800
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public WaveView(Context context) {
        super(context);
        mContext = context;

    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mPath = new Path();//初始化轨迹
        limitPath = new Path();//初始化轨迹
        mScreenHeight = h;
        mScreenWidth = w;
        mCenterY = h / 2;//获取中心y轴的位置
        mCenterX = w / 2;//获取中心x轴的位置
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The division is integer division before 1.5 is added. Example: w=1080 gives 1080/800=1,
        // then 2.5, and Math.round gives 3 periods.
        mWaveCount = (int) Math.round(mScreenWidth / mWaveLength + 1.5);//view中抛物线的个数为宽度除以波长在四舍五入
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();
        limitPath.reset();
        // Starts one wave length to the left of the view, so the left edge is covered while
        // mOffset moves the wave right.
        mPath.moveTo(-mWaveLength + mOffset, mCenterY);
        for (int i = 0; i < mWaveCount; i++) {
            //绘制一个周期的贝塞尔曲线
            //每一个周期的起点需要加上一个偏移量
            mPath.quadTo(-mWaveLength * 3 / 4f + (i * mWaveLength) + mOffset, mCenterY + 60, -mWaveLength / 2f + (i * mWaveLength) + mOffset, mCenterY);
            // Each period is two quadratic halves, with control points 60 px below and then 60 px
            // above the centre line. That gives a trough and a crest of about 30 px. Period i ends
            // at x = i*mWaveLength + mOffset.
            mPath.quadTo(-mWaveLength / 4f + (i * mWaveLength) + mOffset, mCenterY - 60, i * mWaveLength + mOffset, mCenterY);
        }
        // Drops from the wave's last point to the bottom-right corner and then to the bottom-left
        // corner, so the closed shape is the wave and everything under it.
        mPath.lineTo(mScreenWidth, mScreenHeight);//整个波为一个屏幕大小的矩形
        mPath.lineTo(0, mScreenHeight);//加上左下角和右下角就形成了一个封闭的区间
        mPath.close();

        limitPath.addCircle(mCenterX,mCenterY,mWidth / 2.0f,Path.Direction.CW); //以View中心为圆心、宽度一半为半径的圆形轨迹
        // op replaces limitPath with the intersection, so only the part of the wave area inside
        // the circle gets filled.
        limitPath.op(mPath, Path.Op.INTERSECT); //获取圆形与波浪区域的交集部分


        //=============画面显示
        canvas.drawPath(limitPath, mPaintBezier);
        mPaintText.setColor(Color.parseColor("#ffffff"));
        mPaintText.setTextSize(dip2px(28));
        // Concatenating a float gives text like "99.0%", and that is the string measured and
        // drawn.
        int amountTextWidth =  (int) mPaintText.measureText(mAmount + "%");
        // Centres the text across the view's width, based on its measured width.
        int amountX = (mWidth-amountTextWidth)/2;
        canvas.drawText(mAmount + "%", amountX, mCenterY - 10, mPaintText);

        mPaintText.setColor(Color.parseColor("#ffffff"));
        mPaintText.setTextSize(dip2px(14));
        int statusTextWidth =  (int) mPaintText.measureText(statusStr);
        int statusX = (mWidth-statusTextWidth)/2;
        // The status line sits 18dp below the centre line, under the percentage, whose baseline is
        // 10 px above it.
        canvas.drawText(statusStr, statusX, mCenterY + dip2px(18), mPaintText);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 启动动画
     */
    public void startAnimation() {
        if (mAnimator != null) {
            // Stops any earlier animator so that two animators don't both write mOffset.
            mAnimator.cancel();
        }
        //ValueAnimator  可以记录这个动画运行的过程当中某个属性的值---数字动画
        ValueAnimator animator = ValueAnimator.ofInt(0, mWaveLength);
        animator.setDuration(1000L);//动画的时长
        animator.setRepeatCount(ValueAnimator.INFINITE);//无限重复动画
        // A linear interpolator keeps the wave speed constant; any easing would make it surge at
        // each repeat.
        animator.setInterpolator(new LinearInterpolator());

        //数字的变化是需要有监听动画过程的监听者
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //mOffset在0到一个波长之间变化
                mOffset = (int) animation.getAnimatedValue();
                // Each new offset schedules onDraw, which rebuilds the path at the new position.
                invalidate();
            }
        });

        animator.start();
        mAnimator = animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Stops the infinite animator, so it no longer invalidates a view that has left the
            // window.
            mAnimator.cancel();
        }
    }


    /**
     * 设置当前的百分比
     */
    public void setChargeAmount(float amount) {
        // This doesn't call invalidate, so the new value shows on the next frame the animator
        // draws.
        mAmount = amount;
    }


    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: density 2.75 and 28dp give 77.0 + 0.5, which
        // truncates to 77.
        return (int) (dpValue * scale + 0.5f);
    }
}
